/*
 * Plays puzzles through the keys for every theme and for modes 0 and 2. It covers entering and
 * clearing digits, the candidate view, the puzzle-menu entries, correct and wrong finishes, the
 * timed ending image and pausing when hidden. Each test starts and ends on the menu so the next
 * can call Host.newGame, and finish is shared by the tests that complete a grid.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Runs in name order, so the puzzle menu is tried on a screen built after the first one. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PuzzleTest {
	@BeforeClass
	public static void boot() throws Exception {
		Host.bootToMenu();
	}

	@Test
	public void everyThemeGeneratesAPuzzleThatTheKeysPlay() throws Exception {
		// Themes 0 to 4 in mode 0 each open a plain PuzzleCanvas, and every cell's rule value must
		// have a loaded appearance at index rule - 1.
		for (int theme = 0; theme < 5; theme++) {
			Host.newGame(theme, 0);
			PuzzleCanvas puzzle = Host.startPuzzle();
			assertSame(PuzzleCanvas.class, puzzle.getClass());
			for (int r = 0; r < 9; r++) {
				for (int c = 0; c < 9; c++) {
					assertNotNull("theme " + theme, AppearanceLoader.numberAppearances[SudokuGenerator.cellRules[r][c] - 1]);
				}
			}

			// The cursor starts at (4,4); down and right give (5,5).
			Host.key(-2);
			Host.key(-4);
			assertEquals(5, puzzle.cursorX);
			assertEquals(5, puzzle.cursorY);
			int[] empty = Host.emptyCell();
			Host.moveTo(puzzle, empty[0], empty[1]);
			// Key 0 (48) opens placing mode, which shows CandidateSolver.candidates. The solution
			// digit keeps its own slot (7 sits at index 6), and any digit already in the row reads
			// 0.
			Host.key(48);
			assertTrue(PuzzleCanvas.placing);
			assertSame(CandidateSolver.candidates, puzzle.numbers);
			int digit = SudokuGenerator.solution[empty[0]][empty[1]];
			assertEquals(digit, puzzle.numbers[digit - 1]);
			for (int c = 0; c < 9; c++) {
				int other = SudokuGenerator.puzzle[empty[0]][c];
				assertTrue(other == 0 || puzzle.numbers[other - 1] == 0);
			}

			int blanks = SudokuGenerator.blankCount;
			Host.key(48 + digit);
			assertEquals(digit, SudokuGenerator.puzzle[empty[0]][empty[1]]);
			assertEquals(blanks - 1, SudokuGenerator.blankCount);
			// * (42) clears the cell and gives the blank back.
			Host.key(42);
			assertEquals(0, SudokuGenerator.puzzle[empty[0]][empty[1]]);
			assertEquals(blanks, SudokuGenerator.blankCount);

			keepsAGiven(puzzle);
			assertEquals(blanks, SudokuGenerator.blankCount);
			Host.quitPuzzle();
		}
		// One more right press takes the theme round from 4 to 0.
		Host.key(-4);
		Host.waitForMenu();
		Host.assertNoException();
	}

	@Test
	public void thePuzzleMenuHintsRenewsShowsRestartsAndQuits() throws Exception {
		Host.newGame(0, 0);
		PuzzleCanvas puzzle = Host.startPuzzle();
		int[] empty = Host.emptyCell();
		Host.moveTo(puzzle, empty[0], empty[1]);

		// First menu entry: highlighting turns on and input stops; digits are ignored until #.
		Host.keys(-7, -5);
		Host.waitFor(() -> PuzzleCanvas.state == 20);
		assertFalse(PuzzleCanvas.inputEnabled);
		assertTrue(CandidateSolver.highlight);
		Host.key(49);
		assertEquals(0, SudokuGenerator.puzzle[empty[0]][empty[1]]);
		Host.key(35);
		Host.waitFor(() -> PuzzleCanvas.inputEnabled);

		String before = SudokuGenerator.currentPuzzle;
		PuzzleCanvas.seconds = 30;
		// Second entry renews the puzzle and resets both minutes and seconds.
		Host.keys(-7, -2, -5);
		assertNotEquals(before, SudokuGenerator.currentPuzzle);
		assertEquals(0, PuzzleCanvas.seconds + PuzzleCanvas.minutes);
		Host.waitFor(() -> PuzzleCanvas.state == 20 && PuzzleCanvas.inputEnabled);

		empty = Host.emptyCell();
		Host.moveTo(puzzle, empty[0], empty[1]);
		Host.key(49);
		PuzzleCanvas.minutes = 2;
		// Fourth entry restarts the puzzle: typed digits clear, and the clock goes back to zero
		// even from 2 minutes.
		Host.keys(-7, -2, -2, -2, -5);
		Host.waitFor(() -> PuzzleCanvas.state == 20);
		assertEquals(0, SudokuGenerator.puzzle[empty[0]][empty[1]]);
		assertEquals(0, PuzzleCanvas.seconds + PuzzleCanvas.minutes);

		// Third entry opens a sub-menu; the test waits for its right label to be 35 before
		// quitting.
		Host.keys(-7, -2, -2, -5);
		assertTrue(puzzle.subMenu);
		Host.waitFor(() -> PuzzleCanvas.state == 20 && puzzle.rightLabel == 35);
		Host.quitPuzzle();
		Host.assertNoException();
	}

	@Test
	public void aCorrectGridEndsOnTheNameEntryWhenFastAndOnTheMenuWhenSlow() throws Exception {
		// At 0 minutes the finish reaches the name entry, where a 1 and the right soft key store a
		// name and return to the menu. At 59 minutes the same finish goes straight to the menu.
		finish(0, 0, false);
		Host.waitFor(() -> GameView.screenIndex == 3);
		Host.key(49);
		Host.waitFor(() -> (Byte) Host.get(GameView.screens[3], "length") == 1);
		Host.key(-7);
		Host.waitForMenu();

		finish(0, 59, false);
		Host.waitForMenu();
		Host.assertNoException();
	}

	@Test
	public void aGridThatBreaksARuleEndsOnTheMenuShowingString63() throws Exception {
		// The wrong cell stays, because fillSolution skips filled cells, and the screen shows
		// string 63 before the menu returns.
		PuzzleCanvas puzzle = finish(0, 0, true);
		Host.waitFor(() -> puzzle.centerLabel == 63, 60000);
		Host.waitForMenu();
		Host.assertNoException();
	}

	@Test
	public void eachLockedEntryEndingShowsItsImageForThreeSeconds() throws Exception {
		// Mode 2 endings pass through screen 3 on their own; 2500 ms is the shortest showing the
		// test accepts.
		for (int round = 0; round < 2; round++) {
			finish(2, 0, false);
			Host.waitFor(() -> GameView.screenIndex == 3);
			long shown = System.currentTimeMillis();
			Host.waitFor(() -> GameView.screenIndex != 3);
			assertTrue(System.currentTimeMillis() - shown >= 2500);
			Host.waitForMenu();
		}
		Host.assertNoException();
	}

	/** Presses another digit on the first given cell and checks that the given stays. */
	private static void keepsAGiven(PuzzleCanvas puzzle) throws Exception {
		int[] given = Host.givenCell();
		Host.moveTo(puzzle, given[0], given[1]);
		int value = SudokuGenerator.puzzle[given[0]][given[1]];
		// value % 9 + 1 differs from value for every digit 1 to 9; for example, 9 gives 1.
		Host.key(48 + value % 9 + 1);
		assertEquals(value, SudokuGenerator.puzzle[given[0]][given[1]]);
	}

	/** Plays a Classic puzzle in the given mode to the end, one cell wrong if asked, and checks it. */
	private static PuzzleCanvas finish(int mode, int minutes, boolean wrong) throws Exception {
		Host.newGame(0, mode);
		PuzzleCanvas puzzle = Host.startPuzzle();
		int[] empty = Host.emptyCell();
		if (wrong) {
			Host.moveTo(puzzle, empty[0], empty[1]);
			// The wrong digit goes in first (solution 4 gives 5), so fillSolution leaves it in
			// place.
			Host.key(48 + SudokuGenerator.solution[empty[0]][empty[1]] % 9 + 1);
		}
		Host.fillSolution(puzzle);
		Host.waitFor(() -> puzzle.messageShown);
		// minutes is set after the grid is complete but before the two -6 presses, so the ending
		// sees that time.
		PuzzleCanvas.minutes = minutes;
		Host.keys(-6, -6);
		return puzzle;
	}

	@Test
	public void lockedEntryKeepsAFilledCellAndAGiven() throws Exception {
		// Mode 2 opens a PuzzleScreen, where a filled cell takes no second digit.
		Host.newGame(0, 2);
		PuzzleCanvas puzzle = Host.startPuzzle();
		assertTrue(puzzle instanceof PuzzleScreen);
		int[] empty = Host.emptyCell();
		Host.moveTo(puzzle, empty[0], empty[1]);
		Host.key(50);
		assertEquals(2, SudokuGenerator.puzzle[empty[0]][empty[1]]);
		int blanks = SudokuGenerator.blankCount;
		Host.key(51);
		assertEquals(2, SudokuGenerator.puzzle[empty[0]][empty[1]]);
		keepsAGiven(puzzle);
		assertEquals(blanks, SudokuGenerator.blankCount);
		// In this mode the second menu entry leads back to the main menu.
		Host.keys(-7, -2, -5);
		Host.waitForMenu();
		Host.assertNoException();
	}

	@Test
	public void hidingTheGamePausesItUntilStar() throws Exception {
		Host.newGame(0, 0);
		Host.startPuzzle();
		// Hiding switches to screen 3 with the pause shown; * returns to the puzzle.
		Host.view.hideNotify();
		assertEquals(3, GameView.screenIndex);
		assertTrue(CodeEntryScreen.pauseShown);
		Host.key(42);
		assertEquals(2, GameView.screenIndex);
		Host.quitPuzzle();
		Host.assertNoException();
	}
}
