/*
 * Checks what BestTimeStore keeps by building a new store, as the next start would, and comparing
 * it with the live Planet.bestTimes. It covers a new best time, the saved language, a saved game
 * continued from the menu, and the deletion of a finished save's record store. Methods run in name
 * order, so the continued-save test runs before saveAndQuit opens a puzzle.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveAndBestTimesTest {
	@BeforeClass
	public static void boot() throws Exception {
		Host.bootToMenu();
	}

	@Test
	public void aBestTimeIsReadBackInItsSlotByTheNextStart() {
		// Snapshots taken before the insert, so the reread store can be compared slot by slot.
		int[] times = Planet.bestTimes.bestSeconds.clone();
		byte[][] names = Planet.bestTimes.puzzleNames.clone();
		MenuScreen.themeIndex = 1;
		Planet.bestTimes.insertBestTime(190, new byte[] {33, 34});
		MenuScreen.themeIndex = 0;

		BestTimeStore next = new BestTimeStore();
		// For theme 1 the time lands in slot 3, the old slots 3 and 4 move down to 4 and 5, and
		// the old slot 5 is gone. Every other slot is read back unchanged.
		for (int slot = 0; slot < 15; slot++) {
			int from = slot == 4 ? 3 : slot == 5 ? 4 : slot;
			if (slot == 3) {
				assertEquals(190, next.bestSeconds[slot]);
				assertArrayEquals(new byte[] {33, 34}, next.puzzleNames[slot]);
			} else {
				assertEquals(times[from], next.bestSeconds[slot]);
				assertArrayEquals(names[from], next.puzzleNames[slot]);
			}
		}
	}

	@Test
	public void theSavedLanguageIsReadByTheNextStartAndLeavesTheBestTimes() throws Exception {
		int[] times = Planet.bestTimes.bestSeconds.clone();
		byte[][] names = Planet.bestTimes.puzzleNames.clone();
		// saveLanguage stores 3, and selected is cleared at once, so the 3 read back must come
		// from the store.
		TitleScreen.selected = 3;
		Planet.bestTimes.saveLanguage();
		TitleScreen.selected = 0;

		BestTimeStore next = new BestTimeStore();
		// Once a language is saved, a new TitleScreen has languageUnset false.
		assertFalse((Boolean) Host.get(new TitleScreen(), "languageUnset"));
		assertEquals(3, TitleScreen.selected);
		assertArrayEquals(times, next.bestSeconds);
		assertArrayEquals(names, next.puzzleNames);
		// Puts language 0 and its font table back for the tests that follow.
		TitleScreen.selected = 0;
		BaseScreen.largeText.loadLanguage(0);
	}

	@Test
	public void saveAndQuitThenContinueRestoresThePuzzle() throws Exception {
		Host.newGame(2, 0);
		PuzzleCanvas puzzle = Host.startPuzzle();
		Host.key(-4);
		Host.waitFor(() -> PuzzleCanvas.state == 20);
		Host.saveAndQuit();
		// With a save present, the menu cursor stands on row 0.
		assertEquals(0, MenuScreen.cursorIndex);
		int[][] cells = copy(SudokuGenerator.puzzle);
		String rules = Arrays.deepToString(SudokuGenerator.cellRules);
		String fixed = Arrays.deepToString(SudokuGenerator.fixedCells);
		String solution = Arrays.deepToString(SudokuGenerator.solution);
		int minutes = PuzzleCanvas.minutes, seconds = PuzzleCanvas.seconds, blanks = SudokuGenerator.blankCount;

		// Overwrites the shared arrays and the clock, so the checks below pass only if fire on row
		// 0 loads the save back before the puzzle screen starts.
		new SudokuGenerator().generatePuzzle(0);
		PuzzleCanvas.minutes = PuzzleCanvas.seconds = 0;
		Host.key(-5);
		assertArrayEquals(cells, SudokuGenerator.puzzle);
		assertEquals(rules, Arrays.deepToString(SudokuGenerator.cellRules));
		assertEquals(fixed, Arrays.deepToString(SudokuGenerator.fixedCells));
		assertEquals(solution, Arrays.deepToString(SudokuGenerator.solution));
		// Compared as total seconds; for example, 1:05 counts as 65.
		assertEquals(minutes * 60 + seconds, PuzzleCanvas.minutes * 60 + PuzzleCanvas.seconds);
		assertEquals(blanks, SudokuGenerator.blankCount);
		Host.startPuzzle();
		assertArrayEquals(cells, SudokuGenerator.puzzle);
		Host.quitPuzzle();
		Host.assertNoException();
	}

	/**
	 * Runs before any puzzle screen exists, as a save continued after a restart does; its clock
	 * runs on from the saved 1:11.
	 */
	@Test
	public void aContinuedSaveThatIsFinishedDeletesOnlyItsThemesStore() throws Exception {
		// A theme 1 (Jigsaw) puzzle is saved under theme 2 and then theme 1, giving two record
		// stores. The clock is zeroed afterwards, so the 1:11 must come from the save.
		new SudokuGenerator().generatePuzzle(1);
		PuzzleCanvas.minutes = 1;
		PuzzleCanvas.seconds = 11;
		Planet.bestTimes.saveGame(2);
		Planet.bestTimes.saveGame(1);
		PuzzleCanvas.minutes = PuzzleCanvas.seconds = 0;
		// Right moves the menu to theme 1, whose save puts the cursor on row 0.
		Host.key(-4);
		Host.waitForMenu();
		assertEquals(0, MenuScreen.cursorIndex);
		Host.key(-5);
		PuzzleCanvas puzzle = Host.startPuzzle();
		assertEquals(1, PuzzleCanvas.minutes);
		assertTrue(PuzzleCanvas.seconds >= 11);
		Host.fillSolution(puzzle);
		Host.waitFor(() -> puzzle.messageShown);
		Host.keys(-6, -6);
		// Finishing sets unlocked[1] to 1; the wait allows up to 60 seconds.
		Host.waitFor(() -> BestTimeStore.unlocked[1] == 1, 60000);

		// Only the finished theme's store, 7S_JigsawSudoku, is deleted; the other save stays, and
		// the cursor drops back to row 1.
		List<String> stores = Arrays.asList(RecordStore.listRecordStores());
		assertFalse(stores.contains("7S_JigsawSudoku"));
		assertTrue(stores.contains("7S_DiagonalSudoku"));
		assertEquals(1, MenuScreen.cursorIndex);
		Host.waitFor(() -> GameView.screenIndex == 3);
		Host.key(50);
		Host.waitFor(() -> (Byte) Host.get(GameView.screens[3], "length") == 1);
		Host.key(-7);
		Host.waitForMenu();
		Host.assertNoException();
	}

	private static int[][] copy(int[][] grid) {
		// Clones each row, so later changes to the shared grid leave the copy as it was.
		int[][] copy = new int[9][];
		for (int r = 0; r < 9; r++) {
			copy[r] = grid[r].clone();
		}
		return copy;
	}
}
