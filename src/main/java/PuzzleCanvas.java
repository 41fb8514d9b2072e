/*
 * Runs the play screen of a 9x9 number puzzle drawn as M3G cube models. A byte state machine in
 * update runs the intro animation, grid layout, clearing, hints, the 81-cell check and the result.
 * onKey and handleMenuKey move the cursor, write or clear values in SudokuGenerator's static
 * grids, and choose the next state. render draws the cells, and paint draws labels, the menu, the
 * number row, the message box and the clock. The cell models, cursor, generator, solver and
 * animator are static and shared between instances. The constructor has to run before onEnter,
 * which sets state 0 so the next update starts an intro.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.m3g.Mesh;

public class PuzzleCanvas extends BaseScreen {

	/**
	 * First index into cells, moved by keys -1 and -2; cursorY is the second index, moved by -3
	 * and -4. Both stay in 0..8 and start at the centre cell 4,4.
	 */
	protected int cursorX = 4;
	protected int cursorY = 4;
	
	/**
	 * Collects frameDelta in tickClock and drops back to 0 each time it passes 1000.
	 */
	protected int frameMillis = 0;
	/**
	 * Indices handed to largeText.drawLine; 57 is the value every reset of this screen restores.
	 */
	protected int leftLabel = 57;
	protected int centerLabel = 57;
	protected int rightLabel = 57;
	/**
	 * Selection in the open menu: 0..5 in the main list and 0..2 in the sub list.
	 */
	protected int menuIndex = 0;
	protected boolean showHud = false;
	/**
	 * Set by the save-and-quit entry; while it is set, paint counts idleTicks toward saving and
	 * leaving.
	 */
	private boolean transitioning;
	protected boolean menuOpen = false;
	protected boolean timerVisible;
	protected boolean solved;
	protected boolean messageShown;
	protected boolean subMenu;
	protected boolean hintActive;
	protected static Model3D cursor;

	/**
	 * Advanced only by tickClock and zeroed by resetClock, reset and clear-all.
	 */
	protected static int minutes;
	protected static int seconds;
	/**
	 * Time in seconds, captured when the check starts; read by getTotalSeconds and by the
	 * best-time search in state 13.
	 */
	private static int totalSeconds;
	
	/**
	 * Indexed [cursorX][cursorY]; built once by the first constructor and reused by later
	 * instances.
	 */
	protected static Model3D[][] cells;
	/**
	 * Starting height for layoutCells, which lowers it by 1.3 per row, so callers set it again
	 * before each layout.
	 */
	private float baseY = 0.5f;
	private float baseZ = -20.0f;

	/**
	 * 1 and 3 are set for given cells, 2 and 4 for entered ones; each toggle keeps the 1/2 or 3/4
	 * pair. onEnter turns 1 into offset 16 and 3 into 32.
	 */
	protected static int symbolStyle = 1;
	private int fillIndex;
	/**
	 * paint counts up from 20, so the save runs on the tenth transition paint (30) and leaving
	 * happens from the forty-first (61).
	 */
	private byte idleTicks = 20;
	/**
	 * Lets the completion prompt fire once per filled grid; clearCell, reset and clear-all set it
	 * again.
	 */
	private boolean promptPending = false;
	private boolean foundMatch;
	private static boolean initialized;
	/**
	 * False after onEnter, so the first render only clears the background.
	 */
	private boolean rendered;
	protected static SudokuGenerator stage;
	protected static PuzzleScene animator; 
	/**
	 * Nine candidate digits, where 0 means that slot is not drawn; it holds the same array as
	 * CandidateSolver.candidates.
	 */
	protected int[] numbers;
	/**
	 * Shared step for update: 0 to 13, plus 20 for idle.
	 */
	protected static byte state;
	private int theme = 0;
	protected static CandidateSolver solver;
	private boolean musicStarted;
	/**
	 * Added to a candidate digit to pick its glyph in smallText.
	 */
	protected static int numberOffset;
	/**
	 * While false, onKey ignores every key except # during a hint.
	 */
	protected static boolean inputEnabled;
	/**
	 * Set by key 0 and cleared by highlightCell; while set on a non-fixed cell, paint shows the
	 * number row instead of the menu.
	 */
	protected static boolean placing;
	protected static boolean lockedMode;
	protected static boolean timedMode;
	protected static boolean puzzleReady;
	
	public PuzzleCanvas(){
		// currentTime is zeroed by the same cursorIndex value that onEnter uses to generate a
		// fresh puzzle.
		currentTime = System.currentTimeMillis();
		if (MenuScreen.cursorIndex == 1)
			resetClock();
		// Every flag that gates input or entry starts off, and totalSeconds starts at 0, so no
		// earlier round's time carries over.
		numberOffset = 16;
		inputEnabled = false;
		placing = false;
		lockedMode = false;
		timedMode = false;
		totalSeconds = 0;

		// The 81 cell models and the cursor are static and built once; later instances only push
		// every cell back to x=4 instead of reloading the models.
		if(!initialized){
			
			cells = new Model3D[9][9];
			cursor = new Model3D("/Pointer.m3g", 0);
			Model3D[][] arr = cells;
			// Each cell takes its rule's texture (a continued save may hold rule 9); before any
			// puzzle exists the rules are 0, and those cells take the first.
			for (int i = 0; i <= 8; i++) {                           
				// The try covers one row; a Throwable there is printed and the loop goes on with
				// the next row.
				try{
					// Columns load from 8 down to 0. Texture slot 10 is the one used for an empty
					// cell throughout this screen.
					arr[i][8] = new Model3D("/box.m3g", 0);
					arr[i][8].setTexture(10, Math.max(SudokuGenerator.cellRules[i][8], 1));
					arr[i][7] = new Model3D("/box.m3g", 0);
					arr[i][7].setTexture(10, Math.max(SudokuGenerator.cellRules[i][7], 1));
					arr[i][6] = new Model3D("/box.m3g", 0);
					arr[i][6].setTexture(10, Math.max(SudokuGenerator.cellRules[i][6], 1));
					arr[i][5] = new Model3D("/box.m3g", 0);
					arr[i][5].setTexture(10, Math.max(SudokuGenerator.cellRules[i][5], 1));
					arr[i][4] = new Model3D("/box.m3g", 0);
					arr[i][4].setTexture(10, Math.max(SudokuGenerator.cellRules[i][4], 1));
					arr[i][3] = new Model3D("/box.m3g", 0);
					arr[i][3].setTexture(10, Math.max(SudokuGenerator.cellRules[i][3], 1));
					arr[i][2] = new Model3D("/box.m3g", 0);
					arr[i][2].setTexture(10, Math.max(SudokuGenerator.cellRules[i][2], 1));
					arr[i][1] = new Model3D("/box.m3g", 0);
					arr[i][1].setTexture(10, Math.max(SudokuGenerator.cellRules[i][1], 1));
					arr[i][0] = new Model3D("/box.m3g", 0);
					arr[i][0].setTexture(10, Math.max(SudokuGenerator.cellRules[i][0], 1));
				}catch(Throwable ex){
					System.out.println("ex...."+ex);
				}
			}
			initialized = true;
		
		}else{
			for (int i = 0; i < 9; i++)
				for (int j = 0; j < 9; j++)
					cells[i][j].setPosition(4, 0, 0);
		}
		// A new generator, candidate solver and animator are made on every construction, even when
		// the cell models are reused, so the animator hands its results to this screen.
		animator= new PuzzleScene(this);
		stage = new SudokuGenerator();
		solver = new CandidateSolver(this);
	}
		
	protected void onEnter() {

		// The cursor is shown at half size; update later moves it onto the grid.
		cursor.setScale(0.5f, 0.5f, 0.5f);
		cursor.setPosition(0, 0, 20);
		theme = MenuScreen.themeIndex;
		// Cells sit between z -13 and -20 and the background models between -25 and -42, all
		// inside the 0.1 to 50 depth range.
		CameraHelper.setPerspective(56.0f, 0.1f, 50.0f);
		camera.resetMatrix();
		CameraHelper.setTranslation(0.0f, 0.0f, 0.0f);
		CameraHelper.applyCamera();
		GameWorld.appearances.loadForStage();
		musicStarted = false;

		// A fresh puzzle for the current theme and a recentred cursor; for other cursorIndex
		// values the grids already in SudokuGenerator stay.
		if (MenuScreen.cursorIndex == 1) {
			stage.generatePuzzle(theme);
			if (AlarmClockScreen.selectedIndex!=1)
				resetClock();
			cursorX = 4;
			cursorY = 4;
		}

		// Array assignment shares the reference, so paintNumberRow sees the solver's later changes
		// without copying.
		numbers = CandidateSolver.candidates;
		
		// Background models are placed behind the grid; a negative scale mirrors a model on that
		// axis.
		GameWorld.models[0].setPosition(-0.10f, 0.10f, -30.0f);
		GameWorld.models[1].setPosition(2.0f, 4.0f, -30.0f);
		GameWorld.models[2].setPosition(-3.0f, -2.0f, -30.0f);
		GameWorld.models[3].setPosition(-0.10f, 3.0f, -30.0f);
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
		
		// A z scale of 0 flattens these five models.
		GameWorld.models[42].setScale(0.2f, 0.2f, 0);
		GameWorld.models[43].setScale(0.3f, 0.3f, 0);
		GameWorld.models[44].setScale(0.4f, 0.4f, 0);
		GameWorld.models[45].setScale(0.1f, 0.1f, 0);
		GameWorld.models[46].setScale(0.4f, 0.4f, 0);
		
		
		// The next update runs case 0; animator state 1 is replaced there by a random intro.
		state = 0;
		animator.state = 1;

		// For symbolStyle 2 or 4, numberOffset keeps the value it already had.
		if (symbolStyle == 1)
			numberOffset = 16;
		else if (symbolStyle == 3)
			numberOffset = 32;
			
		// Every cell gets back full opacity and unit scale before the new round.
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				((Mesh) cells[i][j].root).setAlphaFactor(1.0f);
				cells[i][j].resetScale(1.0f);
			}
		}

		leftLabel = 57;
		rightLabel = 57;
		centerLabel = 57;
		camera.resetMatrix();
		transitioning = false;
		subMenu = false;
		idleTicks = 20;
		rendered = false;
	}

	protected void resetClock() {
		minutes = 0;
		seconds = 0;
	}

	
	protected void update() {
		// Runs once per frame. Most cases do their work once and hand over to 20 (idle); 1, 7, 8,
		// 10 and 11 run each frame until something else changes state.
		switch (state) {
			case 0:  
				// nextInt(5)+1 picks one of the intro states 1 to 5.
				animator.state = GameWorld.random.nextInt(5)+1;
				animator.enterState(); 
				baseY = animator.restHeight; 
				baseZ = animator.height;
				// layoutCells runs while state is still 0, so it does not start the music.
				layoutCells();
				// refreshCells ends by setting state 7, but the next line replaces that with 1.
				refreshCells();
				state = 1;
				inputEnabled = false;
				break;

			case 1:
				animator.update();
				break;

			case 2: 
				// Clears every non-fixed cell to 0 and counts them. At most 81 blanks, which fits
				// in a byte.
				byte blanks = 0;
				for (int r = 9; r-- > 0; ) {
					for (int c = 9; c-- > 0; ) {
						if (!SudokuGenerator.fixedCells[r][c]) {
							++blanks;
							SudokuGenerator.puzzle[r][c] = 0;
							((Mesh) cells[r][c].root).setAlphaFactor(1.0f);
							cells[r][c].setTexture(10, SudokuGenerator.cellRules[r][c]);
						}
					}
				}

				SudokuGenerator.blankCount = blanks;
				cursor.setPosition(0.5f, -0.5f, -14);
				// Moves to the entered-symbol pair: 1 or 2 become 2, 3 or 4 become 4.
				symbolStyle = (symbolStyle == 1 || symbolStyle == 2) ? 2 : 4;
				state = 20; 
				// theme 0..4 gives label 30..34.
				centerLabel = 30+theme;
				break;

			case 3: 
				// Final layout: rows run from y 5.2 down to 5.2 - 8*1.3 = -5.2, and columns from x
				// -5.2 to 5.2, so the grid is centred at z -15.
				baseY = 5.2f;
				baseZ = -15.0f;
				layoutCells();
				cursor.setPosition(0.5f, -0.5f, -13);
				currentTime = System.currentTimeMillis();
				// The completion prompt is armed from here on.
				promptPending = true;
				showHud = true;
				timerVisible = true;
				rightLabel = 57;
				leftLabel = 35;
				centerLabel = 30+theme;
				symbolStyle = (symbolStyle == 1 || symbolStyle == 2) ? 2 : 4;
				state = 20;
				// On screens narrower than 200 pixels the camera moves to z -1.
				if(screenWidth<200){
					CameraHelper.setTranslation(0.0f, 0.0f, -1.0f);
					CameraHelper.applyCamera();
				}
				break;

			// Leaves hint mode, entered through the # key; opacity comes back and input is turned
			// on.
			case 4: 
				for (int i = 0; i < 9; i++)
					for (int j = 0; j < 9; j++)
						((Mesh) cells[i][j].root).setAlphaFactor(1.0f);
				
				state = 20;
				inputEnabled = true;
				centerLabel = 30+theme;
				hintActive = false;
				rightLabel = (solved) ? 54 : 57;
				leftLabel = 35;
				break;

			// Runs after the check pass. With blanks left it goes to 7; a full grid goes to 8 when
			// CandidateSolver.changed is set and to 11 when it is not.
			case 5: 
				animator.enterState();
				int next = 7;
				if (SudokuGenerator.blankCount == 0)
					next = CandidateSolver.changed ? 8 : 11;
				cursor.setPosition(0.5f, -0.5f, 13);
				state = (byte) next;
				messageShown = false;
				solved = false;
	
				// The first finish of a theme whose unlocked entry is 0 deletes that theme's save,
				// marks it 1, stores the flags and resets the menu selection to 1.
				if (BestTimeStore.unlocked[theme] == 0) {
					Planet.bestTimes.deleteSave(theme);
					BestTimeStore.unlocked[theme] = 1;
					Planet.bestTimes.saveUnlocked();
					((MenuScreen)GameView.screens[0]).resetSelection(1);
				}

				// A broken rule (state 8) is named here, so a timed round's own use of state 8 keeps
				// its time-up label.
				centerLabel = (next == 8) ? 63 : 57;
				break;

			case 6:
				// Hint pass: removeCandidates over all 81 cells, with CandidateSolver.highlight
				// set by the menu entry.
				for (int r = 9; --r >= 0; ) 
					for (int c = 9; --c >= 0; ) 
						solver.removeCandidates(r, c, theme);
				
				state = 20;
				timerVisible = true;
				showHud = true;
				break;

			case 7: 
				animator.pulseRings();
				break;

			case 8:
				animator.jitterCubes();
				break;

			case 9: // cursor move animation: raise the selected cell and its neighbours
				// onKey has already pushed the old cell and its neighbours back to z -15. This
				// lifts the new cell by 1.5 (to -13.5) and its neighbours by 1.0 (to -14).
				int row = cursorX;
				int col = cursorY;
				cells[row][col].setPosition(cells[row][col].getPosition(0), cells[row][col].getPosition(1), cells[row][col].getPosition(2) + 1.5f);
				cursor.setPosition(cells[row][col].getPosition(0) + 0.5f, cells[row][col].getPosition(1) - 0.5f, cells[row][col].getPosition(2) + 1.5f);
				if(col<8)
					cells[row][col+1].setPosition(cells[row][col+1].getPosition(0), cells[row][col+1].getPosition(1), cells[row][col+1].getPosition(2) + 1.0f);
				// With col in 0..8, col%9!=0 is the same as col>0, which keeps col-1 in range.
				if(col%9!=0)
					cells[row][col-1].setPosition(cells[row][col-1].getPosition(0), cells[row][col-1].getPosition(1), cells[row][col-1].getPosition(2) + 1.0f);
				if(row<8)
					cells[row+1][col].setPosition(cells[row+1][col].getPosition(0), cells[row+1][col].getPosition(1), cells[row+1][col].getPosition(2) + 1.0f);
				if(row%9!=0)
					cells[row-1][col].setPosition(cells[row-1][col].getPosition(0), cells[row-1][col].getPosition(1), cells[row-1][col].getPosition(2) + 1.0f);
				state = 20;
				break;

			case 10: 
				// animateCheck moves one cell per frame until it sets state 5.
				animateCheck();
				inputEnabled = false;
				break;

			case 11:
				animator.animateSpiral();
				break;

			case 12: 
				centerLabel = 57;
				state = 13;
				inputEnabled = false;
				break;

			case 13: 
				// each theme has three best-time slots
				int first = MenuScreen.themeIndex*3;
				for (int t = first; t < first + 3; t++) {
					foundMatch = Planet.bestTimes.isFasterThan(totalSeconds, t);
					if (foundMatch) break;
				}

				// A faster time goes to screen 3; otherwise the menu screen is entered again and
				// shown.
				if (foundMatch) {
					GameView.screenIndex = 3;
				} else {
					GameView.screenIndex = 0;
					GameView.screens[0].onEnter();
				}
				break;

			case 20:
				break;
		}

		// Runs once per completion: promptPending is cleared here and only set again by clearCell,
		// a reset or restart.
		if (SudokuGenerator.blankCount == 0 && promptPending) {
			// The prompt labels and message box replace the normal labels.
			rightLabel = 44;
			leftLabel = 43;
			promptPending = false;
			showMessage();
			menuOpen = false;
		}

		updateFrameTime();
	}

	
	/**
	 * Draws into graphics through graphics3D; the finally block releases the target even when
	 * drawing throws.
	 */
	protected void render() {
		try {
			graphics3D.bindTarget(graphics);
			graphics3D.clear(background);
			
			if(rendered){
				// The cursor animation loops over 2000 time units, and animTime wraps to 0 at the
				// end.
				cursor.animate(2000);
				if (cursor.animTime >= 2000) cursor.animTime = 0;
				
				// Cells draw from row 8 to 0 and column 8 to 0.
				for (int i = 8; i >= 0; i--) {                           
					cells[i][8].render();
					cells[i][7].render();
					cells[i][6].render();
					cells[i][5].render();
					cells[i][4].render();
					cells[i][3].render();
					cells[i][2].render();
					cells[i][1].render();
					cells[i][0].render();
				}
			}else{
				rendered=true;
			}
		} catch (Exception ex) {
			System.out.println("Object"+ex);
		} finally {
			graphics3D.releaseTarget();
		}
	}

	protected void paint() {

		// While the menu is open with no result, message or transition, the right label is forced
		// to 36.
		if (menuOpen && !solved && !messageShown & !transitioning)
			rightLabel = 36;

		// rightLabel is drawn at the left edge, leftLabel is right-aligned by its width, and
		// centerLabel is centred 5 pixels from the top.
		largeText.drawLine(rightLabel, 0, screenHeight-12);
		largeText.drawLine(leftLabel, screenWidth-BitmapFont.lineWidth(leftLabel), screenHeight-13);
		largeText.drawLine(centerLabel, (screenWidth>>1)-(BitmapFont.lineWidth(centerLabel)>>1), 5);
	
		// The number row takes priority over the menu, and it only shows when the cursor cell is
		// not fixed.
		if ((placing) && (!SudokuGenerator.fixedCells[cursorX][cursorY])) {
			centerLabel = 57;
			paintNumberRow();
		} else if (menuOpen) {
			paintMenu();
		} else if (transitioning) {

			graphics.setClip(0, 0, screenWidth, screenHeight);
			try {
				// Each transition paint sleeps 10 ms before counting.
				Thread.sleep(10);
			} catch (Exception e) {
			}

			idleTicks++;

			if (idleTicks == 30) 
				Planet.bestTimes.saveGame(theme);

			// From here the screen resets its state and cursor, enters the menu screen and
			// restarts the background music.
			if (idleTicks > 60) {
				releaseImages();
				resetSelection();
				GameWorld.soundManager.play("/Sounds/7S_BG.mid", -1);
			}
		}

		if (messageShown)
			paintMessage();
		
		// Show timer and remaining blanks
		if (showHud)
			paintClock();
	}

	protected void showMessage() {
		messageShown = true;
	}

	/**
	 * Column c goes to x = -5.2 + 1.3*c, and every cell of a row shares one y. Example: after a
	 * call starting at baseY 5.2, baseY ends at 5.2 - 9*1.3 = -6.5.
	 */
	private final void layoutCells() {
		Model3D[][] c = cells;
		for (int i = 0; i <= 8; i++) {
			c[i][0].setPosition(-5.2f, baseY, baseZ);
			c[i][1].setPosition(-3.9f, baseY, baseZ);
			c[i][2].setPosition(-2.6f, baseY, baseZ);
			c[i][3].setPosition(-1.3f, baseY, baseZ);
			c[i][4].setPosition(0.0f, baseY, baseZ);
			c[i][5].setPosition(1.3f, baseY, baseZ);
			c[i][6].setPosition(2.6f, baseY, baseZ);
			c[i][7].setPosition(3.9f, baseY, baseZ);
			c[i][8].setPosition(5.2f, baseY, baseZ);
			baseY -= 1.3f;
		}

		inputEnabled = true;

		// Music starts at most once per onEnter, and only when state is not 0. A theme outside
		// 0..4 plays nothing but still marks music as started.
		if ((state != 0) && (!musicStarted)) {
			switch (theme) {
				case 0: GameWorld.soundManager.play("/Sounds/Classic.mid", -1); break;
				case 1: GameWorld.soundManager.play("/Sounds/Jigsaw.mid", -1); break;
				case 2: GameWorld.soundManager.play("/Sounds/Diagonal.mid", -1); break;
				case 3: GameWorld.soundManager.play("/Sounds/EvenOdd.mid", -1); break;
				case 4: GameWorld.soundManager.play("/Sounds/147.mid", -1); break;
			}
			musicStarted = true;
		}
	}

	/**
	 * Empty cells show texture slot 10 with their rule. Filled cells show their value 1..9 as the
	 * texture index.
	 */
	static void refreshCells() {
		for (int r = 9; r-- > 0; ) {
			for (int c = 9; c-- > 0; )	{
				int texIndex = 0;
				if (SudokuGenerator.puzzle[r][c] == 0) {
					cells[r][c].setTexture(10, SudokuGenerator.cellRules[r][c]);
					continue;
				}

				if (SudokuGenerator.puzzle[r][c] != 0) {
					if (SudokuGenerator.fixedCells[r][c]) {
						// This assignment runs once per filled cell, so after the loop symbolStyle
						// reflects only the last filled cell visited, which is cell 0,0 when it is
						// filled.
						symbolStyle = (symbolStyle == 1 || symbolStyle == 2) ? 1 : 3;
						texIndex = SudokuGenerator.puzzle[r][c];
						cells[r][c].setTexture(texIndex, SudokuGenerator.cellRules[r][c]);
					} else if (!SudokuGenerator.fixedCells[r][c]) {
						symbolStyle = (symbolStyle == 1 || symbolStyle == 2) ? 2 : 4;
						texIndex = SudokuGenerator.puzzle[r][c];
						cells[r][c].setTexture(texIndex, SudokuGenerator.cellRules[r][c]);
					}
				}
			}
		}

		// Callers that want another step must set state after this call, as case 0 does.
		state = 7;
	}

	/**
	 * Only a non-fixed cell changes. blankCount goes up only if the cell held a value, so clearing
	 * an empty cell leaves the count as it is.
	 */
	protected void clearCell() {
		if (!SudokuGenerator.fixedCells[cursorX][cursorY]) {
			
			if (SudokuGenerator.puzzle[cursorX][cursorY] > 0)
				SudokuGenerator.blankCount++;

			SudokuGenerator.puzzle[cursorX][cursorY] = 0;
			cells[cursorX][cursorY].setTexture(10, SudokuGenerator.cellRules[cursorX][cursorY]);
			solved = false;
			// Arms the completion prompt again, so refilling the grid shows the message once more.
			promptPending = true;
			rightLabel = solved?54:57;
		}
	}

	/**
	 * blankCount drops only when the cell was empty. Example: with 5 blanks, entering 3 in an
	 * empty cell leaves 4, and then replacing that 3 with 7 keeps 4.
	 */
	protected void setCellValue(int num) {
		
		if(!SudokuGenerator.fixedCells[cursorX][cursorY]){
			if (SudokuGenerator.puzzle[cursorX][cursorY] == 0)
				SudokuGenerator.blankCount--;
	
			SudokuGenerator.puzzle[cursorX][cursorY] = num;
			cells[cursorX][cursorY].setTexture(num, SudokuGenerator.cellRules[cursorX][cursorY]);
			// Entered values stay editable; only the generator's given cells are fixed.
			SudokuGenerator.fixedCells[cursorX][cursorY] = false;
		}
	}

	/**
	 * Puts the cell and its four neighbours back at z -15, which undoes the lift from update case
	 * 9. It also closes the number row by clearing placing.
	 */
	private static void highlightCell(int col, int row) {
		placing = false;
		cells[col][row].setPosition(cells[col][row].getPosition(0), cells[col][row].getPosition(1), -15.0f);
		cursor.setPosition(cells[col][row].getPosition(0) + 0.5f, cells[col][row].getPosition(1) - 0.5f, -14);
		if(row<8)
			cells[col][row+1].setPosition(cells[col][row+1].getPosition(0), cells[col][row+1].getPosition(1), -15.0f);
		if(col<8)
			cells[col+1][row].setPosition(cells[col+1][row].getPosition(0), cells[col+1][row].getPosition(1), -15.0f);
		// row%9!=0 and col%9!=0 are the same as row>0 and col>0 for indices 0..8, which keeps
		// row-1 and col-1 in range.
		if(row%9!=0)
			cells[col][row-1].setPosition(cells[col][row-1].getPosition(0), cells[col][row-1].getPosition(1), -15.0f);
		if(col%9!=0)
			cells[col-1][row].setPosition(cells[col-1][row].getPosition(0), cells[col-1][row].getPosition(1), -15.0f);
	}

	/**
	 * index runs over 0..80 in row order; for example, 40 gives cells[4][4], which then shows its
	 * solution value.
	 */
	protected void refreshCell(int index) {
		int col = index / 9;
		int row = index % 9;
		cells[col][row].setTexture(SudokuGenerator.solution[col][row], SudokuGenerator.cellRules[col][row]);
	
	}

	protected void paintMenu() {
		if (!subMenu) {
			// Six bars 13 pixels apart start 80 pixels above the bottom and show labels 37..42;
			// the selected one uses the large font.
			for (int i = 0; i < 6; i++) {
				graphics.drawImage(barImage, screenWidth - 85, screenHeight - 80 + i * 13, 0);
				if (i == menuIndex) {
					largeText.drawLine(i+37, screenWidth - 80, screenHeight - 80 + i * 13);
				} else
					smallText.drawLine(i+37, screenWidth - 80, screenHeight - 80 + i * 13);
			}
		} else {
			// The sub list shows labels 38, 40 and 42. On select, handleMenuKey maps sub index i
			// to 2i+1, which gives 1 (reset), 3 (clear all) and 5 (quit).
			for (int i = 0; i < 3; i++) {
				graphics.drawImage(barImage, screenWidth - 85, screenHeight - 41 + i * 13, 0);
				if (i == menuIndex) {
					largeText.drawLine((38+(i<<1)), screenWidth - 80, screenHeight - 41 + i * 13);
				} else
					smallText.drawLine((38+(i<<1)), screenWidth - 80, screenHeight - 41 + i * 13);
			}
		}
	}
	
	// Draw Timer
	protected final void paintClock() {
		// tickClock runs only through this call, so the clock advances only while showHud is set,
		// even when timerVisible is false.
		tickClock();
		if (timerVisible) {
			graphics.setClip(0, 0, screenWidth, screenHeight);
			largeText.drawTime(minutes, seconds, screenWidth>>1, screenHeight-15);
			// blankCount is right-aligned 34 pixels right of centre, beside the time.
			largeText.drawNumberRight(SudokuGenerator.blankCount, (screenWidth>>1)+34, screenHeight-15);
		}
	}

	protected void tickClock() {
		frameMillis += frameDelta;

		// Any time past 1000 ms is dropped. For example, 300 ms frames reach 1200 before a second
		// is counted and frameMillis goes back to 0.
		if (frameMillis > 1000) {
			frameMillis = 0;
			seconds++;
		}

		if (seconds >= 60) {
			minutes++;
			seconds = 0;
		}
	}

	protected static void resetSelection() {
		// onEnter runs before screenIndex switches, so the menu is ready when it is shown.
		GameView.screens[0].onEnter();
		GameView.screenIndex = 0;
	}

	protected void onKey(int keyCode) {
		// With input off, only # works, and only during a hint; it sets state 4 to end the hint.
		if (!inputEnabled) {
			if (hintActive) {
				switch (keyCode) {
					case Canvas.KEY_POUND:
						state = 4;
						CandidateSolver.highlight = false;
						rightLabel = (solved) ? 54 : 57;
						return;
				}
			}
			return;
		}

		// Keys go to one of three places: the grid while no message or menu is up, the menu while
		// it is open, and the completion message while it is shown.
		if (!messageShown) {
			if (!menuOpen) {

				switch (keyCode) {

					// Key 0 runs removeCandidates on the cursor cell and opens the number row.
					case Canvas.KEY_NUM0:
						if (!subMenu) {
							solver.removeCandidates(cursorX, cursorY, theme);
							placing = true;
							menuOpen = false;
						}
						break;

					case Canvas.KEY_NUM1:
					case Canvas.KEY_NUM2:
					case Canvas.KEY_NUM3:
					case Canvas.KEY_NUM4:
					case Canvas.KEY_NUM5:
					case Canvas.KEY_NUM6:
					case Canvas.KEY_NUM7:
					case Canvas.KEY_NUM8:
					case Canvas.KEY_NUM9:
						if (!subMenu)
							setCellValue(keyCode - Canvas.KEY_NUM0);
						highlightCell(cursorX, cursorY);
						centerLabel = 30+theme;
						break;

					case -6: 
						// The check starts only when the grid is full and solved was set by
						// dismissing the completion message with -6.
						if (solved && !messageShown && SudokuGenerator.blankCount == 0) {
							state = 10;
							fillIndex = 0;
							CandidateSolver.changed = false;
							// The time is captured here, before the check animation runs.
							totalSeconds = minutes * 60 + seconds;
							showHud = false;
							solved = false;
							rightLabel = 57;
							leftLabel = 57;
							centerLabel = 53;
						}
						break;

					case -7: 
						rightLabel = 36;
						leftLabel = 57;
						menuOpen = true;
						showHud = false;
						menuIndex = 0;
						highlightCell(cursorX, cursorY);
						break;

					// The camera pans left by 0.2 at column 0 and comes back at column 4. The left
					// key writes z 0, while the right key keeps the current z through
					// getMatrixElement(2).
					case -3: // left
						highlightCell(cursorX, cursorY);
						if(cursorY > 0)
							cursorY--;
						
						if(cursorY==0){	
							CameraHelper.setTranslation(-0.2f, 0, 0);
							CameraHelper.applyCamera();
						}
						else if(cursorY==4){
							CameraHelper.setTranslation(0, 0, 0);
							CameraHelper.applyCamera();
						}
						// Every cursor move goes through state 9, which lifts the new cell on the
						// next update.
						state = 9;
						centerLabel = 30+theme;
						break;

					case -4: 
						highlightCell(cursorX, cursorY);
						if(cursorY < 8)
							cursorY++;
						
						if(cursorY==8){
							CameraHelper.setTranslation(0.2f, 0, CameraHelper.getMatrixElement(2));
							CameraHelper.applyCamera();
						}
						else if(cursorY==4){
							CameraHelper.setTranslation(0, 0, CameraHelper.getMatrixElement(2));
							CameraHelper.applyCamera();
						}
						state = 9;
						centerLabel = 30+theme;
						break;

					case -1: 
						highlightCell(cursorX, cursorY);
						if(cursorX > 0)
							cursorX--;
						state = 9;
						centerLabel = 30+theme;
						break;
					
					case -2: 
						highlightCell(cursorX, cursorY);
						if(cursorX < 8)
							cursorX++;
						state = 9;
						centerLabel = 30+theme;
						break;

					case Canvas.KEY_STAR: // clear the cell
						if(!menuOpen && !subMenu)
							clearCell();
						centerLabel = 30+theme;
						break;

					default:
						break;
				}
			} else {
				handleMenuKey(keyCode);
			}

		} else {

			switch (keyCode) {

				// In the message, -7 starts the check at once, with the same steps as the grid's
				// -6 path but without the solved condition.
				case -7:
					inputEnabled = false;
					state = 10;
					fillIndex = 0;
					messageShown = false;
					menuOpen = false;
					centerLabel = 53;
					CandidateSolver.changed = false;
					totalSeconds = minutes * 60 + seconds;
					showHud = false;
					rightLabel = 57;
					leftLabel = 57;
					break;
					
				// -6 dismisses the message and sets solved, so a later -6 on the grid starts the
				// check.
				case -6:
					state = 20;
					messageShown = false;
					solved = true;
					menuOpen = false;
					rightLabel = 54;
					leftLabel = 35;
					break;
			}
		}
	}

	protected void handleMenuKey(int key) {

		switch (key) {

			// Closes the menu and brings back the HUD without choosing an entry.
			case -6: 
				rightLabel = solved ? 54 : 57;
				leftLabel = 35;
				menuOpen = false;
				showHud = true;
				break;

			case -1:
			case Canvas.KEY_NUM2: // up
				menuIndex--;
				// Up wraps to the last entry: index 2 in the sub list and 5 in the main list.
				if (menuIndex < 0 && subMenu) {
					menuIndex = 2;
					return;
				}
				if (menuIndex < 0) {
					menuIndex = 5;
					return;
				}
				break;

			case Canvas.KEY_NUM8: // down
			case -2:
				menuIndex++;
				// Down wraps to 0 past the end of the list in use.
				if (menuIndex > 5) {
					menuIndex = 0;
					return;
				}
				if (menuIndex > 2 && subMenu) {
					menuIndex = 0;
					return;
				}
				break;

			case -5: // 5: select
			case -7:
			case Canvas.KEY_NUM5:
				// Sub-list indices 0, 1 and 2 become entries 1, 3 and 5.
				if (subMenu)
					menuIndex = ((menuIndex << 1) + 1);
				switch (menuIndex) {
					// Hint: state 6 marks candidates on the next frame, and input stays off until
					// # is pressed.
					case 0:
						menuOpen = false;
						state = 6;
						centerLabel = 21;
						hintActive = true;
						CandidateSolver.highlight = true;
						inputEnabled = false;
						rightLabel = 57;
						leftLabel = 57;
						break;
						
					// A new puzzle for the theme, a random-free intro (animator state 6) and a
					// zeroed clock; refreshCells already sets state 7.
					case 1: // Reset
						symbolStyle = (symbolStyle == 1 || symbolStyle == 2) ? 1 : 3;
						inputEnabled = false;
						stage.generatePuzzle(MenuScreen.themeIndex);
						animator.state = 6;
						animator.enterState();
						refreshCells();
						state = 7;
						showHud = false;
						timerVisible = false;
						inputEnabled = false;
						seconds = 0;
						minutes = 0;
						cursor.setPosition(0, 0, 0);
						cursorX = 4;
						cursorY = 4;
						promptPending = true;
						subMenu = false;
						solved = false;
						rightLabel = solved ? 54 : 57;
						centerLabel = 57;
						leftLabel = 57;
						if (MenuScreen.cursorIndex == 0 && BestTimeStore.unlocked[theme] == 0) {
							Planet.bestTimes.deleteSave(theme);
							BestTimeStore.unlocked[theme] = 1;
							Planet.bestTimes.saveUnlocked();
							((MenuScreen)GameView.screens[0]).resetSelection(1);
						}
						break;
						
					// Opens the sub list, which the next menu open will show, and runs animator
					// state 10 through update state 1.
					case 2: // more
						if (!subMenu) {
							subMenu = true;
							symbolStyle = (symbolStyle == 1 || symbolStyle == 2) ? 1 : 3;
							inputEnabled = false;
							animator.state = 10;
							animator.enterState();
							state = 1;
							timerVisible = false;
							showHud = false;
							cursorX = 4;
							cursorY = 4;
						}
						centerLabel = 39;
						rightLabel = 57;
						break;
						
					// State 2 clears the entries on the next update.
					case 3: // clear all entries and restart the timer
						symbolStyle = (symbolStyle == 1 || symbolStyle == 2) ? 1 : 3;
						state = 2;
						seconds = 0;
						minutes = 0;
						currentTime = System.currentTimeMillis();
						timerVisible = true;
						cursorX = 4;
						cursorY = 4;
						showHud = true;
						menuOpen = false;
						messageShown = false;
						solved = false;
						promptPending = true;
						rightLabel = solved ? 54 : 57;
						leftLabel = 35;
						centerLabel = 40;
						subMenu = false;
						break;
						
					// paint then counts idleTicks: it saves at 30 and leaves the screen from 61.
					case 4: // save and quit
						inputEnabled = false;
						transitioning = true;
						showHud = false;
						centerLabel = 45;
						rightLabel = solved ? 54 : 57;
						leftLabel = 57;
						MusicPlayer.stop();
						break;
						
					// Leaves without saving and restarts the background music.
					case 5: // quit to menu
						inputEnabled = false;
						showHud = false;
						resetSelection();
						releaseImages();
						subMenu = false;
						rightLabel = solved ? 54 : 57;
						MusicPlayer.stop();
						GameWorld.soundManager.play("/Sounds/7S_BG.mid", -1);
						break;
				}
				// Every selection closes the menu and resets the index.
				menuOpen = false;
				menuIndex = 0;
				break;
		}
	}

	// Steps the cursor over all 81 cells, then shows the result
	void animateCheck() {
		try {
			// 50 ms per step, so the 81-cell pass takes at least 81*50 = 4050 ms.
			Thread.sleep(50);
		} catch (Exception e) {
		}
		int r = 0;
		int c = 0;

		// fillIndex 0..80 gives the row and column; for example, 10 gives row 1, column 1. Each
		// step moves the cursor there and runs removeCandidates on that cell.
		if (fillIndex < 81) {
			r = fillIndex / 9;
			c = fillIndex % 9;
			cursor.setPosition(cells[r][c].getPosition(0), cells[r][c].getPosition(1) - 0.5f, -13);
			fillIndex++;
			CandidateSolver.highlight = true;
			solver.removeCandidates(r, c, theme);
			return;
		} else {
			// After the last cell, the animator gets state 9 when the solver reported no change
			// and 8 when it did. Update state 5 then starts it.
			if (!CandidateSolver.changed) {
				inputEnabled = false;
				animator.state = 9;
				state = 5;
			} else {
				inputEnabled = false;
				animator.state = 8;
				state = 5;
			}
			fillIndex = 0;
		}
	}

	protected final void paintMessage() {
		graphics.setColor(0x589665);
		graphics.fillRoundRect(5, (screenHeight>>1) - 18, screenWidth - 5, 36, 20, 20);
		graphics.setColor(0xD29260);
		graphics.drawRoundRect(5, (screenHeight>>1) - 18, screenWidth - 5, 36, 20, 20);
		smallText.drawWrapped(52, 12, (screenHeight>>1) - 16);
		// Shows the time again, since the message comes up after the HUD was hidden.
		timerVisible = true;
	}

	protected final void releaseImages() {
		// Puts the screen back at state 0, with solved cleared and the cursor centred.
		state = 0;
		solved = false;
		cursorY = 4;
		cursorX = 4;
	}
	
	static int getTotalSeconds() {
		// The value captured when the last check started.
		return totalSeconds;
	}

	
	/*
	 * Draw TopRow number
	 */
	public final void paintNumberRow() {

		graphics.setColor(0x589665);
		// A band at screenHeight/32, screenHeight/16 high; narrower screens get a wider band.
		if(screenWidth>200)
			graphics.fillRect(2, screenHeight >> 5, screenWidth-5, screenHeight >> 4);
		else
			graphics.fillRect(2, screenHeight >> 5, screenWidth-3, screenHeight >> 4);
		
		for (int i = 0; i < 9; i++) {
			graphics.setColor(0xFF33FF);
			// Every outline starts at x 2 and grows by screenWidth/9, so their right edges mark
			// the slot borders. For example, width 240 gives 26-pixel slots.
			graphics.drawRect(2, screenHeight >> 5, (screenWidth) /9 * (i + 1), screenHeight >> 4);
			// A 0 candidate still gets its outline but no glyph.
			if (numbers[i] == 0)
				continue;
			
			if(screenWidth>200)
				smallText.drawGlyph(numbers[i] + numberOffset, 11 + (screenWidth) / 9 * i, (screenHeight >> 5) + 1);
			else
				smallText.drawGlyph(numbers[i] + numberOffset, 9 + (screenWidth) / 9 * i, (screenHeight >> 5) - 3);
		}
	}
}
