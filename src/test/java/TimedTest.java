/*
 * Drives a timed game through the host harness: confirming an all-zero time keeps the alarm clock
 * in its entry phase, while entering 0, 0, 0, 5 starts a countdown puzzle that runs out, shows its
 * end label and returns to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimedTest {
	@Test
	public void aZeroTimeStaysOnTheEntryAndFiveSecondsCountDownToTimeUp() throws Exception {
		Host.bootToMenu();
		Host.newGame(0, 1);
		AlarmClockScreen clock = (AlarmClockScreen) GameView.screens[1];
		Host.key(-5);
		assertEquals((byte) 0, Host.get(clock, "phase"));
		assertEquals(0, Host.get(clock, "inputState"));

		Host.keys(48, 48, 48, 53, -5);
		PuzzleCanvas puzzle = Host.startPuzzle();
		assertTrue(puzzle instanceof CountdownScreen);
		assertEquals(0, PuzzleCanvas.minutes);
		// Four is accepted because a second may elapse between the puzzle starting and this check.
		assertTrue(PuzzleCanvas.seconds <= 5 && PuzzleCanvas.seconds >= 4);
		Host.waitFor(() -> PuzzleCanvas.seconds == 3);
		// The longer timeout covers the remaining seconds.
		Host.waitFor(() -> PuzzleCanvas.minutes == -1, 10000);
		Host.waitFor(() -> PuzzleCanvas.state == 8);
		Thread.sleep(100);
		assertEquals(62, puzzle.centerLabel);
		Host.waitForMenu();
		Host.assertNoException();
	}
}
