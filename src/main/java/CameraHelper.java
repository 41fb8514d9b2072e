/*
 * Keeps one shared M3G Camera and its 4×4 pose, held as a row-major float array that is mirrored
 * in a Transform. Creating an instance sets up all three statics, so that must happen before any
 * static method is called. Setters either edit the array directly or reload it from the Transform
 * first. Nothing reaches the renderer until applyCamera copies the array into the Transform and
 * calls setCamera. Elements 3, 7 and 11 hold the x, y and z translation.
 */
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

public final class CameraHelper {
    private static Camera camera;
    private static Transform transform;
    private static float[] matrix;

    public CameraHelper() {
        camera = new Camera();
        matrix = new float[16];
        matrix[0] = matrix[5] = matrix[10] = matrix[15] = 1.0f;
        transform = new Transform();
    }

    public static void setPerspective(float fovy, float near, float far) {
        // The int width is cast before dividing so the aspect ratio keeps its fraction: 240 by 320
        // gives 0.75 instead of integer 0.
        camera.setPerspective(fovy, (float) BaseScreen.screenWidth / BaseScreen.screenHeight, near, far);
    }

    public static void setMatrixElement(int index, float value) {
        matrix[index] = value;
    }

    public static void addMatrixElement(int index, float delta) {
        matrix[index] += delta;
    }

    public final void resetMatrix() {
        transform.get(matrix);
        int[] resetIndices = {0, 5, 10};
        for (int idx : resetIndices) {
            matrix[idx] = 1.0f;
        }
        // With the loop above, this rebuilds the identity rotation and clears the x, y and z
        // translation; the bottom row (12 to 15) keeps the values read from the transform.
        int[] zeroIndices = {1, 2, 4, 6, 8, 9, 11, 7, 3};
        for (int idx : zeroIndices) {
            matrix[idx] = 0.0f;
        }
        transform.set(matrix);
        applyCamera();
    }

    public static void setTranslation(float x, float y, float z) {
        transform.get(matrix);
        matrix[3] = x;
        matrix[7] = y;
        matrix[11] = z;
    }

    public static void setDepth(int index, float depth) {
        transform.get(matrix);
        // Always writes the z translation element
        matrix[11] = depth;
    }

    public static float getMatrixElement(int index) {
        transform.get(matrix);
        return matrix[index];
    }

    public static void rotate(float angle, float x, float y, float z) {
        // The array is pushed in first so direct edits that were not yet applied survive;
        // postRotate multiplies on the right, and the product is read back.
        transform.set(matrix);
        transform.postRotate(angle, x, y, z);
        transform.get(matrix);
    }

    public static void applyCamera() {
        transform.set(matrix);
        BaseScreen.graphics3D.setCamera(camera, transform);
    }
}
