/*
 * Runs a puzzle game whose clock counts down from the minutes and seconds that
 * PuzzleCanvas.minutes and seconds hold when the screen is built, and ends the round when the
 * clock reaches 0:00. The constructor copies that duration through resetClock, so the menu can
 * restart from it later. tickClock lowers the time each second and puts the screen into its end
 * state at zero, leaving minutes at -1, and showMessage reads that marker to tell a run-out clock
 * from a solved board. handleMenuKey moves through a three-item menu and a two-item sub-menu and
 * sets the labels, flags and states that paint reads.
 */
import javax.microedition.lcdui.Canvas;

public final class CountdownScreen extends PuzzleCanvas {
	private int savedMinutes;
	private int savedSeconds;

	public CountdownScreen() {
		// AlarmClockScreen stores the entered time in PuzzleCanvas before it builds this screen,
		// so the copy made here is the chosen duration.
		resetClock();
		currentTime = System.currentTimeMillis();

	}

	protected final void onEnter() {
		super.onEnter();
	}

	/**
	 * Saves the configured countdown duration so it can be restored on restart.
	 */
	protected final void resetClock() {
		savedMinutes = PuzzleCanvas.minutes;
		savedSeconds = PuzzleCanvas.seconds;
	}

	protected final void paint() {
		largeText.drawLine(leftLabel, 0, screenHeight - 12);
		largeText.drawLine(rightLabel, screenWidth - 40, screenHeight - 12);
		largeText.drawLine(centerLabel, (screenWidth >> 1) - 40, 5);
		// The number row is offered only for a cell that is not fixed; otherwise an open menu is
		// drawn in that place.
		if (placing && !SudokuGenerator.fixedCells[cursorX][cursorY]) {
			paintNumberRow();
		} else if (menuOpen) {
			paintMenu();
		}

		if (showHud) {
			paintClock();
		}

		if (messageShown) {
			paintMessage();
		}

	}

	/**
	 * Override to render the game menu option layouts specifically for Countdown
	 * play sessions.
	 */
	protected final void paintMenu() {
		// The highlighted option is drawn in the large font and the others in the small one: three
		// rows (37, 39, 42) in the main menu, two (40, 42) in the sub-menu.
		if (!subMenu) {
			graphics.drawImage(barImage, screenWidth - 85, screenHeight - 42, 0);
			graphics.drawImage(barImage, screenWidth - 85, screenHeight - 28, 0);
			graphics.drawImage(barImage, screenWidth - 85, screenHeight - 14, 0);
			switch (menuIndex) {
			case 0:
				largeText.drawLine(37, screenWidth - 75, screenHeight - 42);
				smallText.drawLine(39, screenWidth - 75, screenHeight - 28);
				smallText.drawLine(42, screenWidth - 75, screenHeight - 14);
				break;

			case 1:
				smallText.drawLine(37, screenWidth - 75, screenHeight - 42);
				largeText.drawLine(39, screenWidth - 75, screenHeight - 28);
				smallText.drawLine(42, screenWidth - 75, screenHeight - 14);
				break;

			case 2:
				smallText.drawLine(37, screenWidth - 75, screenHeight - 42);
				smallText.drawLine(39, screenWidth - 75, screenHeight - 28);
				largeText.drawLine(42, screenWidth - 75, screenHeight - 14);
			}
		} else {
			graphics.drawImage(barImage, screenWidth - 85, screenHeight - 28, 0);
			graphics.drawImage(barImage, screenWidth - 85, screenHeight - 14, 0);
			switch (menuIndex) {
			case 0:
				largeText.drawLine(40, screenWidth - 75, screenHeight - 28);
				smallText.drawLine(42, screenWidth - 75, screenHeight - 14);
				break;
			case 1:
				smallText.drawLine(40, screenWidth - 75, screenHeight - 28);
				largeText.drawLine(42, screenWidth - 75, screenHeight - 14);
			}
		}

	}

