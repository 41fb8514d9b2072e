// Stand-in for JSR 184 (M3G), which no registry serves: only the members the game calls. It draws nothing.
package javax.microedition.m3g;

/** A 4x4 float matrix, stored row-major as get and set exchange it. */
public class Transform {
	private final float[] m = new float[16];

	public Transform() {
		setIdentity();
	}

	Transform(Transform other) {
		set(other);
	}

	private void setIdentity() {
		for (int i = 0; i < 16; i++) {
			m[i] = (i % 5 == 0) ? 1.0f : 0.0f;
		}
	}

	public void set(Transform other) {
		System.arraycopy(other.m, 0, m, 0, 16);
	}

	public void set(float[] matrix) {
		System.arraycopy(matrix, 0, m, 0, 16);
	}

	public void get(float[] matrix) {
		System.arraycopy(m, 0, matrix, 0, 16);
	}

	/** Multiplies this matrix from the right by a rotation of angle degrees about (ax, ay, az). */
	public void postRotate(float angle, float ax, float ay, float az) {
		double length = Math.sqrt(ax * ax + ay * ay + az * az);
		// A zero axis is ignored here; M3G throws unless the angle is zero.
		if (length == 0.0) {
			return;
		}
		double x = ax / length, y = ay / length, z = az / length;
		double radians = Math.toRadians(angle);
		double c = Math.cos(radians), s = Math.sin(radians), t = 1.0 - c;
		postMultiply(new float[] {
			(float) (t * x * x + c), (float) (t * x * y - s * z), (float) (t * x * z + s * y), 0.0f,
			(float) (t * x * y + s * z), (float) (t * y * y + c), (float) (t * y * z - s * x), 0.0f,
			(float) (t * x * z - s * y), (float) (t * y * z + s * x), (float) (t * z * z + c), 0.0f,
			0.0f, 0.0f, 0.0f, 1.0f});
	}

	/** Multiplies this matrix from the right by a translation. */
	public void postTranslate(float tx, float ty, float tz) {
		postMultiply(new float[] {1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1});
	}

	private void postMultiply(float[] r) {
		float[] product = new float[16];
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 4; col++) {
				float sum = 0.0f;
				for (int k = 0; k < 4; k++) {
					sum += m[row * 4 + k] * r[k * 4 + col];
				}
				product[row * 4 + col] = sum;
			}
		}
		System.arraycopy(product, 0, m, 0, 16);
	}
}
