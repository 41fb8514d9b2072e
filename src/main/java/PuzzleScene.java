/**
 * Runs scripted animations over the 81 Model3D cells of PuzzleCanvas.cells, chosen by the state
 * field. A caller sets state and calls enterState to reset the counters and, for some states, the
 * shared camera through CameraHelper; it then calls update and draw once per frame. The separate
 * step methods are per-frame animations that share the same counters. Finished animations hand
 * control back by setting state to 20, PuzzleCanvas.state, SudokuScreen.phase or
 * GameView.screenIndex. grid and cubes point to the same models, cubes in row-major order, so
 * cubes[r*9+c] is grid[r][c].
 */
final class PuzzleScene {
    private PuzzleCanvas owner;
    float height;
    float restHeight;
    /**
     * Chooses the animation in enterState, update and draw; update sends any value without its own
     * case (such as 7 or 20) to its default branch, which restarts at state 6.
     */
    int state;
    private Model3D[][] grid;
    private Model3D[] cubes;
    // 1-based cube indices in the order the cubes are animated
    private int[] sequence;
    private double sinAngle;
    private double cosAngle;
    /**
     * Distance used two ways: layoutCubes places each row at this height and lowers it 1.3 per
     * row, while state 3 counts down how far the current cube still has to slide.
     */
    private float drop;
    private int step;
    private int col;
    /**
     * count, step, col and ring take a different meaning in each animation, so enterState has to
     * reset them before a new one starts.
     */
    private int count;
    private int fillCount;
    private int offset;
    private int angle;
    private int tick;
    private int ring;

    public PuzzleScene(PuzzleCanvas puzzleCanvas) {
        this.tick = 0;
        this.ring = 3;
        // Case 3 walks all 81 leading entries in order, and case 5 reads step, step+27 and step+54
        // for step 0 to 26, so both use only the first 81 values; each value minus one indexes
        // cubes.
        this.sequence = new int[]{49, 17, 9, 25, 64, 36, 55, 26, 79, 27, 54, 47, 74, 67, 69, 22, 41, 51, 52, 6, 61, 77, 19, 80, 44, 35, 50, 23, 39, 38, 45, 10, 34, 66, 5, 30, 14, 11, 75, 62, 21, 73, 7, 70, 58, 57, 78, 12, 3, 72, 24, 32, 48, 42, 81, 65, 29, 60, 63, 37, 2, 13, 56, 1, 28, 43, 15, 46, 8, 71, 33, 59, 18, 68, 40, 53, 31, 4, 76, 20, 16, 0};
        this.drop = 5.2f;
        this.grid = PuzzleCanvas.cells;
        int index = 0;
        // Flattened row by row: grid[2][5] lands at index 2*9+5 = 23.
        this.cubes = new Model3D[81];
        for (int i = 0; i < 9; ++i) {
            for (int j = 0; j < 9; ++j) {
                this.cubes[index] = grid[i][j];
                ++index;
            }
        }
        this.owner = puzzleCanvas;
    }

    /**
     * Resets only the fields that the chosen state's animation reads; values without a case keep
     * whatever the previous animation left.
     */
    public final void enterState() {
        switch (this.state) {
            default: {
                return;
            }
            case 0: {
                this.height = 20.0f;
                this.restHeight = 5.2f;
                this.col = 0;
                this.step = 0;
                // All 81 children start hidden so that draw can reveal them one per frame.
                for (int i = 0; i < 81; ++i) {
                    SudokuScreen.scene.hideChild(i);
                }
                return;
            }
            case 1: {
                this.restHeight = 5.2f;
                this.height = 0.0f;
                this.count = 0;
                return;
            }
            case 2: {
                this.restHeight = 5.2f;
                this.height = 0.0f;
                this.count = 0;
                this.angle = 0;
                return;
            }
            case 3: {
                this.step = 0;
                this.col = 5;
                this.restHeight = 26.7f;
                this.height = -15.0f;
                this.count = 0;
                this.drop = 21.5f;
                // The camera starts shifted 6 along x and turned 30° about y; update undoes both
                // while the last cubes slide in.
                CameraHelper.setTranslation(6.0f, 0.0f, 0.0f);
                CameraHelper.rotate(30.0f, 0.0f, 1.0f, 0.0f);
                CameraHelper.applyCamera();
                return;
            }
            case 4: {
                this.count = 0;
                this.restHeight = 5.2f;
                this.height = -15.0f;
                return;
            }
            case 5: {
                this.restHeight = 5.2f;
                this.height = 0.0f;
                this.count = 0;
                this.step = 0;
                return;
            }
            case 6: {
                this.height = -15.0f;
                this.restHeight = 5.2f;
                this.count = 0;
                this.tick = 0;
                this.angle = 0;
                this.ring = 0;
                CameraHelper.setTranslation(0.0f, 0.0f, 0.0f);
                CameraHelper.applyCamera();
                return;
            }
            case 7: {
                this.restHeight = 5.2f;
                this.height = 0.0f;
                CameraHelper.setTranslation(0.0f, 0.0f, 20.0f);
                CameraHelper.applyCamera();
                this.count = 40;
                return;
            }
            case 8: {
                this.height = -15.0f;
                this.restHeight = 5.2f;
                this.count = 45;
                return;
            }
            case 9: {
                this.restHeight = 5.2f;
                this.height = -15.0f;
                // Starts animateSpiral at row 3 of column 0.
                this.step = 3;
                this.col = 0;
                this.fillCount = 0;
                this.offset = 0;
                this.count = 0;
                this.tick = 0;
                return;
            }
            case 10: {
                this.restHeight = 5.2f;
                this.height = -15.0f;
                this.count = 0;
                this.step = 0;
                return;
            }
            case 11:
            case 12: {
                return;
            }
            case 15: {
                this.drop = 5.2f;
                this.angle = 0;
                return;
            }
        }
    }

