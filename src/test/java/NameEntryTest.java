/*
 * Finishes a theme 0, mode 0 puzzle with keys, then types a two-letter name on the multi-tap
 * CodeEntryScreen. It checks that best-times slot 0 keeps the name bytes and the final total
 * seconds.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NameEntryTest {
	@Test
	public void multiTapLettersAreStoredWithTheTimeAndShownInTheBestTimes() throws Exception {
		Host.bootToMenu();
		Host.newGame(0, 0);
		PuzzleCanvas puzzle = Host.startPuzzle();
		Host.fillSolution(puzzle);
		Host.waitFor(() -> puzzle.messageShown);
		Host.keys(-6, -6);
		Host.waitFor(() -> GameView.screenIndex == 3, 60000);
		int time = PuzzleCanvas.getTotalSeconds();

		CodeEntryScreen entry = (CodeEntryScreen) GameView.screens[3];
		// Two taps of 2 and then a 3: the new key commits the pending letter at once. The 3
		// commits after a pause, which is why length 2 is waited for.
		Host.keys(50, 50, 51);
		assertEquals((byte) 1, Host.get(entry, "length"));
		Host.waitFor(() -> (Byte) Host.get(entry, "length") == 2);
		// -6 removes one letter; a 4 is then typed and committed the same way.
		Host.key(-6);
		assertEquals((byte) 1, Host.get(entry, "length"));
		Host.key(52);
		Host.waitFor(() -> (Byte) Host.get(entry, "length") == 2);
		Host.key(-7);
		assertEquals(0, GameView.screenIndex);

		assertArrayEquals(new byte[] {34, 39}, Planet.bestTimes.puzzleNames[0]);
		assertEquals(time, Planet.bestTimes.bestSeconds[0]);
		Host.waitForMenu();
		Host.keys(-1, -1, -5);
		assertTrue((Boolean) Host.get(GameView.screens[0], "timesOpen"));
		Thread.sleep(50);
		Host.assertNoException();
	}
}
