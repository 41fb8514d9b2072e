/*
 * Checks the title screen: after the first soft key, down turns music off and up turns it back on,
 * and the soft key then leaves for the menu.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleTest {
	@Test
	public void upAndDownTurnMusicOnAndOffAndTheSoftKeyLeavesForTheMenu() throws Exception {
		Host.boot();
		Host.waitFor(() -> GameView.screens[0] instanceof TitleScreen);
		Host.key(-7);
		Host.key(-2);
		assertFalse(MusicPlayer.enabled);
		Host.key(-1);
		assertTrue(MusicPlayer.enabled);
		Host.key(-7);
		Host.waitFor(() -> GameView.screens[0] instanceof MenuScreen);
		Host.assertNoException();
	}
}
