/*
 * Boots once and drives the shared MenuScreen with key codes, reading its private panel flags
 * through Host.get. No method order is fixed here, so each test leaves the menu as it found it:
 * theme 0, cursor on row 1 and every panel closed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
	private static MenuScreen menu;

	@BeforeClass
	public static void boot() throws Exception {
		Host.bootToMenu();
		menu = (MenuScreen) GameView.screens[0];
	}

	private static boolean is(String panel) throws Exception {
		return (Boolean) Host.get(menu, panel);
	}

	@Test
	public void leftAndRightStepThroughTheFiveThemes() throws Exception {
		// Five right presses go round the five themes: step 5 gives 5 % 5 = 0. Left from 0 gives
		// 4, and a last right press returns to 0.
		for (int step = 1; step <= 5; step++) {
			Host.key(-4);
			Host.waitForMenu();
			assertEquals(step % 5, MenuScreen.themeIndex);
		}
		Host.key(-3);
		Host.waitForMenu();
		assertEquals(4, MenuScreen.themeIndex);
		Host.key(-4);
		Host.waitForMenu();
	}

	@Test
	public void upAndDownMoveOverTheOpenRows() throws Exception {
		assertEquals(1, MenuScreen.cursorIndex);
		// Up from row 1 wraps to row 6, so row 0 is not reached here, and down from 6 wraps back
		// to 1.
		Host.key(-1);
		assertEquals(6, MenuScreen.cursorIndex);
		Host.key(-2);
		assertEquals(1, MenuScreen.cursorIndex);
		Host.key(-2);
		assertEquals(2, MenuScreen.cursorIndex);
		Host.key(-1);
	}

	@Test
	public void optionsChangeMusicSymbolsAndLanguage() throws Exception {
		Host.keys(-2, -5);
		assertTrue(is("optionsOpen"));
		// Music is playing while the options are open. The first right press turns it off and
		// leaves the player null; the second sets a started player again.
		assertEquals(Player.STARTED, ((Player) Host.get(MusicPlayer.class, "player")).getState());
		Host.key(-4);
		assertFalse(MusicPlayer.enabled);
		assertNull(Host.get(MusicPlayer.class, "player"));
		Host.key(-4);
		assertTrue(MusicPlayer.enabled);
		assertEquals(Player.STARTED, ((Player) Host.get(MusicPlayer.class, "player")).getState());
		Host.keys(-2, -4);
		Host.waitFor(() -> PuzzleCanvas.symbolStyle == 3);
		Host.key(-3);
		Host.waitFor(() -> PuzzleCanvas.symbolStyle == 1);
		Host.keys(-2, -4);
		assertEquals(1, TitleScreen.selected);
		short[] english = ((short[][]) Host.get(BitmapFont.class, "lines"))[12];
		Host.key(-7);
		assertFalse(is("optionsOpen"));
		assertFalse(java.util.Arrays.equals(english, ((short[][]) Host.get(BitmapFont.class, "lines"))[12]));
		// Reopens the options, sets the language back to 0, closes them and moves up from row 2 to
		// row 1.
		Host.keys(-5, -2, -2, -3, -7, -1);
		assertEquals(0, TitleScreen.selected);
		Host.assertNoException();
	}

	@Test
	public void rulesAndAboutPageDownAndUp() throws Exception {
		// Row 3 holds the rules; textOverflow must clear before paging is checked.
		Host.keys(-2, -2, -5);
		assertTrue(is("rulesOpen"));
		Host.waitFor(() -> !is("textOverflow"));
		Host.key(-2);
		assertEquals(1, Host.get(menu, "pageStep"));
		Host.key(-1);
		assertEquals(0, Host.get(menu, "pageStep"));
		// Down is pressed until the rules page turns over.
		while ((Integer) Host.get(menu, "rulesPage") == 0) {
			Host.key(-2);
			Thread.sleep(20);
		}
		Host.key(-7);
		// After the rules close, down and fire open the about page on row 4.
		Host.keys(-2, -5);
		assertTrue(is("aboutOpen"));
		Host.key(-2);
		assertEquals(1, Host.get(menu, "pageStep"));
		Host.key(-1);
		assertEquals(0, Host.get(menu, "pageStep"));
		Host.keys(-7, -1, -1, -1);
		assertEquals(1, MenuScreen.cursorIndex);
		Host.assertNoException();
	}

	@Test
	public void bestTimesShowAndExitAsksFirst() throws Exception {
		// Up twice from row 1 wraps to 6 and then 5, the best-times row.
		Host.keys(-1, -1, -5);
		assertTrue(is("timesOpen"));
		Thread.sleep(50);
		Host.key(-7);
		assertTrue(is("mainMenuActive"));
		// Row 6 asks before exiting. Fire on the prompt closes it and stays in the menu, and down
		// wraps the cursor back to 1.
		Host.keys(-2, -5);
		assertTrue(is("exitPromptOpen"));
		Host.key(-5);
		assertTrue(is("mainMenuActive"));
		assertFalse(is("exitPromptOpen"));
		Host.key(-2);
		assertEquals(1, MenuScreen.cursorIndex);
		Host.assertNoException();
	}
}