    public final void update() {
        switch (this.state) {
            case 0: {
                return;
            }
            // Cascade: count grows by one per frame up to 81, so cube k starts sinking on frame
            // k+1. Each cube moves down in z by frameDelta×0.01 (0.5 units at 50 ms) and is
            // clamped at -15.
            case 1: {
                if (this.count < 81) {
                    ++this.count;
                }
                final float fall = BaseScreen.frameDelta * 0.01f;
                int count = this.count;
                while (--count >= 0) {
                    if (this.cubes[count].getPosition(2) > -15.0f) {
                        this.cubes[count].movePosition(0.0f, 0.0f, -fall);
                    }
                    else {
                        this.cubes[count].setMatrixElement(11, -15.0f);
                    }
                }
                // Cube 80 starts last, so once it is at -15 all the cubes have stopped.
                if (this.cubes[80].getPosition(2) <= -15.0f) {
                    this.state = 20;
                    this.cubes[80].setMatrixElement(11, -15.0f);
                }
                return;
            }
            // Sinks the square of cells within count of the centre grid[4][4]. count cycles from 0
            // to 4, so grid[8][8] only moves on the frames where count is 4, and the animation
            // ends when that corner reaches -15.
            case 2: {
                final float fall = BaseScreen.frameDelta * 0.01f;
                for (int i = -this.count; i <= this.count; ++i) {
                    for (int j = -this.count; j <= this.count; ++j) {
                        if (this.grid[i + 4][j + 4].getPosition(2) > -15.0f) {
                            this.grid[i + 4][j + 4].movePosition(0.0f, 0.0f, -fall);
                        }
                    }
                }
                if (this.grid[8][8].getPosition(2) <= -15.0f) {
                    this.state = 20;
                }
                ++this.count;
                if (this.count == 5) {
                    this.count = 0;
                    return;
                }
                return;
            }
            // Slides the cubes one at a time in sequence order, down y by frameDelta×0.3 per
            // frame, until each has moved 21.5 in total.
            case 3: {
                float fall = BaseScreen.frameDelta * 0.3f;
                if (this.step <= 80) {
                    this.drop -= fall;
                    if (this.drop < 0.0f) {
                        // Overshoot is clipped so the total is exact: with 2 left and a step of 5,
                        // drop becomes -3 and the cube moves only 2.
                        fall += this.drop;
                    }
                    this.cubes[this.sequence[this.step] - 1].movePosition(0.0f, -fall, 0.0f);
                }
                if (this.step > 80 || this.drop > 0.0f) {
                    // From step 80 on, the camera turns -1° about y and shifts x by -0.2 for 30
                    // frames, starting while the last cube is still moving. This brings the 6
                    // units and 30° set in enterState back to 0.
                    if (this.step >= 80) {
                        if (this.count < 30) {
                            CameraHelper.rotate(-1.0f, 0.0f, 1.0f, 0.0f);
                            CameraHelper.addMatrixElement(3, -0.2f);
                            CameraHelper.applyCamera();
                            ++this.count;
                            return;
                        }
                        // Next, a negative z translation is set to 0.5, and the frame after that
                        // ends the animation.
                        if (CameraHelper.getMatrixElement(11) < 0.0f) {
                            CameraHelper.setDepth(11, 0.5f);
                            CameraHelper.applyCamera();
                            return;
                        }
                        this.state = 20;
                        return;
                    }
                    return;
                }
                ++this.step;
                this.drop = 21.5f;
                return;
            }
            // A bump travels through the cubes in index order. Each frame the three cubes at count
            // are set to z -15, count advances, and the three from the new count are raised by 2,
            // 3 and 2. This stops once count reaches 79, when cube 80 is reset.
            case 4: {
                if (this.count < 79) {
                    this.cubes[this.count].setPosition(this.cubes[this.count].getPosition(0), this.cubes[this.count].getPosition(1), -15.0f);
                    this.cubes[this.count + 1].setPosition(this.cubes[this.count + 1].getPosition(0), this.cubes[this.count + 1].getPosition(1), -15.0f);
                    this.cubes[this.count + 2].setPosition(this.cubes[this.count + 2].getPosition(0), this.cubes[this.count + 2].getPosition(1), -15.0f);
                    ++this.count;
                }
                if (this.count < 79) {
                    this.cubes[this.count].movePosition(0.0f, 0.0f, 2.0f);
                    this.cubes[this.count + 1].movePosition(0.0f, 0.0f, 3.0f);
                    this.cubes[this.count + 2].movePosition(0.0f, 0.0f, 2.0f);
                    return;
                }
                this.cubes[80].setPosition(this.cubes[80].getPosition(0), this.cubes[80].getPosition(1), -15.0f);
                this.state = 20;
                return;
            }
            // Each step moves three cubes, the sequence entries at step, step+27 and step+54. They
            // sink 5 and turn 120° on each of three frames, so each ends 15 lower after a full
            // 360° turn; after step 26 the state goes to 20.
            case 5: {
                if (this.count++ <= 3 && this.step <= 26) {
                    this.cubes[this.sequence[this.step] - 1].movePosition(0.0f, 0.0f, -5.0f);
                    this.cubes[this.sequence[this.step] - 1].rotate(120.0f, 1.0f, 1.0f, 0.0f);
                    this.cubes[this.sequence[this.step + 27] - 1].movePosition(0.0f, 0.0f, -5.0f);
                    this.cubes[this.sequence[this.step + 27] - 1].rotate(120.0f, 1.0f, 1.0f, 0.0f);
                    this.cubes[this.sequence[this.step + 54] - 1].movePosition(0.0f, 0.0f, -5.0f);
                    this.cubes[this.sequence[this.step + 54] - 1].rotate(120.0f, 1.0f, 1.0f, 0.0f);
                }
                if (this.step <= 26 && this.count == 3) {
                    ++this.step;
                    this.count = 0;
                    return;
                }
                if (this.step == 27 && this.count < 90) {
                    this.state = 20;
                    return;
                }
                return;
            }
            case 6: {
                this.pulseRings();
                return;
            }
            case 8: {
                return;
            }
            case 9: {
                this.animateSpiral();
                return;
            }
            // A four-cube window moves through the cubes: count runs ahead of step by up to 4, and
            // every cube from step up to count turns 90° per frame, so each cube turns four times
            // (360°). refreshCell is called with step while the window is not empty.
            case 10: {
                if (this.step < 81) {
                    if (this.count < 4) {
                        ++this.count;
                    }
                    else {
                        if (this.count < 81) {
                            ++this.count;
                        }
                        ++this.step;
                    }
                    for (int k = this.step; k < this.count; ++k) {
                        this.cubes[k].rotate(90.0f, 1.0f, 1.0f, 0.0f);
                    }
                    if (this.step != this.count) {
                        this.owner.refreshCell(this.step);
                        return;
                    }
                    return;
                }
                else {
                    // At step 81, control returns to PuzzleCanvas with input enabled.
                    PuzzleCanvas.state = 20;
                    this.owner.rightLabel = 35;
                    PuzzleCanvas.inputEnabled = true;
                    return;
                }
            }
            case 11: {
                return;
            }
            // Restarts the ring pulse of state 6, with the reset that enterState does for it.
            default: {
                this.state = 6;
                if (this.state < 6) {
                    MusicPlayer.stop();
                }
                this.enterState();
                return;
            }
        }
    }

