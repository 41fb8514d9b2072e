// Stand-in for JSR 184 (M3G), which no registry serves: only the members the game calls. It draws nothing.
package javax.microedition.m3g;

public class Texture2D extends Object3D {
	public static final int FILTER_LINEAR = 1;
	public static final int FILTER_NEAREST = 2;
	public static final int WRAP_REPEAT = 3;
	public static final int FUNC_ADD = 4;
	private final Image2D image;
	private int levelFilter, imageFilter, wrapS, wrapT, blending;

	/**
	 * No size check; M3G rejects non-power-of-two images.
	 */
	public Texture2D(Image2D image) {
		this.image = image;
	}

	public void setFiltering(int levelFilter, int imageFilter) {
		this.levelFilter = levelFilter;
		this.imageFilter = imageFilter;
	}

	public void setWrapping(int wrapS, int wrapT) {
		this.wrapS = wrapS;
		this.wrapT = wrapT;
	}

	public void setBlending(int func) {
		blending = func;
	}
}
