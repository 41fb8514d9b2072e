/*
 * Drives the opening screens over a 3D backdrop of moving models: an optional language list, a
 * main menu with a music on/off choice, then a timed logo sequence before handing off to
 * GameView.showMenu. Two flags pick the phase: menuMode true is the language list, transitionDone
 * true is the main menu, and both false is the logo sequence, during which update only measures
 * time and render draws nothing. onKey moves the choice or advances the phase, update slides the
 * panel and moves the models, render draws the models, and paint draws the 2D layer and animates
 * the logo and text.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Title screen with animated 3D background, splash sequence and main menu.
 */
public final class TitleScreen extends BaseScreen {

    /** Language menu labels, drawn with the bitmap fonts. */
    private short[][] languageNames = {
        {37, 77, 70, 75, 72, 82, 71},
        {46, 68, 67, 68, 81, 75, 64, 77, 67, 82},
        {38, 81, 64, 77, 122, 64, 72, 82},
        {36, 68, 84, 83, 82, 66, 71},
        {41, 83, 64, 75, 72, 64, 77, 78, 0},
        {37, 82, 79, 64, 131, 78, 75}
    };

    /**
     * These images are loaded once in the constructor and dropped by releaseImages.
     */
    private Image planetImage;
    private Image fortuneImage;
    private Image seasImage;
    private Image mobiImage;

    /**
     * Milliseconds since lastTime, measured only in the logo phase. lastTime is last set by the
     * final main-menu paint, so the logo timeline starts when that menu is left.
     */
    private long elapsed = 0L;
    /**
     * Menu panel x offset: update adds 8 per frame from -40 and clamps at 16, so the slide takes 7
     * frames.
     */
    private short slideX = -40;
    private boolean transitionDone = false;
    /**
     * Cleared once the main menu is confirmed; after that onKey ignores every key.
     */
    private boolean active = true;
    private boolean menuMode = true;

    /** Currently selected language index. */
    public static int selected = 0;

    /**
     * logoX rises by 8 per painted frame from -136 to -88 (6 frames), and textX drops by 8 in each
     * of those frames, from screenWidth + 48 to screenWidth.
     */
    private int logoX = -136;
    private boolean languageUnset;
    private int textX = 0;