    public final void draw() {
        switch (this.state) {
            // Any state without a draw case sets SudokuScreen.phase to 4 and enables its input on
            // each frame.
            default: {
                SudokuScreen.phase = 4;
                SudokuScreen.inputEnabled = true;
                return;
            }
            // Shows and renders one child per frame, then resets its alpha; after all 81, the
            // scene is placed at z -4 and the camera is returned to the origin.
            case 0: {
                if (this.step <= 80) {
                    SudokuScreen.scene.showChild(this.step);
                    SudokuScreen.scene.render();
                    SudokuScreen.scene.resetChildAlpha(this.step);
                    ++this.step;
                    return;
                }
                this.state = 20;
                SudokuScreen.scene.setPosition(0.0f, 0.0f, -4.0f);
                CameraHelper.setTranslation(0.0f, 0.0f, 0.0f);
                CameraHelper.applyCamera();
            }
            case 8:
            case 9:
            case 10: {
            }
        }
    }

    /**
     * Places each cell 5 units from boxScene in x and z, in the direction given by angle. angle
     * grows 40 per column and is multiplied by 0.1745 to give the radians passed to sin and cos.
     * The cell is turned by the same angle about y, attached to the scene and hidden. Each row
     * sits 1.3 lower than the one before, starting from drop.
     */
    final void layoutCubes() {
        for (int i = 0; i < 9; ++i) {
            for (int j = 0; j < 9; ++j) {
                this.sinAngle = Math.sin(this.angle * 0.1745);
                this.cosAngle = Math.cos(this.angle * 0.1745);
                this.grid[i][j].setPosition(SudokuScreen.boxScene.getPosition(0) + (float)(5.0f * this.sinAngle), this.drop, SudokuScreen.boxScene.getPosition(2) + (float)(5.0f * this.cosAngle));
                this.grid[i][j].rotate(this.angle, 0.0f, 1.0f, 0.0f);
                SudokuScreen.scene.attach(this.grid[i][j]);
                SudokuScreen.scene.hideChild(i * 9 + j);
                this.angle += 40;
            }
            // drop is not restored afterwards, so after one call it is 9×1.3 = 11.7 lower than
            // before.
            this.drop -= 1.3f;
            this.angle = 0;
        }
    }

