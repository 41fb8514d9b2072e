// Stand-in for JSR 184 (M3G), which no registry serves: only the members the game calls. It draws nothing.
package javax.microedition.m3g;

public class Mesh extends Node {
	private VertexBuffer vertices;
	private Appearance[] appearances = new Appearance[1];

	public Mesh(VertexBuffer vertices) {
		this.vertices = vertices;
	}

	void copied() {
		super.copied();
		appearances = (Appearance[]) appearances.clone();
	}

	public void setAppearance(int index, Appearance appearance) {
		appearances[index] = appearance;
	}

	public VertexBuffer getVertexBuffer() {
		return vertices;
	}
}
