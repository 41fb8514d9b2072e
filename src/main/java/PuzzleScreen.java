/*
 * Puzzle screen in which each open cell accepts a single entry. A filled mask, copied from
 * SudokuGenerator.fixedCells on entry and on restart, blocks any later write to that cell. The
 * two-item menu moves its highlight with keys -1, -2, 2 and 8, and selecting an item applies it
 * and closes the menu.
 */
import javax.microedition.lcdui.Canvas;

public final class PuzzleScreen extends PuzzleCanvas {
	private boolean showAlt;
	private boolean[][] filled = new boolean[9][9];

	public PuzzleScreen() {
		currentTime = System.currentTimeMillis();
	}

	// clears showAlt and rebuilds the per-cell "filled" mask from fixedCells
	protected final void onEnter() {
		super.onEnter();
		showAlt = false;
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				filled[r][c] = SudokuGenerator.fixedCells[r][c];
			}
		}
	}

	protected final void paintMenu() {
		graphics.drawImage(barImage, screenWidth - 85, screenHeight - 14, 0);
		graphics.drawImage(barImage, screenWidth - 85, screenHeight - 28, 0);
		// showAlt swaps which of strings 38 and 42 uses largeText versus smallText, marking
		// the highlighted item.
		if (!showAlt) {
			largeText.drawLine(38, screenWidth - 75, screenHeight - 28);
			smallText.drawLine(42, screenWidth - 75, screenHeight - 14);
		} else {
			smallText.drawLine(38, screenWidth - 75, screenHeight - 28);
			largeText.drawLine(42, screenWidth - 75, screenHeight - 14);
		}
	}

	protected final void handleMenuKey(int key) {
		// With only two items, both directions just toggle showAlt.
		if (key == -1 || key == Canvas.KEY_NUM2) {
			this.showAlt = !this.showAlt;
		} else if (key == -2 || key == Canvas.KEY_NUM8) {
			this.showAlt = !this.showAlt;
		} else {
			switch(key) {
			// Closes the menu and restores the soft-key labels: 54 when solved, 57 otherwise.
			case -6:
				this.menuOpen = false;
				this.showHud = true;
				this.leftLabel = this.solved ? 54 : 57;
				this.rightLabel = 35;
				break;
			case -5:
			case Canvas.KEY_NUM5:
				// The second item stops the music, loops the background MIDI and releases the
				// images. The first sets menuIndex 1, lets PuzzleCanvas handle the selection, and
				// then resets the mask and the solved flag.
				if (this.showAlt) {
					super.inputEnabled = false;
					this.showHud = false;
					MusicPlayer.stop();
					GameWorld.soundManager.play("/Sounds/7S_BG.mid", -1);
					this.resetSelection();
					releaseImages();
					this.centerLabel = 42;
				} else {
					super.menuIndex = 1;
					super.handleMenuKey(-5);
					for (int r = 0; r < 9; r++) {
						for (int c = 0; c < 9; c++) {
							this.filled[r][c] = SudokuGenerator.fixedCells[r][c];
						}
					}
					this.centerLabel = 57;
					this.rightLabel = 57;
					this.leftLabel = 57;
					this.solved = false;
				}

				this.menuOpen = false;
				this.leftLabel = this.solved ? 54 : 57;
			}
		}

	}

	protected final void setCellValue(int value) {
		if (this.filled[this.cursorX][this.cursorY] || SudokuGenerator.fixedCells[this.cursorX][this.cursorY]) {
			// filled or fixed cells keep their value; later entries are not accepted there.
		} else {
			// blankCount drops only when an empty cell gets its first value, so it counts the
			// cells still blank.
			if (SudokuGenerator.puzzle[this.cursorX][this.cursorY] == 0) {
				--SudokuGenerator.blankCount;
			}

			SudokuGenerator.puzzle[this.cursorX][this.cursorY] = value;
			// The cell's rule serves as the appearance index for the new texture.
			cells[this.cursorX][this.cursorY].setTexture(value, SudokuGenerator.cellRules[this.cursorX][this.cursorY]);
			this.filled[this.cursorX][this.cursorY] = true;
		}
	}

	protected final void clearCell() {
	}
}