    /**
     * Two sweeps driven by ring 0 to 3. While count is 0, each call raises the square of radius
     * ring around grid[4][4] by 1.5 in z and moves the camera z by -1.5; with count 1 the same
     * squares are lowered back. The centre lies in all four squares and rises 6 in total, while an
     * edge cell of ring 3 rises only 1.5.
     */
    public final void pulseRings() {
        float shift = 1.5f;
        if (this.count == 0) {
            for (int i = -this.ring; i <= this.ring; ++i) {
                for (int j = -this.ring; j <= this.ring; ++j) {
                    this.grid[i + 4][j + 4].movePosition(0.0f, 0.0f, shift);
                }
            }
            CameraHelper.addMatrixElement(11, -shift);
            CameraHelper.applyCamera();
            ++this.ring;
            if (this.ring == 4) {
                this.ring = 0;
                this.count = 1;
            }
            return;
        }
        // Lowering sweep: after ring 3 it sets PuzzleCanvas.state to 3 and re-enables input,
        // leaving the camera z where it started.
        for (int k = -this.ring; k <= this.ring; ++k) {
            for (int l = -this.ring; l <= this.ring; ++l) {
                this.grid[k + 4][l + 4].movePosition(0.0f, 0.0f, -shift);
            }
        }
        CameraHelper.addMatrixElement(11, shift);
        CameraHelper.applyCamera();
        ++this.ring;
        if (this.ring >= 4) {
            this.ring = 0;
            PuzzleCanvas.state = 3;
            PuzzleCanvas.inputEnabled = true;
        }
    }

