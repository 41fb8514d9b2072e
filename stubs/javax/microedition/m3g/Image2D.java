// Stand-in for JSR 184 (M3G), which no registry serves: only the members the game calls. It draws nothing.
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D {
	public static final int RGBA = 1;
	private final int format;
	private final Image image;

	public Image2D(int format, Object image) {
		this.format = format;
		this.image = (Image) image;
	}
}