	/**
	 * Override to implement continuous countdown tick down logic.
	 */
	protected final void tickClock() {
		// Time left over past one second is dropped when frameMillis is reset, so a second lasts
		// at least 1000 ms of frame time.
		frameMillis += frameDelta;
		if (frameMillis > 1000) {
			frameMillis = 0;
			--seconds;
		}

		// The zero check runs before the borrow, so 1:00 becoming 1:-1 turns into 0:59 instead of
		// ending the round.
		if (minutes == 0 && seconds == 0) {
			showHud = false;
			// -1 minutes with 0 seconds is the run-out marker that showMessage checks.
			minutes = -1;
			timerVisible = false;
			seconds = 0;
			animator.state = 8;
			animator.enterState();
			inputEnabled = false;
			state = 8;
			placing = false;
			centerLabel = 62;
			rightLabel = 57;
		}

		if (minutes > 0 && seconds < 0) {
			--minutes;
			seconds = 59;
		}

	}

	/**
	 * Shows the message unless the countdown has run out.
	 */
	protected final void showMessage() {
		// A run-out timer (tickClock leaves it at -1:00) counts as unsolved and shows no message.
		if (seconds == 0 && minutes < 0) {
			solved = false;
			messageShown = false;
		} else {
			solved = true;
			messageShown = true;
		}
	}

	/**
	 * Override navigation logic to support mode toggling and countdown menu
	 * shifts.
	 * 
	 * @param key Key code
	 */
	protected final void handleMenuKey(int key) {
		switch (key) {
		case -6:
			break;
		case -5:
		case Canvas.KEY_NUM5:
			// Main-menu choices return early, so the label and HUD reset at the end of this method
			// only follows sub-menu choices.
			if (!subMenu) {
				switch (menuIndex) {
				case 0:
					menuOpen = false;
					timerVisible = true;
					state = 6;
					centerLabel = 21;
					hintActive = true;
					inputEnabled = false;
					leftLabel = 57;
					break;
				// Opens the sub-menu with the cursor at 4,4 and the clock hidden.
				case 1:
					// Symbol style 1 or 2 resets to 1; any other value becomes 3.
					if (symbolStyle != 1 && symbolStyle != 2) {
						symbolStyle = 3;
					} else {
						symbolStyle = 1;
					}

					inputEnabled = false;
					animator.state = 10;
					animator.enterState();
					state = 1;
					showHud = false;
					timerVisible = false;
					menuIndex = 0;
					cursorY = 4;
					cursorX = 4;
					centerLabel = 39;
					subMenu = true;
					leftLabel = solved ? 54 : 57;
					break;
				case 2:
					inputEnabled = false;
					showHud = false;
					MusicPlayer.stop();
					GameWorld.soundManager.play("/Sounds/7S_BG.mid", -1);
					resetSelection();
					releaseImages();
					centerLabel = 42;
					leftLabel = solved ? 54 : 57;
					break;
				default:
					break;
				}
				menuOpen = false;
				return;
			} else {
				switch (menuIndex) {
				case 0:
					if (symbolStyle != 1 && symbolStyle != 2) {
						symbolStyle = 3;
					} else {
						symbolStyle = 1;
					}

					// Restarting restores the duration saved by resetClock and takes a new start
					// time.
					minutes = savedMinutes;
					seconds = savedSeconds;
					currentTime = System.currentTimeMillis();
					menuOpen = false;
					state = 2;
					timerVisible = true;
					showHud = true;
					cursorY = 4;
					cursorX = 4;
					menuIndex = 0;
					leftLabel = 57;
					rightLabel = 35;
					centerLabel = 40;
					subMenu = false;
					break;
				case 1:
					inputEnabled = false;
					showHud = false;
					resetSelection();
					releaseImages();
					centerLabel = 42;
					break;
				default:
					break;
				}
			}
			break;
		case -2:
		case Canvas.KEY_NUM8:
			// Wraps through 0..2, or through 0..1 while the sub-menu is open.
			++menuIndex;
			if (menuIndex > 2) {
				menuIndex = 0;
			}

			if (menuIndex > 1 && subMenu) {
				menuIndex = 0;
			}
			return;
		case -1:
		case Canvas.KEY_NUM2:
			--menuIndex;
			if (menuIndex < 0 && subMenu) {
				menuIndex = 1;
			} else if (menuIndex < 0) {
				menuIndex = 2;
			}
			return;
		default:
			return;
		}

		leftLabel = solved ? 54 : 57;
		rightLabel = 35;
		menuOpen = false;
		showHud = true;

	}
}
