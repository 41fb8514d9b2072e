/*
 * Plays theme 0 in mode 3, which opens a SudokuScreen, and drives it only with key codes. It turns
 * the cube one step each way, types and clears a digit, and checks that a given holds. It then
 * tries the puzzle-menu entries until the main menu returns. The helpers read the screen's private
 * row and col through Host.get, and each move waits for phase 20 with input enabled again before
 * the next key is sent.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CubeTest {
	/**
	 * Set once the test reaches the puzzle screen; at and moveTo read it.
	 */
	private static SudokuScreen cube;

	private static int at(String name) throws Exception {
		return (Integer) Host.get(cube, name);
	}

	private static void waitIdle() throws Exception {
		Host.waitFor(() -> SudokuScreen.phase == 20 && SudokuScreen.inputEnabled);
	}

	/**
	 * Steps the row first, then the column: -2 raises row, -1 lowers it, -4 raises col and -3
	 * lowers it. For example, reaching (2,1) from (0,0) sends -2, -2, -4.
	 */
	private static void moveTo(int row, int col) throws Exception {
		while (at("row") != row) {
			Host.key(at("row") < row ? -2 : -1);
			waitIdle();
		}
		while (at("col") != col) {
			Host.key(at("col") < col ? -4 : -3);
			waitIdle();
		}
	}

	@Test
	public void theCubeTurnsTakesDigitsAndItsMenuWorks() throws Exception {
		Host.bootToMenu();
		Host.newGame(0, 3);
		AlarmClockScreen clock = (AlarmClockScreen) GameView.screens[1];
		Host.waitFor(() -> (Byte) Host.get(clock, "phase") == 2);
		Host.key(-5);
		Host.waitFor(() -> GameView.screenIndex == 2 && GameView.screens[2] instanceof SudokuScreen);
		cube = (SudokuScreen) GameView.screens[2];
		waitIdle();

		// row and col change as soon as the key is handled, so they are checked before the turn's
		// animation ends; -4 gives col 1 and -3 takes it back.
		Host.key(-4);
		assertEquals(1, at("col"));
		waitIdle();
		Host.key(-3);
		waitIdle();
		Host.key(-2);
		assertEquals(1, at("row"));
		waitIdle();
		Host.key(-1);
		waitIdle();

		int[] empty = Host.emptyCell();
		moveTo(empty[0], empty[1]);
		int blanks = SudokuGenerator.blankCount;
		Host.key(49);
		assertEquals(1, SudokuGenerator.puzzle[empty[0]][empty[1]]);
		assertEquals(blanks - 1, SudokuGenerator.blankCount);
		Host.key(42);
		assertEquals(0, SudokuGenerator.puzzle[empty[0]][empty[1]]);
		assertEquals(blanks, SudokuGenerator.blankCount);
		int[] given = Host.givenCell();
		moveTo(given[0], given[1]);
		int value = SudokuGenerator.puzzle[given[0]][given[1]];
		// value % 9 + 1 is always a different digit (9 gives 1, so key 49), and a given must
		// ignore it.
		Host.key(48 + value % 9 + 1);
		assertEquals(value, SudokuGenerator.puzzle[given[0]][given[1]]);

		// First puzzle-menu entry: input stops and candidate highlighting turns on, digit keys
		// leave the cell alone, and # (35) ends it.
		Host.keys(-7, -5);
		assertFalse(SudokuScreen.inputEnabled);
		assertTrue(CandidateSolver.highlight);
		Host.key(49);
		assertEquals(0, SudokuGenerator.puzzle[empty[0]][empty[1]]);
		Host.key(35);
		Host.waitFor(() -> SudokuScreen.inputEnabled);

		String before = SudokuGenerator.currentPuzzle;
		PuzzleCanvas.seconds = 20;
		// Second entry renews the puzzle, so the solution string changes and the seconds go back
		// to 0.
		Host.keys(-7, -2, -5);
		assertNotEquals(before, SudokuGenerator.currentPuzzle);
		assertEquals(0, PuzzleCanvas.seconds);
		waitIdle();

		empty = Host.emptyCell();
		moveTo(empty[0], empty[1]);
		Host.key(49);
		// Fourth entry restarts the puzzle and clears the digit typed just before.
		Host.keys(-7, -2, -2, -2, -5);
		Host.waitFor(() -> SudokuScreen.phase == 20);
		assertEquals(0, SudokuGenerator.puzzle[empty[0]][empty[1]]);

		// Third entry sets solving; once phase is 20 again, the same keys end on the main menu.
		Host.keys(-7, -2, -2, -5);
		assertTrue((Boolean) Host.get(cube, "solving"));
		Host.waitFor(() -> SudokuScreen.phase == 20);
		Host.keys(-7, -2, -2, -5);
		Host.waitForMenu();
		Host.assertNoException();
	}
}
