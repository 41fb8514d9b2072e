import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.World;

// 3D model wrapper around a javax.microedition.m3g node loaded from an M3G file.
// Provides convenience transforms (scale/rotate/translate), animation updates, and
// number-face atlas swapping (texture coordinates + appearance).
public final class Model3D {
	public Node root;
	private Transform transform = new Transform();
	private float[] matrix = new float[16];
	public int animTime = 0;

	public Model3D() {
	}

	// Loads the model from the given file without appearance changes
	public Model3D(String path, int appearanceId) {
		// appearanceId is not forwarded; loadModel always gets 0.
		this.loadModel(path, 0);
	}

	// Attach another model as a child of this group
	public final void attach(Model3D child) {
		((Group)this.root).addChild((Mesh)child.root);
		((Group)this.root).getChild(SudokuScreen.attachedCount).setTransform(child.transform);
		++SudokuScreen.attachedCount;
	}

	// Loads the given mesh of the file and takes over its composite transform
	public Model3D(String path, int appearanceId, int meshIndex) {
		this.loadModelAt(path, 0, meshIndex);
		// Captures the loaded node's composite transform as the starting transform for
		// scale/position edits.
		this.root.getCompositeTransform(transform);
		this.transform.get(matrix);
	}

	// Clone of an existing model's node
	public Model3D(Model3D source) {
		// The transform is not copied; the clone starts from identity.
		this.root = (Node)source.root.duplicate();
	}

	private void loadModel(String path, int appearanceId) {
		Object3D[] objects = null;
		try {
			objects = Loader.load(path);
		} catch (Exception e) {
			System.out.println(" Loading  M3G  problem   " + path + e);
		}

		// If Loader.load throws, objects stays null and this loop throws NullPointerException.
		for(int i = 0; i < objects.length; ++i) {
			if (objects[i] instanceof World) {
				int childIndex = 0;
				do {
					Node n;
					// The last Group or Mesh child of a World wins; a Group is referenced directly
					// while a Mesh is duplicated.
					if ((n = ((World)objects[i]).getChild(childIndex)) instanceof Group) {
						this.root = n;
					}

					if (n instanceof Mesh) {
						if (appearanceId > 0) {
							((Mesh)n).setAppearance(0, makeAppearance(appearanceId));
						}

						this.root = (Node) n.duplicate();
					}

					++childIndex;
				} while(childIndex < ((World)objects[i]).getChildCount());
			}
		}

	}

	// Duplicates the world's group or the mesh at meshIndex as root
	private void loadModelAt(String path, int appearanceId, int meshIndex) {
		Object3D[] objects = null;
		try {
			objects = Loader.load(path);
		} catch (Exception e) {
			System.out.println(" Loading  M3G  problem   " + path + e);
		}

		for(int i = 0; i < objects.length; ++i) {
			if (objects[i] instanceof World) {
				int j = 0;
				do {
					Node n;
					if ((n = ((World)objects[i]).getChild(j)) instanceof Group) {
						if (appearanceId > 0) {
							Group g = (Group)n;

							for(int k = 0; k < g.getChildCount(); ++k) {
								if (g.getChild(k) instanceof Mesh) {
									((Mesh)g.getChild(k)).setAppearance(0, makeAppearance(appearanceId));
								}
							}
						}

						this.root = (Node) n.duplicate();
					}

					// Only the mesh at meshIndex becomes root, though a Group found later still
					// overrides it.
					if (n instanceof Mesh && j == meshIndex) {
						if (appearanceId > 0) {
							((Mesh)n).setAppearance(0, makeAppearance(appearanceId));
						}

						this.root = (Node) n.duplicate();
					}

					++j;
				} while(j < ((World)objects[i]).getChildCount());
			}
		}
	}

	// Render root node with the current transform
	final void render() {
		try {
			BaseScreen.graphics3D.render(this.root, this.transform);
		} catch (Exception e) {
			System.out.println("Render Exception " + e);
		}
	}

