// Stand-in for JSR 184 (M3G), which no registry serves: only the members the game calls. It draws nothing.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
	private static Graphics3D instance;
	private Graphics target;
	private Camera camera;
	private final Transform cameraTransform = new Transform();

	public static Graphics3D getInstance() {
		if (instance == null) {
			instance = new Graphics3D();
		}
		return instance;
	}

	public void bindTarget(Object target) {
		this.target = (Graphics) target;
	}

	public void releaseTarget() {
		target = null;
	}

	/** Fills the bound target with black. */
	public void clear(Background background) {
		target.setColor(0);
		target.fillRect(target.getClipX(), target.getClipY(), target.getClipWidth(), target.getClipHeight());
	}

	public void render(Node node, Transform transform) {
	}

	/**
	 * A null transform throws here; M3G takes it as identity.
	 */
	public void setCamera(Camera camera, Transform transform) {
		this.camera = camera;
		cameraTransform.set(transform);
	}
}
