import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Boots Planet the way MicroEmulator hosts it, in this JVM (the system class loader, so the test
 * sees the game's statics), and drives it with key codes while the game's own thread ticks.
 */
final class Host {
	/**
	 * This holds everything printed, for assertNoException and for the timeout message.
	 */
	static final StringBuffer printed = new StringBuffer();
	static GameView view;

	static void boot() throws Exception {
		final PrintStream out = System.out;
		// Each byte becomes one char. That is enough to find the ASCII word "Exception".
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				printed.append((char) b);
				out.write(b);
			}
		}, true));
		Headless.main(new String[] {"--usesystemclassloader", "Planet"});
		waitFor(() -> GameView.midlet != null && Display.getDisplay(GameView.midlet).getCurrent() != null);
		view = (GameView) Display.getDisplay(GameView.midlet).getCurrent();
	}

	/** Boots and passes the first start's language menu (English), the title and the splash. */
	static void bootToMenu() throws Exception {
		// view is static, so the game boots once per JVM, and later callers only wait for the
		// menu.
		if (view != null) {
			waitForMenu();
			return;
		}
		boot();
		waitFor(() -> GameView.screens[0] instanceof TitleScreen);
		key(-7);
		key(-7);
		waitForMenu();
	}

	static void waitForMenu() throws Exception {
		// The menu counts as idle only when its slide has stopped at offset 70 and no transition
		// is running.
		waitFor(() -> GameView.screenIndex == 0 && GameView.screens[0] instanceof MenuScreen
				&& (Boolean) get(GameView.screens[0], "animationDone")
				&& (Integer) get(GameView.screens[0], "slideOffset") == 70
				&& !(Boolean) get(GameView.screens[0], "transitioning"));
	}

	static void key(int code) {
		// This runs on the test thread, so state read right after a key is what keyPressed set.
		view.keyPressed(code);
	}

	static void keys(int... codes) {
		for (int code : codes) {
			key(code);
		}
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		waitFor(condition, 30000);
	}

	static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// The condition is checked before the deadline, so a condition that is true at the
		// deadline still passes.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting; printed: " + printed);
			}
			Thread.sleep(5);
		}
	}

	/** GameView.tick prints the exceptions a screen throws. */
	static void assertNoException() {
		assertFalse(printed.toString(), printed.toString().contains("Exception"));
	}

	static Object get(Object owner, String name) throws Exception {
		// A Class owner reads a static field. Otherwise the search walks up through the
		// superclasses.
		Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		while (true) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner instanceof Class ? null : owner);
			} catch (NoSuchFieldException e) {
				type = type.getSuperclass();
				if (type == null) {
					throw e;
				}
			}
		}
	}

	/** From the menu: steps to theme, opens new game and confirms mode on the clock. */
	static void newGame(int theme, int mode) throws Exception {
		while (MenuScreen.themeIndex != theme) {
			// A theme change animates, so each step waits. The cursor rows below do not.
			key(-4);
			waitForMenu();
		}
		while (MenuScreen.cursorIndex != 1) {
			key(-2);
		}
		key(-5);
		AlarmClockScreen clock = (AlarmClockScreen) GameView.screens[1];
		waitFor(() -> GameView.screenIndex == 1);
		while (AlarmClockScreen.selectedIndex != mode) {
			Model3D model = (Model3D) get(clock, "clockModel");
			// Each step waits until the clock model's animation reaches its target.
			waitFor(() -> model.animTime == (Integer) get(clock, "timerTarget"));
			key(-4);
		}
		key(-5);
	}

	/** On the info page after the countdown, selects it and waits for the puzzle's input. */
	static PuzzleCanvas startPuzzle() throws Exception {
		AlarmClockScreen clock = (AlarmClockScreen) GameView.screens[1];
		waitFor(() -> (Byte) get(clock, "phase") == 2);
		key(-5);
		waitFor(() -> GameView.screenIndex == 2 && PuzzleCanvas.state == 20 && PuzzleCanvas.inputEnabled);
		return (PuzzleCanvas) GameView.screens[2];
	}

	/** Puzzle menu, fifth entry: save and quit, back on the menu. */
	static void saveAndQuit() throws Exception {
		keys(-7, -2, -2, -2, -2, -5);
		waitForMenu();
	}

	/** Enters the solution into every empty cell with the keys. */
	static void fillSolution(PuzzleCanvas puzzle) throws Exception {
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				if (SudokuGenerator.puzzle[r][c] == 0) {
					moveTo(puzzle, r, c);
					key(48 + SudokuGenerator.solution[r][c]);
				}
			}
		}
	}

	/** Puzzle menu, last entry: quit to the menu. */
	static void quitPuzzle() throws Exception {
		keys(-7, -2, -2, -2, -2, -2, -5);
		waitForMenu();
	}

	/** The first cell that is not a given. */
	static int[] emptyCell() {
		// The loop has no bound. It ends because a generated puzzle has 45..51 non-given cells.
		// givenCell likewise relies on at least 30 givens.
		for (int cell = 0; ; cell++) {
			if (!SudokuGenerator.fixedCells[cell / 9][cell % 9]) {
				return new int[] {cell / 9, cell % 9};
			}
		}
	}

	/** The first given cell. */
	static int[] givenCell() {
		for (int cell = 0; ; cell++) {
			if (SudokuGenerator.fixedCells[cell / 9][cell % 9]) {
				return new int[] {cell / 9, cell % 9};
			}
		}
	}

	/** Moves the puzzle cursor with the arrow keys, letting each move's animation run. */
	static void moveTo(PuzzleCanvas puzzle, int row, int col) throws Exception {
		// cursorX is the row and cursorY the column. Rows are reached first.
		while (puzzle.cursorX != row || puzzle.cursorY != col) {
			key(puzzle.cursorX < row ? -2 : puzzle.cursorX > row ? -1 : puzzle.cursorY < col ? -4 : -3);
			waitFor(() -> PuzzleCanvas.state == 20);
		}
	}
}