    /**
     * Moves cells to the origin along a winding path, each call also moving the point-mirrored
     * cell grid[8-r][8-c]. Starting from step 3 and col 0, phase 0 walks column 0 up from row 3 to
     * row 0. Phase 1 walks row 0 across to column 8, and phase 2 walks column 8 down from row 0 to
     * row 3. Then col and offset grow by one, and the next round uses row fillCount.
     */
    final void animateSpiral() {
        switch (this.count) {
            case 0: {
                if (this.step >= 0) {
                    this.grid[this.step][this.col].setPosition(0.0f, 0.0f, 0.0f);
                    this.grid[8 - this.step][8 - this.col].setPosition(0.0f, 0.0f, 0.0f);
                    --this.step;
                    return;
                }
                this.count = 1;
                this.step = this.fillCount++;
                return;
            }
            case 1: {
                if (this.col < 8) {
                    ++this.col;
                    this.grid[this.step][this.col].setPosition(0.0f, 0.0f, 0.0f);
                    this.grid[8 - this.step][8 - this.col].setPosition(0.0f, 0.0f, 0.0f);
                    return;
                }
                this.col = 8 - this.offset;
                this.count = 2;
                return;
            }
            case 2: {
                if (this.step < 4) {
                    this.grid[this.step][this.col].setPosition(0.0f, 0.0f, 0.0f);
                    this.grid[8 - this.step][8 - this.col].setPosition(0.0f, 0.0f, 0.0f);
                    ++this.step;
                    return;
                }
                this.count = 0;
                this.step = 3;
                if (this.fillCount == 4) {
                    this.count = 3;
                }
                this.col = ++this.offset;
                return;
            }
            // After four rounds the middle row splits for 42 calls (tick 0 to 41): columns 0 to 3
            // slide -0.2 in x, columns 5 to 8 slide +0.2, and the centre moves 3 in z. That totals
            // 8.4 and 126 units before PuzzleCanvas.state becomes 12.
            case 3: {
                this.grid[4][0].movePosition(-0.2f, 0.0f, 0.0f);
                this.grid[4][1].movePosition(-0.2f, 0.0f, 0.0f);
                this.grid[4][2].movePosition(-0.2f, 0.0f, 0.0f);
                this.grid[4][3].movePosition(-0.2f, 0.0f, 0.0f);
                this.grid[4][4].movePosition(0.0f, 0.0f, 3.0f);
                this.grid[4][5].movePosition(0.2f, 0.0f, 0.0f);
                this.grid[4][6].movePosition(0.2f, 0.0f, 0.0f);
                this.grid[4][7].movePosition(0.2f, 0.0f, 0.0f);
                this.grid[4][8].movePosition(0.2f, 0.0f, 0.0f);
                if (this.tick++ > 40) {
                    this.count = 5;
                    PuzzleCanvas.state = 12;
                    return;
                }
                return;
            }
            default: {
                return;
            }
        }
    }

    /**
     * Counts count down below zero. Starting from 45, as enterState sets for state 8, it jitters
     * for 46 frames. The next call ends it by returning control to PuzzleCanvas and re-entering
     * screen 0.
     */
    final void jitterCubes() {
        if (this.count-- < 0) {
            PuzzleCanvas.state = 20;
            PuzzleCanvas.inputEnabled = true;
            GameView.screens[0].onEnter();
            GameView.screenIndex = 0;
            return;
        }
        for (int i = 0; i < 81; i += 3) {
            // nextInt() % 45 keeps the sign of the random int, so each angle lies between -44 and
            // 44; each cube in a group of three has its own axis and fixed shift.
            this.cubes[i].rotate(GameWorld.random.nextInt() % 45, 1.0f, 1.0f, 1.0f);
            this.cubes[i].translate(0.1f, 0.2f, -0.5f);
            this.cubes[i + 1].rotate(GameWorld.random.nextInt() % 45, 0.0f, 1.0f, 1.0f);
            this.cubes[i + 1].translate(0.1f, -0.2f, 0.2f);
            this.cubes[i + 2].rotate(GameWorld.random.nextInt() % 45, 0.0f, 1.0f, 0.0f);
            this.cubes[i + 2].translate(-0.1f, 0.2f, 0.5f);
        }
    }

    /**
     * Hides children from both ends toward the middle, two per call for count 0 to 36; children 37
     * to 43 are never hidden. After that, every call sets phase 20, re-enters screen 0, switches
     * to screen 3 and shows all 81 children again.
     */
    final void revealFromEnds() {
        if (this.count <= 36) {
            SudokuScreen.scene.hideChild(this.count);
            SudokuScreen.scene.hideChild(80 - this.count++);
            return;
        }
        SudokuScreen.phase = 20;
        GameView.screens[0].onEnter();
        GameView.screenIndex = 3;
        for (int i = 0; i < 81; i += 3) {
            SudokuScreen.scene.showChild(i);
            SudokuScreen.scene.showChild(i + 1);
            SudokuScreen.scene.showChild(i + 2);
        }
    }

    /**
     * Moves the whole scene -0.1 in x and z per frame until count reaches 50, then back until 100;
     * starting from 0, that is 5 units out and back. It then sets phase 15 and returns to screen
     * 0.
     */
    final void oscillate() {
        if (this.count < 50) {
            SudokuScreen.scene.translate(-0.1f, 0.0f, -0.1f);
            ++this.count;
            return;
        }
        if (this.count < 100) {
            ++this.count;
            SudokuScreen.scene.translate(0.1f, 0.0f, 0.1f);
            return;
        }
        SudokuScreen.phase = 15;
        GameView.screens[0].onEnter();
        GameView.screenIndex = 0;
    }
}
