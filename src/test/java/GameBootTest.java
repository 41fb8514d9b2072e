/*
 * Boots to the menu, starts a theme 0, mode 0 puzzle and types the correct digit into the first
 * free cell, checking the cursor and the blank count.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameBootTest {
	@Test
	public void bootsToTheMenuAndPlaysADigit() throws Exception {
		Host.bootToMenu();
		assertTrue(GameView.screens[0] instanceof MenuScreen);

		Host.newGame(0, 0);
		PuzzleCanvas puzzle = Host.startPuzzle();
		// The cursor starts in column 4, so one right press gives cursorY 5.
		Host.key(-4);
		assertEquals(5, puzzle.cursorY);

		int[] empty = Host.emptyCell();
		int row = empty[0];
		int col = empty[1];
		Host.moveTo(puzzle, row, col);
		int blanks = SudokuGenerator.blankCount;
		Host.key(48 + SudokuGenerator.solution[row][col]);
		assertEquals(SudokuGenerator.solution[row][col], SudokuGenerator.puzzle[row][col]);
		assertEquals(blanks - 1, SudokuGenerator.blankCount);
		Host.assertNoException();
	}
}
