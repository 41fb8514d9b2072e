// Stand-in for JSR 184 (M3G), which no registry serves: only the members the game calls. It draws nothing.
package javax.microedition.m3g;

public abstract class Object3D implements Cloneable {
	/** Returns a copy of this object; a node's copy has no parent. */
	public Object3D duplicate() {
		try {
			Object3D copy = (Object3D) super.clone();
			copy.copied();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	/** Lets a subclass fix up the fields of a fresh copy. */
	void copied() {
	}

	/** There are no animation tracks to play; returns 0, the validity of the result. */
	public int animate(int time) {
		return 0;
	}
}
