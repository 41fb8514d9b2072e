// Stand-in for JSR 184 (M3G), which no registry serves: only the members the game calls. It draws nothing.
package javax.microedition.m3g;

public class VertexArray extends Object3D {
	private final int components;
	private final short[] values;

	/**
	 * Unchecked sizes; M3G validates all three.
	 */
	public VertexArray(int numVertices, int numComponents, int componentSize) {
		components = numComponents;
		values = new short[numVertices * numComponents];
	}

	public void set(int firstVertex, int numVertices, short[] source) {
		System.arraycopy(source, 0, values, firstVertex * components, numVertices * components);
	}
}
