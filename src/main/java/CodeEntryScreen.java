/*
 * Shows a congratulations image with the puzzle time and, when AlarmClockScreen's selected index
 * is 0, lets the player type a name of up to six glyphs by multi-tap on the number keys. onKey
 * cycles the pending glyph through a keyMap row, update commits it after more than a second with
 * no key press, and paint draws the committed glyphs plus the blinking pending one; all three
 * share elapsed as the idle timer. A save key stores the name with PuzzleCanvas.getTotalSeconds()
 * in Planet.bestTimes. Other selected indexes only show the image for three seconds, and the
 * static pauseShown flag replaces everything with a message until star is pressed.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class CodeEntryScreen extends BaseScreen {
    /**
     * One row per pressedKey value from onKey: 1 to 9 for the digit keys, 10 for star, 11 for zero
     * and 0 for any other key. Repeated presses of the same key step through the glyph values in
     * that row.
     */
    private byte[][] keyMap;
    /**
     * Committed glyphs; only the first length entries are drawn and saved.
     */
    private byte[] entered;
    /**
     * Milliseconds since the last key press in entry mode, driving both the commit delay and the
     * cursor blink; for the other selected indexes paint reuses it as a three-second timer.
     */
    private long elapsed;
    private byte pressedKey;
    private byte lastKey;
    /**
     * Position in the current keyMap row; reset to 0 whenever a glyph is committed or deleted.
     */
    private byte repeatIndex;
    private byte length;
    /**
     * Glyph being cycled but not yet committed; the code treats 62 as meaning nothing is pending.
     */
    private byte currentChar;
    /**
     * Screen index restored when the pause message is dismissed with star; pauseShown switches
     * paint and onKey to that message.
     */
    public static int resumeScreen = 0;
    public static boolean pauseShown = false;
    private Image congratsImage;

    public CodeEntryScreen() {
        this.keyMap = new byte[][]{
            {62}, {17}, {18, 33, 34, 35}, {19, 36, 37, 38},
            {20, 39, 40, 41}, {21, 42, 43, 44}, {22, 45, 46, 47},
            {23, 48, 49, 50, 51}, {24, 52, 53, 54},
            {25, 55, 56, 57, 58}, {10, 14}, {16, 0}
        };
        this.entered = new byte[7];
        this.elapsed = 0L;
        this.pressedKey = 0;
        this.lastKey = 0;
        this.repeatIndex = 0;
        this.length = 0;
        this.currentChar = 62;
        // Reset flags when entering the screen
        resumeScreen = 0;
        pauseShown = false;
        this.currentTime = System.currentTimeMillis();

        // A fresh instance always has a null image here; if loading throws, the exception is
        // swallowed and the field stays null.
        if (this.congratsImage == null) {
            try {
                this.congratsImage = Image.createImage("/Images/7s_Congrats.png");
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected final void render() {
    }

    @Override
    protected final void onEnter() {
    }

    public final void update() {
        this.updateFrameTime();
        // Entry timing only runs for selected index 0; the other modes advance elapsed in paint
        // instead.
        if (AlarmClockScreen.getSelectedIndex() != 0) return;
        this.elapsed += this.frameDelta;
        // Commits after more than 1000 ms with no key press. For example, key 2 is pressed and
        // then left alone: once the frameDelta values sum past 1000, the pending glyph is stored
        // at entered[length].
        if (this.elapsed > 1000 && this.currentChar != 62 && this.length < 6) {
            // A pending 0, which keyMap row 11 can produce, is discarded rather than committed as
            // the first glyph.
            if (this.length < 1 && this.currentChar == 0) {
                this.currentChar = 62;
                this.repeatIndex = 0;
                return;
            }
            if (this.length < 6) {
                this.entered[this.length] = this.currentChar;
                ++this.length;
            }
            this.currentChar = 62;
            this.repeatIndex = 0;
        }
        // Wrapping at 1200 ms keeps the paint blink cycling; a second commit cannot follow because
        // currentChar was already reset to 62.
        if (this.elapsed > 1200) {
            this.elapsed = 0;
        }
    }

    @Override
    public final void paint() {
        if (pauseShown) {
            this.graphics.setColor(0x000000);
            this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            this.graphics.setColor(5805669);
            this.graphics.fillRoundRect(1, (this.screenHeight >> 1) - 20, this.screenWidth - 2, 60, 35, 35);
            this.graphics.setColor(13800032);
            this.graphics.drawRoundRect(1, (this.screenHeight >> 1) - 20, this.screenWidth - 2, 60, 35, 35);
            if (this.screenWidth > 200) {
                // Lines are centred with a 10 px shift to the right: with width 240 and a 100 px
                // line, x = 120 - 50 + 10 = 80.
                largeText.drawLine(50, (this.screenWidth >> 1) - (BitmapFont.lineWidth(50) >> 1) + 10, (this.screenHeight >> 1) - 13);
                largeText.drawLine(51, (this.screenWidth >> 1) - (BitmapFont.lineWidth(51) >> 1) + 20, (this.screenHeight >> 1) + 7);
            } else if (TitleScreen.selected > 1) {
                largeText.drawLine(50, (this.screenWidth >> 1) - (BitmapFont.lineWidth(50) >> 1) + 10, (this.screenHeight >> 1) - 15);
                largeText.drawWrapped(51, 10, (this.screenHeight >> 1) + 5);
            } else {
                largeText.drawLine(50, (this.screenWidth >> 1) - (BitmapFont.lineWidth(50) >> 1) + 10, (this.screenHeight >> 1) - 13);
                largeText.drawLine(51, (this.screenWidth >> 1) - (BitmapFont.lineWidth(51) >> 1) + 15, (this.screenHeight >> 1) + 7);
            }
            return;
        }
        switch (AlarmClockScreen.getSelectedIndex()) {
            case 0: {
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                // Offset 79 px left of the centre, which centres an image 158 px wide.
                this.graphics.drawImage(this.congratsImage, (this.screenWidth >> 1) - 79, this.screenHeight >> 4, 0);
                largeText.drawWrapped(55, 10, (this.screenHeight >> 4) + 24);
                largeText.drawTime(PuzzleCanvas.minutes,PuzzleCanvas.seconds,(this.screenWidth >> 1) + 10, (this.screenHeight >> 4) + 50);
                this.graphics.setColor(5131854);
                this.graphics.fillRect(0, this.screenHeight >> 1, this.screenWidth, this.screenHeight);
                largeText.drawWrapped(59, 10, (this.screenHeight >> 1) + 2);
                largeText.drawLine(49, (this.screenWidth >> 1) - (BitmapFont.lineWidth(49) >> 1) + 10, (this.screenHeight >> 1) + 44);
                largeText.drawLine(46, 2, this.screenHeight - 13);
                largeText.drawLine(47, this.screenWidth - BitmapFont.lineWidth(47), this.screenHeight - 13);
                this.graphics.setColor(0);
                // Entry field: a black 80×20 box, then barImage, then the committed glyphs, then
                // the pending glyph placed just after the committed text's pixel width.
                this.graphics.fillRect((this.screenWidth >> 1) - 40, (this.screenHeight >> 1) + 64, 80, 20);
                this.graphics.drawImage(barImage, (this.screenWidth >> 1) - 40, (this.screenHeight >> 1) + 65, 0);
                largeText.drawBytes(this.entered, (this.screenWidth >> 1) - 38, (this.screenHeight >> 1) + 61, this.length);
                // Blink: the pending glyph is hidden while elapsed is between 400 and 700 ms;
                // since every key press resets elapsed, a new glyph shows at once.
                if (this.elapsed < 400 || this.elapsed > 700) {
                    largeText.drawGlyph(this.currentChar, (this.screenWidth >> 1) - 38 + BitmapFont.byteWidth(this.entered, this.length), (this.screenHeight >> 1) + 61);
                }
                break;
            }
            case 1: {
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                this.graphics.drawImage(this.congratsImage, (this.screenWidth >> 1) - 79, this.screenHeight >> 3, 0);
                // The timer advances in paint, so it only runs while this screen is painted; cases
                // 1 to 3 behave the same and then switch to screen 0.
                this.elapsed += this.frameDelta;
                if (this.elapsed >= 3000) {
                    GameView.screenIndex = 0;
                    this.elapsed = 0;
                }
                break;
            }
            case 2: {
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                this.graphics.drawImage(this.congratsImage, (this.screenWidth >> 1) - 79, this.screenHeight >> 3, 0);
                this.elapsed += this.frameDelta;
                if (this.elapsed >= 3000) {
                    GameView.screenIndex = 0;
                    this.elapsed = 0;
                }
                break;
            }
            case 3: {
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                this.graphics.drawImage(this.congratsImage, (this.screenWidth >> 1) - 79, this.screenHeight >> 3, 0);
                this.elapsed += this.frameDelta;
                if (this.elapsed >= 3000) {
                    GameView.screenIndex = 0;
                    this.elapsed = 0;
                }
                break;
            }
        }
    }

    @Override
    public final void onKey(int keyCode) {
        // While the message is shown, every key except star is ignored; star also clears the
        // entered name.
        if (pauseShown) {
            // The star key closes the message and restores the screen saved in
            // resumeScreen.
            if (keyCode == Canvas.KEY_STAR) {
                GameView.screenIndex = resumeScreen;
                PuzzleCanvas.lastTime = (PuzzleCanvas.currentTime = System.currentTimeMillis());
                pauseShown = false;
                this.length = 0;
            }
            return;
        }
        if (AlarmClockScreen.getSelectedIndex() != 0) return;
        // Codes -7 or -22 save the name. Only the committed length of entered is copied, so a
        // pending uncommitted glyph is not saved, and an empty name is ignored. Entry state is
        // then cleared and screen 0 is shown.
        if ((keyCode == -7 || keyCode == -22) && this.length > 0) {
            byte[] trimmed = new byte[this.length];
            System.arraycopy(this.entered, 0, trimmed, 0, this.length);
            Planet.bestTimes.insertBestTime(PuzzleCanvas.getTotalSeconds(), trimmed);
            this.length = 0;
            this.repeatIndex = 0;
            this.currentChar = 62;
            GameView.screenIndex = 0;
        }
        // Codes -6 or -21 delete: the pending glyph is dropped along with the last committed one.
        if ((keyCode == -6 || keyCode == -21) && this.length > 0) {
            this.currentChar = 62;
            this.repeatIndex = 0;
            --this.length;
        }
        // Every key restarts the idle timer, so a pending glyph waits another full second before
        // update commits it.
        this.elapsed = 0L;
        if (this.length <= 5) {
            switch (keyCode) {
                case Canvas.KEY_NUM1:
                    this.pressedKey = 1;
                    break;
                case Canvas.KEY_NUM2:
                    this.pressedKey = 2;
                    break;
                case Canvas.KEY_NUM3:
                    this.pressedKey = 3;
                    break;
                case Canvas.KEY_NUM4:
                    this.pressedKey = 4;
                    break;
                case Canvas.KEY_NUM5:
                    this.pressedKey = 5;
                    break;
                case Canvas.KEY_NUM6:
                    this.pressedKey = 6;
                    break;
                case Canvas.KEY_NUM7:
                    this.pressedKey = 7;
                    break;
                case Canvas.KEY_NUM8:
                    this.pressedKey = 8;
                    break;
                case Canvas.KEY_NUM9:
                    this.pressedKey = 9;
                    break;
                case Canvas.KEY_NUM0:
                    this.pressedKey = 11;
                    break;
                case Canvas.KEY_STAR:
                    this.pressedKey = 10;
                    break;
                default:
                    this.pressedKey = 0;
            }
            // Pressing a different key commits the pending glyph at once: 2 then 3 stores the
            // glyph from row 2 and starts cycling row 3. Keys with no mapping use row 0, which
            // only holds 62, so they commit the pending glyph and then clear it.
            if (this.lastKey != this.pressedKey && this.currentChar != 62 && this.length < 5) {
                if (this.length < 1 && this.currentChar == 0) {
                    this.currentChar = 62;
                    this.repeatIndex = 0;
                    return;
                }
                if (this.length <= 6) {
                    this.entered[this.length] = this.currentChar;
                    ++this.length;
                }
                this.currentChar = 62;
                this.repeatIndex = 0;
            }
            // repeatIndex is advanced before it is read. After a commit, the first press of a
            // four-glyph key gives index 1, then 2, 3 and back to 0; single-glyph rows always give
            // index 0.
            ++this.repeatIndex;
            if (this.repeatIndex > this.keyMap[this.pressedKey].length - 1) {
                this.repeatIndex = 0;
            }
            this.currentChar = this.keyMap[this.pressedKey][this.repeatIndex];
            this.lastKey = this.pressedKey;
        }
    }

    @Override
    protected final void releaseImages() {
        // Drops the key map and entry buffer along with the image, so all of them can be
        // garbage-collected.
        this.keyMap = null;
        this.entered = null;
        this.congratsImage = null;
    }
}
