// Stand-in for JSR 184 (M3G), which no registry serves: only the members the game calls. It draws nothing.
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
	private VertexArray texCoords;
	private float texCoordScale;

	public void setTexCoords(int index, VertexArray coords, float scale, float[] bias) {
		// Index, bias ignored, unlike M3G.
		texCoords = coords;
		texCoordScale = scale;
	}
}
