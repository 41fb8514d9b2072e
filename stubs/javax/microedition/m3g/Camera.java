// Stand-in for JSR 184 (M3G), which no registry serves: only the members the game calls. It draws nothing.
package javax.microedition.m3g;

public class Camera extends Node {
	private float fovy, aspectRatio, near, far;

	public void setPerspective(float fovy, float aspectRatio, float near, float far) {
		this.fovy = fovy;
		this.aspectRatio = aspectRatio;
		this.near = near;
		this.far = far;
	}
}
