/*
 * Runs one screen of a 3D Sudoku game: a 9x9 grid of cell models that the player turns and fills
 * with key presses. update() advances a state machine held in the static byte phase. Key and menu
 * handlers set a phase number, and the next frame performs that step, often ending in phase 20,
 * which matches no case. onKey and handleMenuKey change the cursor, labels and flags. paint draws
 * the text labels, menu and number row over the 3D frame that render draws. Puzzle data lives in
 * static SudokuGenerator arrays, and setValueAt and clearCell adjust blankCount as cells are
 * filled or emptied.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.m3g.Group;

public final class SudokuScreen extends PuzzleCanvas {
  /**
   * Vertical cursor offset for the current row. updateCursorHeight sets it, and phase 10 and
   * animateCheck write it into the cursor matrix.
   */
  private float cursorHeight;
  /**
   * Cursor cell coordinates, kept in 0..8 by the key handlers. Phase 0 and the menu actions
   * overwrite the initial 1 with 0.
   */
  private int  row  = 1;
  private int  col  = 1;
  /**
   * Row-major index 0..81 used by animateCheck; once it reaches 81 the solve animation ends.
   * onEnter sets it back to 0.
   */
  private int  animatedCell = 0; // Current animated cell
  /**
   * animateCheck also uses this field as its two-step toggle (0 or 20), and the new-game actions
   * set it to 36.
   */
  private int  turnStep   = 3; // Steps left in a turn
  /**
   * Degrees per rotation step in phase 9, set to -10 or 10 by the two turn keys.
   */
  private int  rotationDir;
  /**
   * Indexes of the text lines that paint draws bottom-left, bottom-right and top-centre.
   */
  private int  leftLabel  = 57;
  private int  rightLabel = 57;
  private int  titleLabel = 57;
  /**
   * Highlighted menu entry: 0..4 in the full menu, or 0..2 in the short menu shown while solving
   * is true.
   */
  private byte menuSelection = 0;

  /**
   * Gates the one-time completion block at the end of update. That block clears it, and clearCell,
   * new game and restart set it again.
   */
  private boolean promptPending = true;
  private boolean numberRowShown = false;
  private boolean optionsOpen = false;
  private boolean solved;
  /**
   * True while the completion message waits for a key; every key then goes to the waitKey branch
   * of onKey.
   */
  private boolean waitKey;
  /**
   * When false, onKey ignores every key except the # unlock path; phases toggle it around
   * animations.
   */
  public static boolean inputEnabled = false;
  /**
   * Set by Show Answer; it switches paintMenu and handleMenuKey to the three-entry short menu.
   */
  private boolean solving;
  /**
   * Set by menu entry 0 to block digit entry. Phase 3 clears it, and # reaches phase 3 even while
   * input is disabled.
   */
  private boolean entryLocked;
  /**
   * Lets render skip the scene on the first frame after onEnter.
   */
  private boolean firstFrameDone;

  /**
   * Label lines in the order of the full-menu cases 0..4 in handleMenuKey; the short list matches
   * the short-menu cases 0..2.
   */
  private static final int [] FULL_MENU_LABELS = {37,38,39,40,42};
  private static final int [] SHORT_MENU_LABELS = {38,40,42};

  public static Model3D  boxScene;
  private static SudokuGenerator generator;
  static  Model3D scene;
  /**
   * Current step of the update state machine, written by the key handlers, the menu actions and
   * the phases themselves.
   */
  static  byte phase;

  static  int attachedCount = 0;

  /** Constructor.           */
  public SudokuScreen() {
    super();
    setNumbers();
    GameWorld.appearances.loadForStage();
    attachedCount = 0;
    timerVisible = true;

    // Loading the scene.
    if (scene == null) {
      // scene is static, so this setup runs only for the first instance; later instances reuse the
      // built scene.
      boxScene = new Model3D("/box.m3g",0);
      // The inner loop steps x by 3 and resets three cells per pass (x = 0, 3, 6), so all nine
      // columns are covered.
      for (int y = 0; y < 9; y++) {
        for (int x = 0; x < 9; x += 3) {
          cells[y][x    ].resetTransform();
          cells[y][x + 1].resetTransform();
          cells[y][x + 2].resetTransform();
        }
      }
      boxScene.setPosition(0.0f, 0.0f, 0.0f);
      scene = new Model3D();
        scene.root = new Group();
        animator.state = 15;
        animator.enterState();
        animator.layoutCubes();
    }
  }

  private void setNumbers() {
    numbers = CandidateSolver.candidates;
  }

  /** Initialize and load. */
  protected final void onEnter() {
    cursor.setScale(0.04f, 0.04f, 0.04f);
    // A new generator and puzzle are made on each entry; the new-game menu actions call
    // generatePuzzle(0) the same way.
    generator = new SudokuGenerator();
    generator.generatePuzzle(0);

    GameWorld.soundManager.play("/Sounds/Classic.mid",-1);
    numbers = CandidateSolver.candidates;
    // Style 1 gives offset 16 and style 3 gives 32; any other style keeps the previous
    // numberOffset.
    if (symbolStyle == 1){
        numberOffset = 16;
    } else if (symbolStyle == 3){
        numberOffset = 32;
    }
    // Sets start positions and scales for the three groups of five background models (0-4, 22-26,
    // 42-46) that update drifts every frame.
    GameWorld.models[0].setPosition(-0.1f, 0.1f, -30.0f);
    GameWorld.models[1].setPosition(2.0f, 4.0f, -30.0f);
    GameWorld.models[2].setPosition(-3.0f, -2.0f, -30.0f);
    GameWorld.models[3].setPosition(-0.1f, 3.0f, -30.0f);
    GameWorld.models[4].setPosition(0.5f, -0.4f, -30.0f);
    GameWorld.models[0].setScale(-0.2f, 0.3f, 0.5f);
    GameWorld.models[1].setScale(0.5f, 0.52f, 0.6f);
    GameWorld.models[2].setScale(-0.3f, -0.4f, 0.9f);
    GameWorld.models[3].setScale(0.7f, 0.3f, 1.0f);
    GameWorld.models[4].setScale(0.5f, -0.2f, 0.6f);
    GameWorld.models[22].setPosition(-3.0f, -4.0f, -25.0f);
    GameWorld.models[23].setPosition(-1.5f, 3.4f, -25.0f);
    GameWorld.models[24].setPosition(3.0f, -5.0f, -25.0f);
    GameWorld.models[25].setPosition(3.0f, 3.0f, -25.0f);
    GameWorld.models[26].setPosition(-4.0f, -4.0f, -25.0f);
    GameWorld.models[22].setScale(0.08f, 0.2f, 0.4f);
    GameWorld.models[23].setScale(0.4f, 0.1f, 0.4f);
    GameWorld.models[24].setScale(0.6f, 0.5f, 0.5f);
    GameWorld.models[25].setScale(0.6f, 0.7f, 0.8f);
    GameWorld.models[26].setScale(0.04f, 0.07f, 0.3f);
    GameWorld.models[42].setPosition(-5.0f, 6.0f, -40.0f);
    GameWorld.models[43].setPosition(2.0f, -5.0f, -30.0f);
    GameWorld.models[44].setPosition(-4.0f, -2.0f, -36.0f);
    GameWorld.models[45].setPosition(-3.0f, -3.0f, -28.0f);
    GameWorld.models[46].setPosition(4.0f, 7.0f, -42.0f);
    GameWorld.models[42].setScale(0.2f, 0.2f, 0.0f);
    GameWorld.models[43].setScale(0.3f, 0.3f, 0.0f);
    GameWorld.models[44].setScale(0.4f, 0.4f, 0.0f);
    GameWorld.models[45].setScale(0.1f, 0.1f, 0.0f);
    GameWorld.models[46].setScale(0.4f, 0.4f, 0.0f);

    leftLabel = rightLabel = titleLabel = 57;
    timerVisible = true;
    showHud = solving = false;
    // Phase 0 makes the next update run the setup step, and currentTime restarts the clock.
    phase = 0;
    currentTime = System.currentTimeMillis();
    scene.setPosition(0,0,-4.0f);
    CameraHelper.setTranslation(0.0f, 0.0f, 0.0f);
    CameraHelper.applyCamera();
    animatedCell = 0; //reset current animated cell
    firstFrameDone = false;
  }

   /**
    * Game loop.
    */
   protected final void update() {

    switch (phase) {
      case 0:
        // Runs once per entry: resets the animator, puts the cursor on cell (0,0) and redraws the
        // cells. It then moves to phase 1, which calls animator.draw every frame until phase is
        // changed elsewhere.
        animator.state = 0;
        animator.enterState();

        col = row = 0;
        cursor.setPosition(0.0f, 0.0f, 1.0f);
        refreshCells();
        phase      = 1;
        inputEnabled = false;
        break;

      case 1:
          animator.draw();
        break;

      case 2: // Clear, redraw 3D
        // Every non-fixed cell is emptied and shown as frame 10, and c counts them, so blankCount
        // becomes the number of editable cells. For example, 30 givens leave c = 51. A byte holds
        // this because c is at most 81.
        byte c = 0;
        for (int y = 0; y < 9; y++) {
          for (int x = 0; x < 9; x++) {
            if (!SudokuGenerator.fixedCells[y][x]) {
              c++;
              SudokuGenerator.puzzle[y][x] = 0;
              scene.setFrameTexture(y*9+x, 10, SudokuGenerator.cellRules[y][x]);
            }
          }
        }
        SudokuGenerator.blankCount = c;
        cursor.setPosition(0.04f, 0.4f, -1.0f);

        scene.resetTransform();
        // Maps symbol style 1 or 2 to 2, and any other value to 4. The menu actions map it back to 1
        // or 3 before they set their phase.
        symbolStyle = symbolStyle == 1 || symbolStyle == 2 ? 2 : 4;
        phase = 20;
        break;

      case 3:
        for (int i = 0; i < 81; i++) { // Make all cells visible again
          scene.resetChildAlpha(i);
        }

        /* Paint Text */
        inputEnabled = true;
        // Clearing entryLocked and highlight undoes menu entry 0; # reaches this phase while input
        // is off.
        entryLocked = false;
        CandidateSolver.highlight = false;
        leftLabel      = solved ? 54 : 57;
        rightLabel      = 35;
        titleLabel      = 30;

        showHud =  true;
        timerVisible =  true;
        phase = 20;
        break;

      case 4: // New puzzle has been shown
        /* Paint Text */
        leftLabel      = 57;
        rightLabel      = 35;
        titleLabel      = 30;

          symbolStyle = symbolStyle == 1 || symbolStyle == 2 ? 2 : 4;
        promptPending = true;
        showHud = true;

        currentTime = System.currentTimeMillis();
        timerVisible = true;
        phase      = 20;
        col    = row = 0;
        cursor.setPosition(0.04f, 0.4f, -1.0f);

        break;
      case 5: // End of the solve animation
        animator.enterState();
        // After the animation, a full grid goes to phase 8 (oscillate) if CandidateSolver.changed
        // is set, or to phase 12 (revealFromEnds) if not. A grid with blanks goes to phase 7,
        // which redraws it and then moves to phase 4.
        if (SudokuGenerator.blankCount == 0) {
              phase = CandidateSolver.changed ? (byte) 8 : 12;
        } else {
          phase = 7;
        }
        waitKey = false;
        solved = false;
        scene.resetTransform();
        titleLabel = 57;
        break;
      case 6: // Show the solution
        // Shows the solution digit in every cell, three per pass. Because 81 is a multiple of 3, i
        // + 2 never passes 80.
        for (int i = 0; i < 81; i += 3) {
          refreshCell(i);
          refreshCell(i + 1);
          refreshCell(i + 2);
        }
        phase = 20;
        break;
      case 7: // Refresh mid animation
        // Redraws every cell from the player's puzzle values, then hands over to phase 4 to reset
        // the HUD and cursor.
        for (int i = 0; i < 81; i += 3) {
          refreshPuzzleCell(i);
          refreshPuzzleCell(i + 1);
          refreshPuzzleCell(i + 2);
        }
        phase = 4;
        break;
      case 8:
        animator.oscillate();
        break;

      case 9: // Turn cube by clicking left or right
        inputEnabled = false;
        // Post-decrement runs the check before turnStep drops, so starting from 3 the rotation runs for
        // turnStep values 3, 2, 1 and 0. That is four 10-degree steps, 40 degrees in all, before the
        // next frame resets turnStep and returns to phase 20.
        if (turnStep-- >= 0) {
          scene.rotate(rotationDir, 0.0f, 1.0f, 0.0f);
        }  else {
          turnStep     = 3;
          phase = 20;
          inputEnabled = true;
        }
        break;

      case 10: // Change cursor position by clicking up or down
        // Applies the cursorHeight that the key handler computed with updateCursorHeight; this
        // takes one frame, then the state returns to idle.
        cursor.setMatrixElement(7, cursorHeight);
        phase = 20;
        break;
      case 11: // Solve animation
        // animateCheck does one step per frame and sets phase 5 itself after the last cell.
        animateCheck();
        break;
      case 12:
        animator.revealFromEnds();
        break;
    }

    // Drift the background models.

    GameWorld.models[0].movePosition( -0.1f, 0.1f,   0.0f);
    GameWorld.models[1].movePosition(  0.02f, 0.2f,  0.0f);
    GameWorld.models[2].movePosition( -0.05f,  -0.05f, 0.0f);
    GameWorld.models[3].movePosition( 0.1f,  0.3f,  0.0f);
    GameWorld.models[4].movePosition( 0.04f, - 0.07f, 0.0f);
    GameWorld.models[22].movePosition( -0.08f, 0.2f,  0.0f);
    GameWorld.models[23].movePosition(  0.04f, 0.1f,  0.0f);
    GameWorld.models[24].movePosition( -0.06f,  -0.05f, 0.0f);
    GameWorld.models[25].movePosition( 0.1f,  0.9f,  0.0f);
    GameWorld.models[26].movePosition( 0.04f, - 0.07f, 0.0f);
    GameWorld.models[42].movePosition( -0.04f, 0.06f, 0.0f);
    GameWorld.models[43].movePosition(  0.02f, -0.05f, 0.0f);
    GameWorld.models[44].movePosition( -0.04f,  -0.02f, 0.0f);
    GameWorld.models[45].movePosition(-0.03f, -0.03f, 0.0f);
    GameWorld.models[46].movePosition( 0.04f, - 0.07f, 0.0f);
    // Now and then move models that drifted out of view to a random spot
    if ( ((int) System.currentTimeMillis() & 127) == 0) {
      for (int i = GameWorld.models.length-1; i >= 0; --i) {
        // nextInt() can be negative, so % 10 yields -9..9 for each coordinate. Both values are
        // drawn for every model, even when it is not moved.
        final int rndx = GameWorld.random.nextInt() % 10;
        final int rndy = GameWorld.random.nextInt() % 10;
        // A model past 8 in either direction on x or y moves to the random x,y at z -20; the other
        // models keep drifting.
        if (GameWorld.models[i].getPosition(0) > 8.0f) {
          GameWorld.models[i].setPosition(rndx, rndy, -20.0f);
        } else if (GameWorld.models[i].getPosition(0) < -8.0f) {
          GameWorld.models[i].setPosition(rndx, rndy, -20.0f);
        } else if (GameWorld.models[i].getPosition(1) > 8.0f) {
          GameWorld.models[i].setPosition(rndx, rndy, -20.0f);
        } else if (GameWorld.models[i].getPosition(1) < -8.0f) {
          GameWorld.models[i].setPosition(rndx, rndy, -20.0f);
        }
      }
    }


    // Once all 81 cells are filled, this block runs a single time. promptPending gates it and is
    // cleared here, and clearCell(), a new game or a restart sets it again so the prompt can
    // return.
    if (SudokuGenerator.blankCount == 0 && promptPending) {
      // With waitKey set, the next key goes to the completion branch of onKey. There -6 resumes
      // play and keeps solved true, and -7 starts the solve animation.
      optionsOpen = false;
      promptPending   = false;
      waitKey     = true;
      solved      = true;
      leftLabel         = 44;
      rightLabel = 43;
    }
    // Runs every frame, whatever the phase.
    updateFrameTime();
  }

  /**
   * Paint all the items to screen.
   */
  protected final void paint() {
    // While the menu is open and no completion message is waiting, the left label is forced to the
    // menu's label 36.
    if (optionsOpen && !solved && !waitKey) {
      leftLabel      = 36;
    }
    // Draw the left, right and title texts
    largeText.drawLine(leftLabel, 0, screenHeight - 12);
    largeText.drawLine(rightLabel, screenWidth - BitmapFont.lineWidth(rightLabel), screenHeight - 13);
      largeText.drawLine(titleLabel, (screenWidth >> 1) - (BitmapFont.lineWidth(titleLabel) >> 1), 5);
    //  either the number row at an editable cell, or the menu
    if (numberRowShown && !SudokuGenerator.fixedCells[row][col]) {
        paintNumberRow();
    } else if (optionsOpen) {
        paintMenu();
    }
    if (showHud)
    paintClock();
    if (waitKey) {
        paintMessage();
    } else if (animator.state == 12) {
      largeText.drawLine(63, (screenWidth >> 1) - (BitmapFont.lineWidth(63) >> 1), screenHeight - 13);
    }
  }

  protected final void render() {
    try {
      graphics3D.bindTarget(graphics);
      graphics3D.clear(background);
      // The first frame after onEnter only clears the background; the scene and cursor are drawn
      // from the second frame on.
      if (firstFrameDone) {
      scene.render();
      cursor.animate(2000);
      // Resetting animTime once it reaches 2000 restarts the cursor's animation cycle.
      if (cursor.animTime >= 2000)
      cursor.animTime = 0;
       } else {
          firstFrameDone = true;
      }
    } catch (Exception e) {
      // Any exception while drawing is printed and the frame is dropped instead of reaching the
      // caller.
      System.out.println("Object" + e);
    } finally {
      // releaseTarget always runs in finally, so an exception while drawing does not leave
      // graphics bound to graphics3D.
      graphics3D.releaseTarget();
    }
  }

  private static void refreshPuzzleCell(final int i) {
    // i is row-major; for example, i = 40 gives y = 4, x = 4. An empty value 0 is shown as frame
    // 10, and other values as their digit.
    final int y = i / 9;
    final int x = i % 9;
    if (SudokuGenerator.puzzle[y][x] == 0) {
      scene.setFrameTexture(i, 10, SudokuGenerator.cellRules[y][x]);
      return;
    }
    scene.setFrameTexture(i, SudokuGenerator.puzzle[y][x], SudokuGenerator.cellRules[y][x]);
  }

  /** Do things when the user has pushed 'Erase #' from the user menu */
  protected final void clearCell() {
    // Fixed cells are ignored. blankCount rises only if the cell held a digit, so erasing an empty
    // cell changes nothing. Setting promptPending lets the completion prompt fire again once the
    // grid is refilled.
    if (!SudokuGenerator.fixedCells[row][col]) {
      if (SudokuGenerator.puzzle[row][col] > 0) {
        SudokuGenerator.blankCount++;
      }
      SudokuGenerator.puzzle[row][col] = 0;
      scene.setFrameTexture(row*9+col, 10,SudokuGenerator.cellRules[row][col]);
      solved = false;
      promptPending = true;
      leftLabel = solved ? 54 : 57;
    }
  }

  /** Set/Change the number at current Position
   *  @param v  number to set */
  protected final void setValueAt(final int v) {
    // blankCount drops only when an empty cell gets its first digit; overwriting 3 with 7 leaves
    // it unchanged. When it reaches 0, the next update shows the completion prompt.
    if (!SudokuGenerator.fixedCells[row][col]) {
      if (SudokuGenerator.puzzle[row][col] == 0) {
        SudokuGenerator.blankCount--;
      }
      SudokuGenerator.puzzle[row][col] = v;
      scene.setFrameTexture(row*9+col, v,SudokuGenerator.cellRules[row][col]);
    }
  }

  protected final void refreshCell(int i) {
    // Shows the solution digit, whatever the player entered in that cell.
    final int y = i / 9;
    final int x = i % 9;
    scene.setFrameTexture(i, SudokuGenerator.solution[y][x],SudokuGenerator.cellRules[y][x]);
  }

  /** Draw the Pause/User menu */
  protected final void paintMenu() {
    // The full menu has five bars starting 64 px above the bottom, 13 px apart, with the selected
    // entry in the large font; for example, i = 2 sits at screenHeight - 38. The short menu starts
    // 41 px above the bottom.
    if (!solving) {
      for (int i = 0; i < 5; i++) { // Draw the main menu
        graphics.drawImage(barImage,screenWidth - 85, screenHeight - 64 + i*13, 0);
         if ( i ==  menuSelection) {
           largeText.drawLine(FULL_MENU_LABELS[i], screenWidth - 75, screenHeight - 64 + i*13);
         } else {
           smallText.drawLine(FULL_MENU_LABELS[i], screenWidth - 75,  screenHeight - 64 + i*13);
         }
      }
    } else {
      for (int i = 0; i < 3; i++) { // Draw the short menu
        graphics.drawImage(barImage,screenWidth - 85, screenHeight - 41 + i*13, 0);
        if ( i ==  menuSelection) {
          largeText.drawLine(SHORT_MENU_LABELS[i], screenWidth - 75, screenHeight - 41 + i*13);
        } else {
          smallText.drawLine(SHORT_MENU_LABELS[i], screenWidth - 75,  screenHeight - 41 + i*13);
        }
      }
    }
  }

  /**
   * Handles all user keys-clicks
   */
  @Override public final void onKey(int softkey) {
    // While input is off, only # has an effect, and only with entry locked: it selects phase 3,
    // which turns input back on.
    if (!inputEnabled) {
          if (entryLocked && softkey == Canvas.KEY_POUND) {
              phase = 3;
          }
          return;
    }
    /* Standard 'Start' screen */
    if (!waitKey) {
      if (!optionsOpen) {
        // Every key in normal mode hides the number row; only 0 shows it again.
        numberRowShown = false;
        switch (softkey) {
          case -7: // User Menu
            optionsOpen = true;
            showHud = false;
            leftLabel = 36;
            rightLabel = 57;
            menuSelection = 0;
            break;

          case -6: // Start the solve animation
            // The animation starts only after the completion prompt was dismissed with -6, which
            // leaves solved true with no blanks.
            if (solved && !waitKey && SudokuGenerator.blankCount == 0) {
              phase = 11;
              CandidateSolver.changed = false;
              showHud = false;
              solved = false;
              leftLabel = 57;
              rightLabel = 57;
              titleLabel = 53;
            }
            break;

          case -5:
            break;

          case -4: // Turn cube to the right
            // col steps by one and wraps from 8 to 0 or from 0 to 8. Each press also starts the
            // 40-degree turn of phase 9, which turns input back on when it ends.
            if (col < 8) {
              col++;
              inputEnabled = false;
            } else {
              cursorHeight     = 0.0f;
              col   = 0;
            }
            rotationDir  = -10;
            phase = 9;
            turnStep = 3;
            titleLabel = 30;
            break;

          case -3: // Turn cube to the left
            if (col > 0) {
              col--;
              cursorHeight     = 0.0f;
            }  else {
              cursorHeight     = 0.0f;
              col   = 8;
            }
            inputEnabled = false;
            rotationDir = 10;
            phase = 9;
            turnStep = 3;
            titleLabel = 30;
            break;

          case -2:// Move cursor position
            // row is clamped to 0..8 rather than wrapped; phase 10 then moves the cursor.
            if (row < 8) {
              row++;
            }
            updateCursorHeight();
            phase = 10;
            titleLabel = 30;
            break;

          case -1: // Move cursor position
            if (row > 0) {
              row--;
            }
            updateCursorHeight();
            phase = 10;
            titleLabel = 30;
            break;

          case Canvas.KEY_POUND:
            phase = 20; // resume game
            timerVisible = true;
            showHud = true;
            break;

          case Canvas.KEY_STAR: // Erase #
            if (!optionsOpen && !solving){
            clearCell();
            }
            break;

          case Canvas.KEY_NUM0: // Show the number row
            // Removes candidates at the cursor cell before the number row is shown.
            solver.removeCandidates(row, col, 0);
            numberRowShown = true;
            optionsOpen = false;
            CandidateSolver.highlight = false;
            phase = 20;
            titleLabel = 57;
            break;
          case Canvas.KEY_NUM1:
          case Canvas.KEY_NUM2:
          case Canvas.KEY_NUM3:
          case Canvas.KEY_NUM4:
          case  Canvas.KEY_NUM5:
          case Canvas.KEY_NUM6:
          case Canvas.KEY_NUM7:
          case  Canvas.KEY_NUM8:
          case  Canvas.KEY_NUM9:
            /* Enter number only when entry is not locked */
            if (!entryLocked) {
              // KEY_NUM1..KEY_NUM9 follow KEY_NUM0 consecutively, so the subtraction gives the
              // digit; for example, KEY_NUM7 - KEY_NUM0 = 7. While entry is locked, the digit is
              // dropped and title 21 is shown.
              setValueAt(softkey - Canvas.KEY_NUM0);
              titleLabel = 30;
              return;
            }
            titleLabel = 21;
            break;
          }
      } else {
        /* Do actions when options menu is open */
        handleMenuKey(softkey);
      }
    } else {
      // Solved and user pressed a key
      switch (softkey) {
        // -6 dismisses the prompt and keeps solved true; -7 starts the solve animation directly.
        // Any other key leaves the prompt up.
        case -6:
          phase = 20;
          waitKey = false;
          solved = true;
          optionsOpen = false;
          leftLabel = 54;
          rightLabel = 35;
          timerVisible =  showHud = true;
          break;
        case -7:
          inputEnabled = false;
          phase = 11;
          waitKey = optionsOpen = false;
          titleLabel = 53;
          CandidateSolver.changed = false;
          showHud = false;
          leftLabel = 57;
          rightLabel = 57;
          break;
      }
    }
  }

  /**
   * Handle keys when the option/pause/win menu is shown.
   * @param softkey  the softkey pressed
   */
  protected final void handleMenuKey(final int softkey) {
    switch (softkey) {
      case -6:
        break;
      case Canvas.KEY_NUM8:
      case -2:
          // Moving down wraps 4 to 0 in the full menu and 2 to 0 in the short menu. Moving up from
          // 0 gives -1, which wraps to 2 or 4. return skips the closing lines at the end.
          menuSelection++;
        if (menuSelection  > 4) {
            menuSelection = 0;
        } else if (menuSelection > 2 && solving) {
            menuSelection = 0;
        }
        return;
      case Canvas.KEY_NUM2:
      case -1:
          menuSelection--;
        if (menuSelection < 0 && solving) {
            menuSelection = 2;
        } else if (menuSelection < 0) {
            menuSelection = 4;
        }
        return;
      case -5:
      case Canvas.KEY_NUM5:
        // Each full-menu action returns, so the closing lines at the end run only after -6 or a
        // short-menu action.
        if (!solving) {
          switch(menuSelection) {
            /* Clear all marks and lock number entry */
            case 0:
              optionsOpen = false;
              phase = 20;
              titleLabel = 21;
              entryLocked = true;
              inputEnabled = false;
              CandidateSolver.highlight = true;
              rightLabel = 57;
              leftLabel = 57;
              timerVisible = true;
              showHud = true;
              // Pre-decrement makes y and x run 8..0, so candidates are removed from all 81 cells.
              int y = 9;
              while (--y >= 0) {
                int x = 9;
                while (--x >= 0) {
                  solver.removeCandidates(y, x, 0);
                }
              }
              solving = false;
              break;

            /* New game */
            case 1:
              // Regenerates the puzzle, then phase 7 redraws its cells and moves to phase 4. The
              // timer restarts, and the 100 ms sleep pauses the calling thread.
              symbolStyle = symbolStyle == 1 || symbolStyle == 2 ? 1 : 3;
              PuzzleCanvas.puzzleReady = false;
              generator.generatePuzzle(0);
              try { Thread.sleep(100); }  catch (Exception exc) {}
              turnStep = 36;
              phase = 7;
              currentTime = System.currentTimeMillis();
              showHud = true;
              solving  = false;
              timerVisible = true;
              optionsOpen = false;
              seconds      = minutes = 0;
              col  = row = 0;
              promptPending    = true;
              titleLabel = 30;
              rightLabel = 35;
              leftLabel     = 57;
              scene.resetTransform();
              break;

            /* Show Answer */
            case 2:
              symbolStyle = symbolStyle == 1 || symbolStyle == 2 ? 1 : 3;
              // Phase 6 paints the solution. solving switches to the short menu, and menuSelection
              // is reset to 0 so it stays inside that menu.
              phase    = 6;
              showHud = false;
              timerVisible = false;
              optionsOpen  = false;
              menuSelection = 0;
              col  = row = 0;
              titleLabel = 30;
              rightLabel = 35;
              solving  = true;
              leftLabel     = 57;
              cursor.setPosition(0.04f, 0.4f, -1.0f);
              break;

            /* Restart the puzzle */
            case 3:
              symbolStyle = symbolStyle == 1 || symbolStyle == 2 ? 1 : 3;
              seconds      = minutes    = 0;
              currentTime = System.currentTimeMillis();
              optionsOpen  = false;
              // Phase 2 empties every entry the player made and recounts the blanks.
              phase    = 2;
              timerVisible = showHud = true;
              promptPending = true;
              col  = row = 0;
              menuSelection   = 0;
              rightLabel = 35;
              titleLabel = 30;
              solved = false;
              solving = false;
              leftLabel     = 57;
              break;

            /* Exit */
            case 4:
              inputEnabled = false;
              optionsOpen   = false;
              showHud = false;
              // This exit saves the best times before releasing images; the short-menu exit
              // releases images without saving.
              resetSelection();
              Planet.bestTimes.saveUnlocked();
              releaseImages();
              break;
          }
          return;
        } else { // Short menu, shown after the answer
          switch(menuSelection) {
            /* New game */
            case 0:
              symbolStyle = symbolStyle == 1 || symbolStyle == 2 ? 1 : 3;
              PuzzleCanvas.puzzleReady = false;
              generator.generatePuzzle(0);
              try { Thread.sleep(100); }  catch (Exception exc) {}
              turnStep      = 36;
              phase      = 7;
              currentTime = System.currentTimeMillis();
              showHud = true;
              solving  = false;
              timerVisible = true;
              optionsOpen = false;
              seconds      = minutes = 0;
              col  = row = 0;
              promptPending    = true;
              titleLabel      = 57;
              scene.resetTransform();
              break;

            /* Restart the puzzle */
            case 1:
              symbolStyle = symbolStyle == 1 || symbolStyle == 2 ? 1 : 3;
              seconds      = minutes = 0;
              currentTime = System.currentTimeMillis();
              optionsOpen  = false;
              phase    = 2;
              timerVisible = true;
              showHud = true;
              col  = row = 0;
              menuSelection   = 0;
              rightLabel = 35;
              titleLabel = 30;
              solved = false;
              solving  = false;
              leftLabel      = 57;
              promptPending = true;
              break;

            /* Exit */
            case 2:
              inputEnabled = false;
              optionsOpen   = false;
              showHud = false;
              resetSelection();
              releaseImages();
              break;
          }
        }
        break;
      default:
        return;
    }
    // Runs after -6 or a short-menu action: it resets the labels, closes the menu and shows the
    // HUD.
    leftLabel = solved ? 54 : 57;
    rightLabel      = 35;
    optionsOpen = false;
    showHud = true;
  }

  /**
   * Solve animation, one cell per step.
   */
  protected final void animateCheck() {
    // Sleeps 100 ms on every call, so each cell costs two frames plus about 200 ms.
    try { Thread.sleep(100); }  catch (Exception e) {}
    int animated = 0;
    int fromTop  = 0;
    inputEnabled = false;
    // The first call usually finds turnStep at 3, so the clearing branch runs first: cell 0 is
    // cleared, turnStep becomes 0 and animatedCell becomes 1. The next call only spins and sets
    // turnStep to 20.
    if (animatedCell < 81) {
      final int cellRow    = animatedCell  / 9;
      final int cellCol    = animatedCell % 9;
      // Alternates between two steps: a spin frame (turnStep becomes 20), then a step that clears marks,
      // spins and moves on to the next cell (turnStep becomes 0). Each of the 81 cells therefore takes
      // two frames.
      if (turnStep == 0) {
        scene.rotate(-20.f, 0.f, 1.f, 0.f);
        turnStep = 20;
      } else {
          CandidateSolver.highlight = true;
        solver.removeCandidates(cellRow, cellCol, 0);
        scene.rotate(-20.f, 0.f, 1.f, 0.f);
        turnStep    = 0;
        animatedCell++;
      }
      // cellCol is computed before animatedCell advances, so the cursor moves to each new row when
      // that row's first cell is handled.
      if (cellCol == 0) {
        row = cellRow;
        updateCursorHeight();
        cursor.setMatrixElement(7, cursorHeight);
      }
    } else {
        // Both branches end in phase 5; only the animator state differs: 11 when nothing changed,
        // 12 when CandidateSolver.changed is set.
        if (!CandidateSolver.changed) {
            inputEnabled = false;
            animator.state = 11;
            phase = 5;
        } else {
            inputEnabled = false;
            animator.state = 12;
            phase = 5;
        }
    }
}

  private void updateCursorHeight() {
    // Rows 0..8 map to heights from 0.36 down to -0.37 in steps of about 0.09, with row 4 at 0.
    // Any other row leaves cursorHeight unchanged.
    switch (row) {
      case 0:
        cursorHeight = 0.36f;
        break;
      case 1:
        cursorHeight = 0.28f;
        break;
      case 2:
        cursorHeight = 0.19f;
        break;
      case 3:
        cursorHeight = 0.1f;
        break;
      case 4:
        cursorHeight  = 0.0f;
        break;
      case 5:
        cursorHeight = -0.1f;
        break;
      case 6:
        cursorHeight = -0.19f;
        break;
      case 7:
        cursorHeight = -0.28f;
        break;
      case 8:
        cursorHeight = -0.37f;
        break;
    }
  }
}