	// Advance animation time by frameDelta (capped at 2000) and render
	public final void animate(int t) {
		// Clamped at 2000 so one-shot animations stop on their last frame instead of looping.
		this.animTime += BaseScreen.frameDelta;
		if (this.animTime > 2000) {
			this.animTime = 2000;
		}

		try {
			this.root.animate(this.animTime);
			BaseScreen.graphics3D.render(this.root, this.transform);
		} catch (Exception e) {
			System.out.println("Render Exception " + e);
		}
	}

	private static Appearance makeAppearance(int appearanceId) {
		if (appearanceId == 1) {
		} else if (appearanceId == 2) {
		}
		return null;
	}

	// Set the diagonal elements of the transform matrix
	public final void setScale(float x, float y, float z) {
		// Setting the diagonal directly overwrites any rotation terms there; combine with rotate
		// carefully.
		transform.get(this.matrix);
		this.matrix[0] = x;
		this.matrix[5] = y;
		this.matrix[10] = z;
		transform.set(this.matrix);
	}

	// Increment the diagonal elements of the transform matrix
	public final void scaleBy(float x, float y, float z) {
		transform.get(this.matrix);
		this.matrix[0] += x;
		this.matrix[5] += y;
		this.matrix[10] += z;
		transform.set(this.matrix);
	}

	// Rotate by angle around the axis (ax, ay, az)
	public final void rotate(float angle, float ax, float ay, float az) {
		this.transform.postRotate(angle, ax, ay, az);
	}

	// Clear rotation and scale entries of the transform matrix
	final void resetTransform() {
		transform.get(this.matrix);
		this.matrix[1] = 0.0F;
		this.matrix[2] = 0.0F;
		this.matrix[4] = 0.0F;
		this.matrix[6] = 0.0F;
		this.matrix[8] = 0.0F;
		this.matrix[9] = 0.0F;
		this.matrix[0] = 1.0F;
		this.matrix[5] = 1.0F;
		this.matrix[10] = 1.0F;
		transform.set(this.matrix);
	}

	public final void translate(float x, float y, float z) {
		this.transform.postTranslate(x, y, z);
	}

	// Set the translation column of the transform matrix
	public final void setPosition(float x, float y, float z) {
		transform.get(this.matrix);
		this.matrix[3] = x;
		this.matrix[7] = y;
		this.matrix[11] = z;
		transform.set(this.matrix);
	}

	// Advance the current translation
	public final void movePosition(float x, float y, float z) {
		transform.get(this.matrix);
		this.matrix[3] += x;
		this.matrix[7] += y;
		this.matrix[11] += z;
		transform.set(this.matrix);
	}

	// Read translation: 0 = x, 1 = y, otherwise z
	public final float getPosition(int axis) {
		transform.get(this.matrix);
		if (axis == 0) {
			return this.matrix[3];
		} else {
			return axis == 1 ? this.matrix[7] : this.matrix[11];
		}
	}

	// Set diagonal to 1 and rotation entries to 0; the argument is ignored
	public final void resetScale(float scale) {
		transform.get(this.matrix);
		this.matrix[0] = 1.0F;
		this.matrix[5] = 1.0F;
		this.matrix[10] = 1.0F;
		this.matrix[1] = 0.0F;
		this.matrix[2] = 0.0F;
		this.matrix[4] = 0.0F;
		this.matrix[6] = 0.0F;
		this.matrix[8] = 0.0F;
		this.matrix[9] = 0.0F;
		transform.set(this.matrix);
	}

	// Hide the root group's child at the given index
	public final void hideChild(int index) {
		((Group)this.root).getChild(index).setRenderingEnable(false);
	}

	// Show the root group's child at the given index
	public final void showChild(int index) {
		((Group)this.root).getChild(index).setRenderingEnable(true);
	}

	public final void resetChildAlpha(int index) {
		((Mesh)((Group)this.root).getChild(index)).setAlphaFactor(1.0F);
	}

