import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;

/**
 * Base class for all game screens. Provides shared resources
 * (graphics, camera, fonts, frame timing) and abstract lifecycle methods.
 */
public abstract class BaseScreen {

    /** 2D graphics context for drawing. */
    public static Graphics graphics = null;

    /** 3D graphics engine (M3G). */
    public static Graphics3D graphics3D = null;

    /** Bitmap font for normal text. */
    public static BitmapFont smallText;

    /** Bitmap font for highlighted text. */
    public static BitmapFont largeText;

    /** Shared background for 3D rendering. */
    protected static Background background = new Background();

    /** Shared camera helper for 3D rendering. */
    protected static CameraHelper camera = new CameraHelper();

    /** Milliseconds between the last two calls of updateFrameTime. */
    public static int frameDelta;

    /** Screen width in pixels. */
    public static int screenWidth;

    /** Screen height in pixels. */
    public static int screenHeight;

    protected static long lastTime;
    protected static long currentTime;

    /** Shared bar image. */
    protected static Image barImage = null;

    /**
     * Constructs a base screen and loads the shared bar image
     * if it has not been loaded yet.
     */
    public BaseScreen() {
        // The bar image is loaded only once and shared by every screen. If loading fails it stays
        // null, and the next constructor tries again.
        if (barImage == null) {
            try {
                barImage = Image.createImage("/Images/Bar.png");
            } catch (Exception ignored) {
            }
        }
    }

    /** Release screen-specific images. */
    protected abstract void releaseImages();

    protected abstract void onEnter();

    /** Handle a key press for this screen. */
    protected abstract void onKey(int keyCode);

    /** Update game/animation state. */
    protected abstract void update();

    /** Render the 3D scene. */
    protected abstract void render();

    /** Paint the 2D overlay. */
    protected abstract void paint();

    /**
     * Computes the elapsed time since the last frame.
     */
    protected static void updateFrameTime() {
        // Shifts the timestamps, so frameDelta measures the time between consecutive calls only.
        // The first call measures from zero.
        lastTime = currentTime;
        currentTime = System.currentTimeMillis();
        frameDelta = (int) (currentTime - lastTime);
    }
}
