/*
 * Builds M3G appearances for the number textures and keeps them in the static numberAppearances
 * array, where index 0 to 8 holds numbers 1 to 9. The constructor allocates that array, so an
 * instance must exist before loadForStage runs. loadForStage reads MenuScreen.themeIndex, fills
 * the slots that theme uses through createAppearance and sets the remaining slots to null, so
 * appearances from an earlier theme do not linger.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;

/**
 * Loads M3G Appearance objects for the sudoku number textures.
 * Which numbers are loaded depends on the active theme.
 */
public final class AppearanceLoader {

    /** Array of 9 appearances, one per sudoku number (0-8 -> 1-9). */
    public static Appearance[] numberAppearances = null;

    public static Appearance cachedAppearance = null;

    public static Appearance otherAppearance = null;

    public AppearanceLoader() {
        // Every slot starts null; because the array is static, constructing a second loader
        // discards any appearances already loaded.
        numberAppearances = new Appearance[9];
    }

    /**
     * Load the number appearances needed by the current theme;
     * the others are set to null.
     */
    public final void loadForStage() {
        // Themes 0 to 4 each write all nine slots: theme 0 loads numbers 2 and 6, theme 1 all
        // nine, theme 2 numbers 3, 4 and 6, theme 3 numbers 5 and 6, and theme 4 numbers 5, 6 and
        // 9. Any other index returns with the array untouched.
        switch (MenuScreen.themeIndex) {

        case 0:
            numberAppearances[1] = createAppearance("/Numbers/2.png");
            numberAppearances[5] = createAppearance("/Numbers/6.png");
            numberAppearances[2] = null;
            numberAppearances[0] = null;
            numberAppearances[3] = null;
            numberAppearances[4] = null;
            numberAppearances[6] = null;
            numberAppearances[7] = null;
            numberAppearances[8] = null;
            return;

        case 1:
            numberAppearances[0] = createAppearance("/Numbers/1.png");
            numberAppearances[1] = createAppearance("/Numbers/2.png");
            numberAppearances[2] = createAppearance("/Numbers/3.png");
            numberAppearances[3] = createAppearance("/Numbers/4.png");
            numberAppearances[4] = createAppearance("/Numbers/5.png");
            numberAppearances[5] = createAppearance("/Numbers/6.png");
            numberAppearances[6] = createAppearance("/Numbers/7.png");
            numberAppearances[7] = createAppearance("/Numbers/8.png");
            numberAppearances[8] = createAppearance("/Numbers/9.png");
            return;

        case 2:
            numberAppearances[2] = createAppearance("/Numbers/3.png");
            numberAppearances[3] = createAppearance("/Numbers/4.png");
            numberAppearances[7] = null;
            numberAppearances[0] = null;
            numberAppearances[1] = null;
            numberAppearances[4] = null;
            numberAppearances[5] = createAppearance("/Numbers/6.png");
            numberAppearances[6] = null;
            numberAppearances[8] = null;
            return;

        case 3:
            numberAppearances[7] = null;
            numberAppearances[8] = null;
            numberAppearances[0] = null;
            numberAppearances[1] = null;
            numberAppearances[2] = null;
            numberAppearances[3] = null;
            numberAppearances[4] = createAppearance("/Numbers/5.png");
            numberAppearances[5] = createAppearance("/Numbers/6.png");
            numberAppearances[6] = null;
            return;

        case 4:
            numberAppearances[8] = createAppearance("/Numbers/9.png");
            numberAppearances[4] = createAppearance("/Numbers/5.png");
            numberAppearances[5] = createAppearance("/Numbers/6.png");
            numberAppearances[1] = null;
            numberAppearances[2] = null;
            numberAppearances[3] = null;
            numberAppearances[6] = null;
            numberAppearances[7] = null;
            numberAppearances[0] = null;
            return;

        default:
            return;
        }
    }

    /**
     * Creates a single Appearance from a PNG resource path.
     * Uses a repeating texture with additive texture blending and alpha compositing.
     */
    private static Appearance createAppearance(String imagePath) {
        Image rawImage = null;
        try {
            // On failure the stack trace is printed and rawImage stays null; the crop below then
            // throws and is caught, and the method still returns an appearance, with no texture.
            rawImage = Image.createImage(imagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Appearance appearance = null;
        CompositingMode compositingMode = null;
        Texture2D texture = null;

        try {
            // Takes the top-left 128 by 64 pixel region untransformed (transform 0); a smaller
            // source makes createImage throw, with the same textureless result. Both sides are
            // powers of two, as Texture2D requires.
            Image cropped = Image.createImage(rawImage, 0, 0, 128, 64, 0);
            Image2D image2D = new Image2D(
                    Image2D.RGBA, cropped);
            texture = new Texture2D(image2D);
            // Linear between mipmap levels and nearest texel within a level, so texels are not
            // blended together.
            texture.setFiltering(
                    Texture2D.FILTER_LINEAR,
                    Texture2D.FILTER_NEAREST);
            texture.setWrapping(
                    Texture2D.WRAP_REPEAT,
                    Texture2D.WRAP_REPEAT);
            // FUNC_ADD adds the texture colour to the incoming fragment colour instead of
            // replacing it.
            texture.setBlending(
                    Texture2D.FUNC_ADD);
        } catch (Exception e) {
            e.printStackTrace();
        }

        compositingMode = new CompositingMode();
        // ALPHA blending uses the source alpha, which the RGBA Image2D keeps from the PNG, so
        // transparent parts show what lies behind.
        compositingMode.setBlending(CompositingMode.ALPHA);

        appearance = new Appearance();
        // The texture is null here when the image could not be loaded or cropped.
        appearance.setTexture(0, texture);
        appearance.setCompositingMode(compositingMode);
        return appearance;
    }
}