	// Rebuild the texcoords of a child mesh so it samples one of the number faces
	public final void setFrameTexture(int index, int number, int appearanceIndex) {
		Mesh child = (Mesh)((Group)this.root).getChild(index);
		// Atlas rows are 32 texels tall per symbol style and columns 12 wide per number; e.g.
		// symbol style 2, number 3 gives u 24..36, v 64 (top) and 32 (bottom).
		short top = (short)(SudokuScreen.symbolStyle << 5);
		short bottom = (short)(SudokuScreen.symbolStyle - 1 << 5);
		short left = (short)((number - 1) * 12);
		short right = (short)(number * 12);
		short[] coords;
		switch(number) {
		case 0:
			// Number 0 maps every face to the blank 108..120 column over the full 128 height.
			coords = new short[]{120, 0, 108, 0, 120, 128, 108, 128, 120, 0, 108, 0, 120, 128, 108, 128, 120, 0, 108, 0, 120, 128, 108, 128, 120, 0, 108, 0, 120, 128, 108, 128, 120, 0, 108, 0, 120, 128, 108, 128, 120, 0, 108, 0, 120, 128, 108, 128};
			break;
		default:
			coords = new short[]{left, top, right, top, left, bottom, right, bottom, 120, 0, 108, 0, 120, 32, 108, 32, 120, 0, 108, 0, 120, 32, 108, 32, 120, 0, 108, 0, 120, 32, 108, 32, 120, 0, 108, 0, 120, 32, 108, 32, 120, 0, 108, 0, 120, 32, 108, 32};
		}

		VertexArray texCoords = new VertexArray(24, 2, 2);
		texCoords.set(0, coords.length / 2, coords);
		child.getVertexBuffer().setTexCoords(0, texCoords, 0.0078125F, null);
		// appearanceIndex is 1-based; 0 would index -1.
		child.setAppearance(0, AppearanceLoader.numberAppearances[appearanceIndex - 1]);
	}

	// Rebuild the texcoords of the root mesh so it samples one of the number faces
	public final void setTexture(int number, int appearanceIndex) {
		short top = (short)(PuzzleCanvas.symbolStyle << 5);
		short bottom = (short)(PuzzleCanvas.symbolStyle - 1 << 5);
		short left = (short)((number - 1) * 12);
		short right = (short)(number * 12);
		short[] coords;
		switch(number) {
		case 0:
			coords = new short[]{120, 0, 108, 0, 120, 128, 108, 128, 120, 0, 108, 0, 120, 128, 108, 128, 120, 0, 108, 0, 120, 128, 108, 128, 120, 0, 108, 0, 120, 128, 108, 128, 120, 0, 108, 0, 120, 128, 108, 128, 120, 0, 108, 0, 120, 128, 108, 128};
			break;
		default:
			coords = new short[]{left, top, right, top, left, bottom, right, bottom, 120, 0, 108, 0, 120, 32, 108, 32, 120, 0, 108, 0, 120, 32, 108, 32, 120, 0, 108, 0, 120, 32, 108, 32, 120, 0, 108, 0, 120, 32, 108, 32, 120, 0, 108, 0, 120, 32, 108, 32};
		}

		VertexArray texCoords = new VertexArray(24, 2, 2);
		texCoords.set(0, coords.length / 2, coords);
		((Mesh)this.root).getVertexBuffer().setTexCoords(0, texCoords, 0.0078125F, null);
		((Mesh)this.root).setAppearance(0, AppearanceLoader.numberAppearances[appearanceIndex - 1]);
	}

	// Move animation time towards target in the current direction and render
	public final void animateTo(int target) {
		// Moves only when a direction flag is set and stops exactly at target; with neither flag
		// set the frame still renders.
		if (AlarmClockScreen.movingRight) {
			this.animTime += BaseScreen.frameDelta;
			if (this.animTime > target) {
				this.animTime = target;
			}
		} else if (AlarmClockScreen.movingLeft) {
			this.animTime -= BaseScreen.frameDelta;
			if (this.animTime < target) {
				this.animTime = target;
			}
		}

		try {
			this.root.animate(this.animTime);
			BaseScreen.graphics3D.render(this.root, this.transform);
		} catch (Exception e) {
			System.out.println("Render Exception " + e);
		}
	}

	// Set a single element of the transform matrix
	public final void setMatrixElement(int index, float value) {
		this.transform.get(this.matrix);
		this.matrix[index] = value;
		this.transform.set(this.matrix);
	}
}