    public TitleScreen() {
        // Read once here; the first paint uses it to show the language list or skip straight to
        // the main menu.
        languageUnset = Planet.bestTimes.isLanguageUnset();
        if (selected > 6) selected = 0;

        try {
            planetImage = Image.createImage("/Titles/7s_Planet.png");
            mobiImage = Image.createImage("/Titles/7s_Mobi3D.png");
            // The two full-screen splash images are stretched to the screen size here, so paint
            // can draw them at 0,0 without scaling each frame.
            fortuneImage = TitleScreen.scaleImage(
                    Image.createImage("/Titles/7s_Fortune.png"),
                    screenWidth, screenHeight);
            seasImage = TitleScreen.scaleImage(
                    Image.createImage("/Titles/7s_Seas.png"),
                    screenWidth, screenHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CameraHelper.setPerspective(60.0f, 0.1f, 100.0f);
        CameraHelper.setMatrixElement(7, 0.0f);
        CameraHelper.setMatrixElement(11, 2.0f);
        CameraHelper.applyCamera();

        // Loads the strings for the stored selection, so menu text exists before any choice is
        // made. textX starts 48 px past the right edge, off screen.
        largeText.loadLanguage(selected);
        textX = screenWidth + 48;
    }

    // -------------------------------------------------------------------

    @Override
    public final void update() {
        // In the logo phase the models freeze and only elapsed advances, for paint's timeline.
        if (!transitionDone && !menuMode) {
            currentTime = System.currentTimeMillis();
            elapsed = currentTime - lastTime;
            return;
        }

        // Slide in menu panel
        slideX = (slideX >= 16) ? 16 : (short) (slideX + 8);

        // Animate 3D objects
        for (int i = 38; i >= 0; i -= 3) {
            // i runs 38, 35, ..., 2, so 13 triples cover models 0 to 38. Within each triple the
            // three models move toward negative z at 0.3, 0.6 and 0.5 units per frame.
            GameWorld.models[i].movePosition(0.0f, 0.0f, -0.3f);
            GameWorld.models[i - 1].movePosition(0.0f, 0.0f, -0.6f);
            GameWorld.models[i - 2].movePosition(0.0f, 0.0f, -0.5f);

            // A model past its limit (-50, -55 or -40) is put back at a random z in 2-11, 2-6 or
            // 2-11, keeping its x and y. The else chain resets at most one model per triple each
            // frame, so any other model past its limit waits for a later frame.
            if (GameWorld.models[i].getPosition(2) < -50.0f) {
                GameWorld.models[i].setPosition(
                        GameWorld.models[i].getPosition(0),
                        GameWorld.models[i].getPosition(1),
                        GameWorld.random.nextInt(10) + 2);
            } else if (GameWorld.models[i - 1].getPosition(2) < -55.0f) {
                GameWorld.models[i - 1].setPosition(
                        GameWorld.models[i - 1].getPosition(0),
                        GameWorld.models[i - 1].getPosition(1),
                        GameWorld.random.nextInt(5) + 2);
            } else if (GameWorld.models[i - 2].getPosition(2) < -40.0f) {
                GameWorld.models[i - 2].setPosition(
                        GameWorld.models[i - 2].getPosition(0),
                        GameWorld.models[i - 2].getPosition(1),
                        GameWorld.random.nextInt(10) + 2);
            }
        }

        CameraHelper.rotate(1.0f, 0.0f, 0.0f, 1.0f);
        CameraHelper.applyCamera();
    }

    @Override
    public final void render() {
        if (!transitionDone && !menuMode) return;

        try {
            // Each bind is paired with releaseTarget in finally, so an exception while rendering a
            // model is printed and the target is still released.
            graphics3D.bindTarget(graphics);
            graphics3D.clear(background);
            // i runs 49, 44, ..., 4, so ten groups of five render models 0 to 49, which includes
            // models 39 to 49 that update does not move.
            for (int i = 49; i >= 0; i -= 5) {
                GameWorld.models[i].render();
                GameWorld.models[i - 1].render();
                GameWorld.models[i - 2].render();
                GameWorld.models[i - 3].render();
                GameWorld.models[i - 4].render();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            graphics3D.releaseTarget();
        }
    }

    @Override
    public final void paint() {
        if (menuMode) {
            // With a stored language the list is skipped: the flags switch to the main menu, and
            // nothing is drawn this frame.
            if (languageUnset) {
                if (logoX != -88) {
                    logoX = (logoX == -88) ? -88 : logoX + 8;
                    textX -= 8;
                }
                graphics.drawImage(planetImage,
                        (screenWidth >> 1) - 75, 0, 0);
                // Six bars 20 px apart start 120 px above the bottom edge; the selected name uses
                // largeText and the others smallText.
                for (int i = 0; i < 6; i++) {
                    graphics.drawImage(barImage,
                            slideX - 30,
                            screenHeight - 120 + i * 20 + 4, 0);

                    if (i == selected) {
                        largeText.drawShorts(languageNames[selected],
                                slideX - 16,
                                screenHeight - 120 + 20 * selected,
                                languageNames[selected].length);
                    } else {
                        smallText.drawShorts(languageNames[i],
                                slideX - 16,
                                screenHeight - 120 + i * 20,
                                languageNames[i].length);
                    }

                    if (selected != 3) {
                        graphics.drawImage(barImage,
                                textX - 90 + BitmapFont.lineWidth(3),
                                screenHeight - 15, 0);
                        largeText.drawLine(3, screenWidth -
                                (slideX + BitmapFont.lineWidth(3) - 21),
                                screenHeight - 14);
                    } else {
                        graphics.drawImage(barImage,
                                textX - BitmapFont.lineWidth(3) + 5,
                                screenHeight - 15, 0);
                        largeText.drawLine(3, screenWidth -
                                (slideX + BitmapFont.lineWidth(3) - 24),
                                screenHeight - 14);
                    }
                }
            } else {
                menuMode = false;
                transitionDone = true;
            }
        } else if (transitionDone) {
            if (logoX != -88) {
                logoX = (logoX == -88) ? -88 : logoX + 8;
                textX -= 8;
            }
            graphics.drawImage(planetImage,
                    (screenWidth >> 1) - 75, 0, 0);
            graphics.drawImage(barImage,
                    logoX + BitmapFont.lineWidth(0) + 2,
                    screenHeight - 55, 0);
            graphics.drawImage(barImage,
                    logoX + BitmapFont.lineWidth(1) + 6,
                    screenHeight - 35, 0);
            graphics.drawImage(barImage,
                    logoX + BitmapFont.lineWidth(2) + 2,
                    screenHeight - 15, 0);
            smallText.drawLine(0, slideX - 14, screenHeight - 54);

            if (selected != 3) {
                graphics.drawImage(barImage,
                        textX - 90 + BitmapFont.lineWidth(3),
                        screenHeight - 15, 0);
                largeText.drawLine(3, screenWidth -
                        (slideX + BitmapFont.lineWidth(3) - 24),
                        screenHeight - 14);
            } else {
                graphics.drawImage(barImage,
                        textX - BitmapFont.lineWidth(3) + 5,
                        screenHeight - 15, 0);
                largeText.drawLine(3, screenWidth -
                        (slideX + BitmapFont.lineWidth(3) - 24),
                        screenHeight - 14);
            }

            if (MusicPlayer.enabled) {
                largeText.drawLine(1, slideX - 14, screenHeight - 34);
                smallText.drawLine(2, slideX - 14, screenHeight - 14);
            } else {
                smallText.drawLine(1, slideX - 14, screenHeight - 34);
                largeText.drawLine(2, slideX - 14, screenHeight - 14);
            }

            // Stamps every main-menu frame, so in the logo phase elapsed counts from the last
            // frame of this menu.
            lastTime = System.currentTimeMillis();
        } else {
            // Splash screen sequence
            if (elapsed > 5000L) {
                // After 5 s the images are dropped and control passes to the menu. Before 500 ms
                // nothing is drawn; then the logo shows on black until 2 s, the fortune image
                // until 3.5 s and the seas image until 5 s.
                releaseImages();
                GameView.showMenu();
                return;
            } else if (elapsed > 3500L) {
                graphics.drawImage(seasImage, 0, 0, 0);
            } else if (elapsed > 2000L) {
                graphics.drawImage(fortuneImage, 0, 0, 0);
            } else if (elapsed > 500L) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(mobiImage,
                        (screenWidth >> 1) - 88,
                        (screenHeight >> 1) - 28, 0);
            }
        }
    }

    // -------------------------------------------------------------------
    // Internals
    // -------------------------------------------------------------------

    /**
     * Scale an image to the target dimensions by nearest-neighbour sampling.
     */
    private static Image scaleImage(Image src, int targetW, int targetH) {
        // Nearest-neighbour scaling with integer error terms: each output pixel moves the source
        // index by srcW / targetW, plus one whenever the accumulated remainder reaches targetW.
        // Over a row these extra steps add up to srcW % targetW, so each row advances exactly
        // srcW. Example: scaling 240 px to 176 px gives a step of 1 and a remainder of 64.
        int srcW = src.getWidth();
        int srcH = src.getHeight();
        int[] srcPixels = new int[srcH * srcW];
        src.getRGB(srcPixels, 0, srcW, 0, 0, srcW, srcH);

        int[] dstPixels = new int[targetW * targetH];
        // The column pass already moved one source row, so this adds srcH / targetH - 1 more rows.
        // Example: srcH 320 and targetH 208 give 0 here, and rowErr grows by 112 each row, adding
        // one extra row whenever it reaches 208.
        int dstLineStart = srcH / targetH * srcW - srcW;
        int remH = srcH % targetH;
        int quotW = srcW / targetW;
        int remW = srcW % targetW;
        int di = 0, si = 0, rowErr = 0;

        for (int y = targetH; y > 0; y--) {
            int colErr = 0;
            for (int x = targetW; x > 0; x--) {
                dstPixels[di++] = srcPixels[si];
                si += quotW;
                colErr += remW;
                if (colErr >= targetW) {
                    colErr -= targetW;
                    si++;
                }
            }

            si += dstLineStart;
            rowErr += remH;
            if (rowErr >= targetH) {
                rowErr -= targetH;
                si += srcW;
            }
        }

        // With processAlpha false, the result is fully opaque.
        return Image.createRGBImage(dstPixels, targetW, targetH, false);
    }

    public final void onEnter() {}

    protected final void onKey(int key) {
        // After the main menu is confirmed, keys are ignored, so the logo sequence cannot be
        // interrupted.
        if (!active) return;

        switch (key) {
            case -1:  // up
            case Canvas.KEY_NUM2:
                // In the language list, up and down wrap through the six entries, so up from 0
                // goes to 5. In the main menu they switch music on and off instead.
                if (menuMode) {
                    selected--;
                    if (selected < 0) selected = languageNames.length - 1;
                } else {
                    MusicPlayer.enabled = true;
                }
                break;

            case -2:  // down
            case Canvas.KEY_NUM8:
                if (menuMode) {
                    selected++;
                    if (selected > languageNames.length - 1) selected = 0;
                } else {
                    MusicPlayer.enabled = false;
                }
                break;

            // From the language list this key loads the chosen strings, enters the main menu and
            // restarts the panel slide from -40. From the main menu it enters the logo phase and
            // locks out keys.
            case -7:  // soft key
                if (menuMode) {
                    largeText.loadLanguage(selected);
                    menuMode = false;
                    transitionDone = true;
                    slideX = -40;
                    return;
                }
                transitionDone = false;
                active = false;
                break;

            default:
                break;
        }
    }

    protected final void releaseImages() {
        planetImage = null;
        fortuneImage = null;
        seasImage = null;
        mobiImage = null;
        // Requests a garbage collection so the four images can be reclaimed before the next screen
        // loads.
        System.gc();
    }
}
