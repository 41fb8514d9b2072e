/*
 * Generates one puzzle for each of the five themes and checks it against the theme's rules. It
 * checks the save-order digit string and that no digit repeats in a row, column, 3x3 box or Jigsaw
 * region, or, in theme 2, on a diagonal. It also checks each cell's rule value and that there are
 * 30 to 36 givens, all matching the solution.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class SudokuGeneratorTest {
	/** Rule values each theme may give a cell off the diagonals (the Jigsaw's are its regions). */
	private static final String[] RULES = {"26", "123456789", "46", "56", "569"};

	@Test
	public void everyThemesPuzzleKeepsItsRules() {
		// generatePuzzle draws from GameWorld.random, so a new Random is set here.
		GameWorld.random = new Random();
		for (int theme = 0; theme < 5; theme++) {
			new SudokuGenerator().generatePuzzle(theme);
			int givens = 0;
			StringBuilder saveOrder = new StringBuilder();
			for (int r = 8; r >= 0; r--) {
				for (int c = 8; c >= 0; c--) {
					saveOrder.append(SudokuGenerator.solution[r][c]);
				}
			}
			assertEquals(saveOrder.toString(), SudokuGenerator.currentPuzzle);
			for (int r = 0; r < 9; r++) {
				for (int c = 0; c < 9; c++) {
					int digit = SudokuGenerator.solution[r][c];
					int rule = SudokuGenerator.cellRules[r][c];
					for (int r2 = 0; r2 < 9; r2++) {
						for (int c2 = 0; c2 < 9; c2++) {
							if ((r2 != r || c2 != c) && SudokuGenerator.solution[r2][c2] == digit) {
								// For theme 1 the rule value is the cell's region number, so equal
								// rules mean the same region.
								boolean sameArea = theme == 1 ? SudokuGenerator.cellRules[r2][c2] == rule
										: r2 / 3 == r / 3 && c2 / 3 == c / 3;
								boolean sameDiagonal = theme == 2 && (r == c && r2 == c2 || r + c == 8 && r2 + c2 == 8);
								assertTrue("theme " + theme + " repeats " + digit,
										r2 != r && c2 != c && !sameArea && !sameDiagonal);
							}
						}
					}
					if (theme == 2 && (r == c || r + c == 8)) {
						assertEquals(3, rule);
					} else if (theme == 3) {
						assertEquals(digit % 2 == 0 ? 5 : 6, rule);
					} else if (theme == 4) {
						assertEquals(digit <= 3 ? 9 : digit <= 6 ? 5 : 6, rule);
					} else {
						// '0' + rule is the digit's character; for example, rule 6 searches for
						// '6'.
						assertTrue("theme " + theme + " rule " + rule, RULES[theme].indexOf('0' + rule) >= 0);
					}
					if (SudokuGenerator.fixedCells[r][c]) {
						givens++;
						assertEquals(digit, SudokuGenerator.puzzle[r][c]);
					} else {
						assertEquals(0, SudokuGenerator.puzzle[r][c]);
					}
				}
			}
			// generatePuzzle places 30 + nextInt(7) givens, which is 30 to 36.
			assertTrue(givens >= 30 && givens <= 36);
			assertEquals(81 - givens, SudokuGenerator.blankCount);
		}
	}
}
