// Stand-in for JSR 184 (M3G), which no registry serves: only the members the game calls. It draws nothing.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
	private Vector children = new Vector();

	public Group() {
	}

	void copied() {
		super.copied();
		Vector copies = new Vector();
		for (int i = 0; i < children.size(); i++) {
			Node child = (Node) ((Node) children.elementAt(i)).duplicate();
			child.parent = this;
			copies.addElement(child);
		}
		children = copies;
	}

	/**
	 * Accepts a parented child; M3G throws instead.
	 */
	public void addChild(Node child) {
		child.parent = this;
		children.addElement(child);
	}

	public Node getChild(int index) {
		return (Node) children.elementAt(index);
	}

	public int getChildCount() {
		return children.size();
	}
}
