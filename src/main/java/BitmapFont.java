/*
 * Renders text from a sprite sheet of glyph cells and holds the table of 68 strings, each an array
 * of glyph indices, that loadLanguage fills from a per-language resource. Each draw method looks
 * up a glyph's position and width in the three parallel tables, copies that region with
 * Graphics.drawRegion, and then advances x. The Graphics and the string table are both static, so
 * every instance draws onto the graphics captured by the latest constructor and reads the same
 * strings. loadLanguage must run before any method that takes a line number.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Bitmap font for in-game text rendering.
// Holds glyph coordinates (x, y, width) into a sprite sheet
// and draws strings via Graphics.drawRegion.
//
// Also loads localized string tables (language files 7s_En.dat etc.)
// where each string is a sequence of glyph IDs; 0 = word break,
// 300 = line break. Supports plain, wrapped and paged rendering, and
// per-digit score counters (drawNumberRight / drawTime).
public final class BitmapFont {
	/**
	 * Indexed by glyph id, like glyphY and glyphWidth. The 148 entries form twelve rows of twelve
	 * cells spaced 11 pixels apart, plus a last row of four wider glyphs.
	 */
	private static final byte[] glyphX = {
		0,11,22,33,44,55,66,77,88,99,110,121,
		0,11,22,33,44,55,66,77,88,99,110,121,
		0,11,22,33,44,55,66,77,88,99,110,121,
		0,11,22,33,44,55,66,77,88,99,110,121,
		0,11,22,33,44,55,66,77,88,99,110,121,
		0,11,22,33,44,55,66,77,88,99,110,121,
		0,11,22,33,44,55,66,77,88,99,110,121,
		0,11,22,33,44,55,66,77,88,99,110,121,
		0,11,22,33,44,55,66,77,88,99,110,121,
		0,11,22,33,44,55,66,77,88,99,110,121,
		0,11,22,33,44,55,66,77,88,99,110,121,
		0,11,22,33,44,55,66,77,88,99,110,121,
		0,22,44,55
	};
	/**
	 * Row tops step by 17, the height that every draw call copies, so glyph n lies in row n / 12.
	 */
	private static final short[] glyphY = {
		0,0,0,0,0,0,0,0,0,0,0,0,
		17,17,17,17,17,17,17,17,17,17,17,17,
		34,34,34,34,34,34,34,34,34,34,34,34,
		51,51,51,51,51,51,51,51,51,51,51,51,
		68,68,68,68,68,68,68,68,68,68,68,68,
		85,85,85,85,85,85,85,85,85,85,85,85,
		102,102,102,102,102,102,102,102,102,102,102,102,
		119,119,119,119,119,119,119,119,119,119,119,119,
		136,136,136,136,136,136,136,136,136,136,136,136,
		153,153,153,153,153,153,153,153,153,153,153,153,
		170,170,170,170,170,170,170,170,170,170,170,170,
		187,187,187,187,187,187,187,187,187,187,187,187,
		204,204,204,204
	};
	private static final byte[] glyphWidth = {
		3,4,5,9,6,10,9,3,5,5,6,6,
		4,7,4,8,7,5,7,7,8,7,7,7,
		7,7,4,4,7,8,6,7,10,7,7,7,
		7,6,7,7,7,4,8,8,7,11,8,7,
		7,7,7,6,8,7,7,11,7,8,7,5,
		8,5,9,4,7,7,6,7,7,7,7,7,
		4,7,8,4,11,7,7,7,7,7,6,6,
		7,7,11,7,7,7,3,9,9,7,7,7,
		7,7,7,6,6,6,6,5,5,6,5,9,
		7,7,7,7,7,7,7,7,8,7,7,7,
		7,7,6,7,7,7,7,5,5,6,5,8,
		7,7,7,7,7,7,7,7,7,4,10,10,
		13,13,12,12
	};
	private Image image;
	private static Graphics graphics;
	/**
	 * Entries stay null until loadLanguage runs.
	 */
	private static final short[][] lines = new short[68][];

	public BitmapFont(String path) {
		try {
			this.image = Image.createImage(path);
		} catch (Exception e) {
			e.printStackTrace();
		}

		graphics = BaseScreen.graphics;
	}

	/**
	 * Glyphs are packed with no gap and drawn 4 pixels above y, so lineWidth overstates this
	 * method's width by one pixel per glyph.
	 */
	public final void drawLine(int line, int x, int y) {
		int length = lines[line].length;

		for(int i = 0; i < length; ++i) {
			short glyph = lines[line][i];
			graphics.drawRegion(this.image, glyphX[glyph], glyphY[glyph], glyphWidth[glyph], 17, 0, x, y - 4, 0);
			x += glyphWidth[glyph];
		}

	}

	public final void drawWrapped(int line, int x, int y) {
		int length = lines[line].length;

		for(int i = 0; i < length; ++i) {
			short glyph = lines[line][i];
			graphics.drawRegion(this.image, glyphX[glyph], glyphY[glyph], glyphWidth[glyph], 17, 0, x, y, 0);
			x += glyphWidth[glyph] + 1;
			// After each word break (glyph 0) the next word is measured from the current x. If it
			// would reach the screen edge, drawing moves to x 10 and 13 pixels down.
			if (glyph == 0 && !fitsOnLine(line, i + 1, x)) {
				x = 10;
				y += 13;
			}
		}

	}

	// Draws a wrapped string starting after skipBreaks wrapped lines; returns false once y passes bottom
	public final boolean drawPage(int line, int x, int y, int bottom, int skipBreaks) {
		// The first pass replays the wrap rule without drawing and counts one row per wrap. Once
		// skipBreaks rows are passed, index steps over the breaking space. For example, skipBreaks
		// 2 starts drawing at the third row, and a string with fewer wraps draws nothing.
		int index = 0;
		int skipX = 12;
		if (skipBreaks > 0) {
			for(; index < lines[line].length; ++index) {
				short glyph = lines[line][index];
				skipX += glyphWidth[glyph] + 1;
				if (glyph == 0 && !fitsOnLine(line, index + 1, skipX)) {
					skipX = 12;
					if (--skipBreaks <= 0) {
						++index;
						break;
					}
				}
			}
		}

		// Rows start at 12 whatever x is passed, the same as in the skip pass, so both passes
		// break at the same words.
		int drawX = 12;

		for(; index < lines[line].length; ++index) {
			short glyph = lines[line][index];
			graphics.drawRegion(this.image, glyphX[glyph], glyphY[glyph], glyphWidth[glyph], 17, 0, drawX, y, 0);
			drawX += glyphWidth[glyph] + 1;
			if (glyph == 0 && !fitsOnLine(line, index + 1, drawX)) {
				drawX = 12;
				y += 17;
				// False means a wrap pushed the next row below bottom, so text remains for a later
				// page.
				if (bottom < y) {
					return false;
				}
			}
		}

		return true;
	}

	// Same as drawPage but always uses string 61, which also contains explicit line breaks (300)
	public final boolean drawPageBreaks(int line, int x, int y, int bottom, int skipBreaks, int option) {
		// Only explicit 300 breaks count toward skipBreaks here; automatic wraps do not.
		int index = 0;
		if (skipBreaks > 0) {
			for(; index < lines[61].length; ++index) {
				short glyph = lines[61][index];
				if (glyph == 300 && --skipBreaks <= 0) {
					++index;
					break;
				}
			}
		}

		int drawX = 12;

		for(; index < lines[61].length; ++index) {
			short glyph = lines[61][index];
			// The 300 check comes before any table lookup because the tables hold only 148
			// entries.
			if (glyph == 300) {
				drawX = 12;
				y += 17;
				if (bottom < y) {
					return false;
				}
			} else {
				graphics.drawRegion(this.image, glyphX[glyph], glyphY[glyph], glyphWidth[glyph], 17, 0, drawX, y, 0);
				drawX += glyphWidth[glyph] + 1;
				if (glyph == 0 && !fitsOnLine(61, index + 1, drawX)) {
					drawX = 12;
					y += 17;
					if (bottom < y) {
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * Adds one pixel after every glyph, including the last, which matches the advance of drawBytes
	 * and drawShorts. For example, widths 3 and 4 give 9.
	 */
	public static int lineWidth(int line) {
		int width = 0;
		int length = lines[line].length;

		for(int i = 0; i < length; ++i) {
			width += glyphWidth[lines[line][i]] + 1;
		}

		return width;
	}

	public static int byteWidth(byte[] glyphs, int count) {
		int width = 0;

		for(int i = 0; i < count; ++i) {
			width += glyphWidth[glyphs[i]] + 1;
		}

		return width;
	}

	public static int shortWidth(short[] glyphs, int count) {
		int width = 0;

		for(int i = 0; i < count; ++i) {
			width += glyphWidth[glyphs[i]] + 1;
		}

		return width;
	}

	public final void drawBytes(byte[] glyphs, int x, int y, int count) {
		for(int i = 0; i < count; ++i) {
			byte glyph = glyphs[i];
			graphics.drawRegion(this.image, glyphX[glyph], glyphY[glyph], glyphWidth[glyph], 17, 0, x, y, 0);
			x += glyphWidth[glyph] + 1;
		}

	}

	public final void drawShorts(short[] glyphs, int x, int y, int count) {
		for(int i = 0; i < count; ++i) {
			short glyph = glyphs[i];
			graphics.drawRegion(this.image, glyphX[glyph], glyphY[glyph], glyphWidth[glyph], 17, 0, x, y, 0);
			x += glyphWidth[glyph] + 1;
		}

	}

	public final void drawGlyph(int glyph, int x, int y) {
		graphics.drawRegion(this.image, glyphX[glyph], glyphY[glyph], glyphWidth[glyph], 17, 0, x, y, 0);
	}

	// Draw number right-aligned at x (using digit glyphs starting at index 16)
	public final void drawNumberRight(int num, int x, int y) {
		// Digits are taken from the low end and x moves left before each draw, so x is the right
		// edge. For example, 305 draws 5, then 0, then 3. The do-while still draws one 0 when num
		// is 0.
		int digit;
		do {
			digit = 16 + (num % 10);
			num /= 10;
			x -= glyphWidth[digit] + 1;
			graphics.drawRegion(image, glyphX[digit], glyphY[digit], glyphWidth[digit], 16, 0, x, y, 0);
		} while (num > 0);
	}

	// Draw time as "MM:SS" right-aligned at x
	public final void drawTime(int minutes, int seconds, int x, int y) {
		// seconds: draw pair of digits
		int glyph = 16 + (seconds % 10);
		// Each digit uses a fixed 8-pixel step, and tens are reduced modulo 10, so 7 shows as 07
		// and 123 shows as 23.
		int hi = seconds / 10;
		x -= 8;
		graphics.drawRegion(image, glyphX[glyph], glyphY[glyph], glyphWidth[glyph], 16, 0, x, y, 0);
		glyph = 16 + (hi % 10);
		x -= 8;
		graphics.drawRegion(image, glyphX[glyph], glyphY[glyph], glyphWidth[glyph], 16, 0, x, y, 0);
		// colon glyph (index 26)
		x -= 5;
		graphics.drawRegion(image, glyphX[26], glyphY[26], glyphWidth[26], 16, 0, x, y, 0);
		// minutes
		glyph = 16 + (minutes % 10);
		hi = minutes / 10;
		x -= 8;
		graphics.drawRegion(image, glyphX[glyph], glyphY[glyph], glyphWidth[glyph], 16, 0, x, y, 0);
		glyph = 16 + (hi % 10);
		x -= 8;
		graphics.drawRegion(image, glyphX[glyph], glyphY[glyph], glyphWidth[glyph], 16, 0, x, y, 0);
	}

	public final void loadLanguage(int language) {
		InputStream stream = null;

		try {
			DataInputStream data;
			// Each resource stores 68 strings in order as big-endian 16-bit glyph ids, and each
			// string ends with -1.
			switch(language) {
			case 0:
				stream = this.getClass().getResourceAsStream("/7s_En.dat");
				break;
			case 1:
				stream = this.getClass().getResourceAsStream("/7s_Du.dat");
				break;
			case 2:
				stream = this.getClass().getResourceAsStream("/7s_Fr.dat");
				break;
			case 3:
				stream = this.getClass().getResourceAsStream("/7s_Ge.dat");
				break;
			case 4:
				stream = this.getClass().getResourceAsStream("/7s_It.dat");
				break;
			case 5:
				stream = this.getClass().getResourceAsStream("/7s_Sp.dat");
			}

			data = new DataInputStream(stream);
			// Holds up to 420 ids of one string, which are then copied into an exact-length array
			// that the loops use as their bound.
			short[] buffer = new short[420];

			// each string is terminated by -1
			for(int i = 0; i < 68; ++i) {
				int count;
				short value;
				for(count = 0; (value = data.readShort()) != -1; ++count) {
					buffer[count] = value;
				}

				lines[i] = new short[count];
				System.arraycopy(buffer, 0, lines[i], 0, count);
			}

			data.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sums width plus gap for each glyph up to the next word break, explicit break or end, then
	 * tests the total against screenWidth. For example, xPos 100 and widths 7, 7, 8 give 125.
	 */
	private static boolean fitsOnLine(int line, int fromIndex, int xPos) {
		int length = lines[line].length;
		for (int i = fromIndex; i < length && lines[line][i] != 0 && lines[line][i] != 300; i++) {
			xPos += glyphWidth[lines[line][i]] + 1;
		}
		return xPos < BaseScreen.screenWidth;
	}
}
