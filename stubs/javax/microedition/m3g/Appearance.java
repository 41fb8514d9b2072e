// Stand-in for JSR 184 (M3G), which no registry serves: only the members the game calls. It draws nothing.
package javax.microedition.m3g;

public class Appearance extends Object3D {
	private Texture2D[] textures = new Texture2D[1];
	private CompositingMode compositing;

	public void setTexture(int index, Texture2D texture) {
		textures[index] = texture;
	}

	public void setCompositingMode(CompositingMode mode) {
		compositing = mode;
	}
}
