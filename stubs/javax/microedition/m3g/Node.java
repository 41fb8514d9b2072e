// Stand-in for JSR 184 (M3G), which no registry serves: only the members the game calls. It draws nothing.
package javax.microedition.m3g;

public abstract class Node extends Object3D {
	Node parent;
	private Transform transform = new Transform();
	private boolean renderingEnabled = true;
	private float alphaFactor = 1.0f;

	void copied() {
		parent = null;
		transform = new Transform(transform);
	}

	public void getCompositeTransform(Transform result) {
		result.set(transform);
	}

	public void setTransform(Transform t) {
		transform.set(t);
	}

	public void setRenderingEnable(boolean enable) {
		renderingEnabled = enable;
	}

	/**
	 * Unchecked; M3G rejects values outside 0..1.
	 */
	public void setAlphaFactor(float alpha) {
		alphaFactor = alpha;
	}
}
