// Stand-in for JSR 184 (M3G), which no registry serves: only the members the game calls. It draws nothing.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
	public static final int ALPHA = 1;
	private int blending;

	public void setBlending(int mode) {
		blending = mode;
	}
}
