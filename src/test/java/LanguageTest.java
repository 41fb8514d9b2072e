import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class LanguageTest {
	@Test
	public void eachLanguageChosenOnTheTitleOrInTheOptionsLoadsItsOwnFile() throws Exception {
		short[][][] loaded = new short[6][][];
		Host.boot();
		Host.waitFor(() -> GameView.screens[0] instanceof TitleScreen);
		// Down and then the right soft key pick entry 1 on the language menu.
		Host.keys(-2, -7);
		assertEquals(1, TitleScreen.selected);
		loaded[1] = lines();
		Host.key(-7);
		Host.waitForMenu();

		// Opens the options from menu row 2, goes down to the language row, steps left to 0 and
		// closes, which loads that language.
		Host.keys(-2, -5, -2, -2, -3, -7);
		assertEquals(0, TitleScreen.selected);
		loaded[0] = lines();
		// This step reaches language 1 again, already recorded, so the loop can start at 2.
		Host.keys(-5, -2, -2, -4, -7);
		for (int language = 2; language < 6; language++) {
			Host.keys(-5, -2, -2, -4, -7);
			assertEquals(language, TitleScreen.selected);
			loaded[language] = lines();
		}

		for (int language = 0; language < 6; language++) {
			assertEquals(68, loaded[language].length);
			for (int line = 0; line < 68; line++) {
				for (short glyph : loaded[language][line]) {
					assertTrue(glyph >= 0 && glyph <= 147 || glyph == 300 && line == 61);
				}
			}
			for (int other = 0; other < language; other++) {
				for (int line : new int[] {12, 13, 14, 15, 16, 17, 52, 59, 61, 63}) {
					assertFalse(language + " " + other + " " + line,
							Arrays.equals(loaded[language][line], loaded[other][line]));
				}
			}
		}
		Host.assertNoException();
	}

	private static short[][] lines() throws Exception {
		// clone copies only the outer array of row references, not the rows.
		return ((short[][]) Host.get(BitmapFont.class, "lines")).clone();
	}
}
