/*
 * Runs the pre-game screen in three phases held in `phase`: a menu (0) where keys -4 and -3 step
 * `selectedIndex` while a 3D clock model plays between keyframes, a countdown (1) that shows a
 * shrinking arc and a falling number, and an info text (2) that pages with keys -2 and -1.
 * Confirming a menu item in onKey sets a mode flag on PuzzleCanvas or `cubeMode`. Partway through
 * the countdown, update reads those flags to build the matching game screen into
 * GameView.screens[2]. Confirming in phase 2 sets `exitRequested`, after which update enters that
 * screen and switches GameView.screenIndex to 2. Outside the countdown, update drifts the shared
 * rock and star models from GameWorld.models, and onEnter resets all of this state each time the
 * screen is shown.
 */
import javax.microedition.lcdui.Canvas;

public final class AlarmClockScreen extends BaseScreen {
	/**
	 * Stays in 0..maxIndex because onKey wraps it at both ends; it is static so other classes can
	 * read it through getSelectedIndex.
	 */
	public static int selectedIndex = 0;
	/**
	 * onEnter sets this to 2 when MenuScreen.themeIndex is above 0 and to 3 otherwise, so the menu
	 * has three or four items.
	 */
	private int maxIndex = 3; // Highest selectable menu index

	/**
	 * Number shown in the countdown ring; onEnter resets it to 10, and phase 2 starts once it
	 * drops below 1.
	 */
	private int countdown = 10;
	/**
	 * Animation time the clock model is driven toward in render; menu moves are only accepted once
	 * clockModel.animTime has reached it.
	 */
	private int timerTarget = 0;
	/**
	 * -1 while no time is being entered; 0 to 3 name the next digit: minute tens, minute ones,
	 * second tens, second ones.
	 */
	private int inputState = -1;
	/**
	 * Sweep of the countdown arc in degrees, 360 down to 0 in steps of 30, so each countdown
	 * number lasts 13 updates.
	 */
	private int spinAngle = 360;
	private int firstValue = 0;
	private int secondValue = 0;
	/**
	 * selectedIndex of the last game screen built; a new one is built only when the current
	 * selection differs from it.
	 */
	private int lastSelected = -1;
	/**
	 * Pixel shift of the cursor glyph over the digit being entered: 0, 8, 21 and 29 for the four
	 * digits.
	 */
	private int cursorOffset = 0;
	private boolean hasEntry;
	/**
	 * Set once time entry starts, which blocks keys -4 and -3 from changing the selection until
	 * onEnter clears it.
	 */
	private boolean locked;
	private byte phase; // 0=menu, 1=countdown, 2=info text
	static boolean cubeMode = false;
	/**
	 * Blink clock in milliseconds that wraps after 900; the cursor is hidden while it is between
	 * 300 and 600.
	 */
	private long frameTime = 0L;
	private Model3D clockModel;
	static boolean movingRight = false;
	static boolean movingLeft = false;
	/**
	 * Page index for drawPage on infoPage 0; scrollStep plays the same role for drawPageBreaks on
	 * infoPage 1.
	 */
	private int pageCounter = 0;
	private int scrollStep = 0;
	/**
	 * Holds what the last drawPage or drawPageBreaks call returned, and key -2 reads it to decide
	 * whether to page or switch text.
	 */
	private boolean textOverflow = false;
	private int infoPage = 0;
	/**
	 * Chooses the scroll glyphs in paint: 0 draws glyph 145 only, 1 draws 145 and 144, 2 draws 144
	 * only.
	 */
	private int layout = 0;
	private boolean exitRequested;

	/**
	 * Constructs the menu screen.
	 * Initializes the 3D clock model and sets up its initial animation state.
	 */
	public AlarmClockScreen() {
		cubeMode = false;
		movingRight = false;
		movingLeft = false;
		this.clockModel = new Model3D("/Clock.m3g", 0);
		float clockScale = 0.2F;
		clockModel.setPosition(0.0F, 0.3F, -5.0F);
		clockModel.setScale(clockScale, clockScale, clockScale);
		clockModel.rotate(30.0F, 1.0F, 0.0F, 0.0F);
		clockModel.animTime = 0;
		movingRight = true;

	}

	/**
	 * Renders the 3D scene: animates the clock model and draws the background
	 * rocks and stars.
	 */
	protected final void render() {
		try {
			// The finally block releases the target even when drawing throws, so each bindTarget
			// is paired with releaseTarget.
			graphics3D.bindTarget(graphics);
			graphics3D.clear(background);

			if (phase != 1) {

				// During the countdown the scene is only cleared; otherwise the clock moves toward
				// timerTarget and fifteen background models are drawn.
				clockModel.animateTo(timerTarget);
				int actIdx = 0;

				// Render rocks
				GameWorld.models[actIdx++].render();
				GameWorld.models[actIdx++].render();
				GameWorld.models[actIdx++].render();
				GameWorld.models[actIdx++].render();
				GameWorld.models[actIdx++].render();

				// Render more rocks
				actIdx = 22;

				GameWorld.models[actIdx++].render();
				GameWorld.models[actIdx++].render();
				GameWorld.models[actIdx++].render();
				GameWorld.models[actIdx++].render();
				GameWorld.models[actIdx++].render();

				// Render background stars
				actIdx = 42;
				GameWorld.models[actIdx++].render();
				GameWorld.models[actIdx++].render();
				GameWorld.models[actIdx++].render();
				GameWorld.models[actIdx++].render();
				GameWorld.models[actIdx++].render();
			}
		} catch (Exception ignored) {
		} finally {
			graphics3D.releaseTarget();
		}

	}

	/**
	 * Draws the HUD for the current phase: menu, countdown ring, or info text.
	 */
	protected final void paint() {
		int centerX;
		int centerY;
		int drawX;
		if (phase == 0) {
			// Two layouts share the same drawing steps: when TitleScreen.selected is below 1 the
			// panel sits 75 px up with a 47 px box, otherwise 85 px up with a 57 px box.
			if (TitleScreen.selected < 1) {
				centerX = (screenWidth >> 1) - (BitmapFont.lineWidth(22 + selectedIndex) >> 1);
				centerY = screenHeight - 75;
				graphics.setColor(5805669);
				graphics.fillRoundRect(centerX, centerY, BitmapFont.lineWidth(22 + selectedIndex), 13, 10, 10);
				graphics.setColor(13800032);
				graphics.drawRoundRect(centerX, centerY, BitmapFont.lineWidth(22 + selectedIndex), 13, 10, 10);
				graphics.setColor(5805669);
				centerX = 1;
				centerY = screenHeight - 60;
				graphics.fillRoundRect(centerX, centerY, screenWidth - 2, 47, 35, 35);
				graphics.setColor(13800032);
				graphics.drawRoundRect(centerX, centerY, screenWidth - 2, 47, 35, 35);
				centerX = (screenWidth >> 1) - (BitmapFont.lineWidth(22 + selectedIndex) >> 1) + 5;
				centerY = screenHeight - 75;
				largeText.drawLine(22 + selectedIndex, centerX, centerY);
				centerX = 9;
				centerY = screenHeight - 58;
				if (selectedIndex == 1) {
					// Before time entry starts, item 1 shows its description like the other items;
					// once entry starts it shows the time editor.
					if (inputState < 0) {
						smallText.drawLine(26 + selectedIndex, centerX, centerY);
					} else {
						centerX = (screenWidth >> 1) - (BitmapFont.lineWidth(48) >> 1);
						centerY = screenHeight - 56;
						smallText.drawLine(48, centerX, centerY);
						drawX = (screenWidth >> 1) - (screenWidth >> 4) - 38;
						centerY = screenHeight - 42;

						// Blinking cursor over the digit being entered
						if (frameTime < 300L || frameTime > 600L) {
							largeText.drawGlyph(62, drawX + cursorOffset, centerY);
						}

						drawX = (screenWidth >> 1) - (screenWidth >> 4);
						centerY = screenHeight - 44;
						// Draws the entered minutes and seconds that the digit keys in onKey
						// build.
						largeText.drawTime(firstValue, secondValue, drawX, centerY);
						drawX = (screenWidth >> 1) + (BitmapFont.lineWidth(57) >> 2);
						centerY = screenHeight - 40;
						smallText.drawLine(56, drawX, centerY);
					}
				} else {
					smallText.drawLine(26 + selectedIndex, centerX, centerY);
				}
			} else {
				centerX = (screenWidth >> 1) - (BitmapFont.lineWidth(22 + selectedIndex) >> 1);
				centerY = screenHeight - 85;
				graphics.setColor(5805669);
				graphics.fillRoundRect(centerX, centerY, BitmapFont.lineWidth(22 + selectedIndex), 13, 10, 10);
				graphics.setColor(13800032);
				graphics.drawRoundRect(centerX, centerY, BitmapFont.lineWidth(22 + selectedIndex), 13, 10, 10);
				graphics.setColor(5805669);
				centerX = 1;
				centerY = screenHeight - 70;
				graphics.fillRoundRect(centerX, centerY, screenWidth - 2, 57, 35, 35);
				graphics.setColor(13800032);
				graphics.drawRoundRect(centerX, centerY, screenWidth - 2, 57, 35, 35);
				centerX = (screenWidth >> 1) - (BitmapFont.lineWidth(22 + selectedIndex) >> 1) + 5;
				centerY = screenHeight - 85;
				largeText.drawLine(22 + selectedIndex, centerX, centerY);
				centerX = 9;
				centerY = screenHeight - 68;
				if (selectedIndex == 1 && inputState >= 0) {
					drawX = (screenWidth >> 1) - (BitmapFont.lineWidth(48) >> 1);
					centerY = screenHeight - 66;
					smallText.drawLine(48, drawX, centerY);
					drawX = (screenWidth >> 1) - (screenWidth >> 3) - 38;
					centerY = screenHeight - 42;

					// Blinking cursor over the digit being entered
					if (frameTime < 300L || frameTime > 600L) {
						largeText.drawGlyph(62, drawX + cursorOffset, centerY);
					}

					drawX = (screenWidth >> 1) - (screenWidth >> 3);
					centerY = screenHeight - 44;
					largeText.drawTime(firstValue, secondValue, drawX, centerY);
					drawX = (screenWidth >> 1) - (BitmapFont.lineWidth(56) >> 3);
					centerY = screenHeight - 40;
					smallText.drawLine(56, drawX, centerY);
				} else {
					smallText.drawLine(26 + selectedIndex, centerX, centerY);
				}
			}
			// When TitleScreen.selected is 3 the label is placed 10 px further right than its
			// width alone would put it.
			if (TitleScreen.selected != 3) {
				// Right softkey label
				largeText.drawLine(3, screenWidth - BitmapFont.lineWidth(3), screenHeight - 12);
			} else {
				// Right softkey label with adjusted offset
				largeText.drawLine(3, screenWidth - (BitmapFont.lineWidth(3) - 10), screenHeight - 12);
			}

			// Navigation arrows
			largeText.drawGlyph(143, (screenWidth >> 1) - 13, screenHeight - 16);
			largeText.drawGlyph(142, screenWidth >> 1, screenHeight - 16);

		} else if (phase == 1) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			centerX = (screenWidth >> 1) - (BitmapFont.lineWidth(11) >> 1);
			centerY = (screenHeight >> 1) - 50;
			centerX += 8;
			largeText.drawLine(11, centerX, centerY);
			centerX = (screenWidth >> 1) - (BitmapFont.lineWidth(30 + MenuScreen.themeIndex) >> 1);
			centerY = (screenHeight >> 1) + 50;
			centerX += 9;
			largeText.drawLine(30 + MenuScreen.themeIndex, centerX, centerY);
			centerX = (screenWidth >> 1) - 18;
			centerY = (screenHeight >> 1) - 18;
			graphics.setColor(5805669);
			graphics.fillArc(centerX, centerY, 38, 38, 0, spinAngle);
			graphics.setColor(13800032);
			graphics.drawArc(centerX - 1, centerY - 1, 40, 40, 0, 360);
			graphics.setColor(16777215);
			centerX = (screenWidth >> 1) + 10 - 3;
			centerY = (screenHeight >> 1) - 10;
			// Right-aligned so that one- and two-digit counts end at the same x position.
			largeText.drawNumberRight(countdown, centerX, centerY);
		} else if (phase == 2) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);

			centerX = (screenWidth >> 1) - (BitmapFont.lineWidth(64) >> 1);
			centerY = (screenHeight >> 1) - (screenHeight >> 3) - 5;
			graphics.setColor(5805669);
			graphics.fillRoundRect(centerX, centerY, BitmapFont.lineWidth(64), 13, 10, 10);
			graphics.fillRoundRect(1, (screenHeight >> 1) - 10, screenWidth - 2, (screenHeight >> 1) - (screenHeight >> 4), 45, 45);
			graphics.setColor(13800032);
			graphics.drawRoundRect(centerX, centerY, BitmapFont.lineWidth(64), 13, 10, 10);
			graphics.drawRoundRect(1, (screenHeight >> 1) - 10, screenWidth - 2, (screenHeight >> 1) - (screenHeight >> 4), 45, 45);

			centerX += 8;
			largeText.drawLine(64, centerX, centerY);
			drawX = 12;

			if (infoPage == 1) {
				// Screens wider than 200 px get a text area that reaches 140 px below the middle
				// instead of 60.
				if (screenWidth > 200) {
					textOverflow = smallText.drawPageBreaks(61, drawX, (screenHeight >> 1) - 5,
							(screenHeight >> 1) + 140, scrollStep, 20);
				} else {
					textOverflow = smallText.drawPageBreaks(61, drawX, (screenHeight >> 1) - 5,
							(screenHeight >> 1) + 60, scrollStep, 20);
				}
			} else if (infoPage == 0) {
				if (screenWidth > 200) {
					textOverflow = smallText.drawPage(13 + MenuScreen.themeIndex, drawX, (screenHeight >> 1) - 5,
							(screenHeight >> 1) + 140, pageCounter);
				} else {
					textOverflow = smallText.drawPage(13 + MenuScreen.themeIndex, drawX, (screenHeight >> 1) - 5,
							(screenHeight >> 1) + 60, pageCounter);
				}
			}

			// Scroll indicators based on layout state
			switch (layout) {
			// Case 1 has no break, so it falls through to also draw the down glyph of case 2.
			case 0:
				largeText.drawGlyph(145, (screenWidth >> 1) - 5, screenHeight - 21);
				break;

			case 1:
				largeText.drawGlyph(145, (screenWidth >> 1) - 5, screenHeight - 21);
			case 2:
				largeText.drawGlyph(144, (screenWidth >> 1) - 5, screenHeight - 11);
				break;
			}
			// Right softkey label
			largeText.drawLine(47, screenWidth - BitmapFont.lineWidth(47), screenHeight - 13);
		}

	}

	/**
	 * Updates the screen logic over time.
	 * Runs the countdown, creates and switches to the game screen, and drifts
	 * the background models.
	 */
	protected final void update() {
		this.updateFrameTime();
		// Only the blink timer uses this sum; the countdown advances per update, not per
		// millisecond.
		frameTime += BaseScreen.frameDelta;

		// Wrap the blink timer
		if (frameTime > 900L) {
			frameTime = 0L;
		}
		if (phase == 1) {
			// Each update takes 30 degrees off the arc; on the update it goes below 0 the number
			// drops by one and the arc refills, e.g. 360, 330, ..., 0, -30, which sets countdown 9
			// and arc 360.
			spinAngle -= 30;
			if (spinAngle < 0) {
				--countdown;
				spinAngle = 360;
			}
			// Builds the game screen once, on the update where the arc reaches 0 while 5 is shown,
			// which is before the countdown ends.
			if (countdown == 5 && spinAngle == 0) {
				if (lastSelected != selectedIndex) {
					// The flags set in onKey decide the screen type: timed entry sets timedMode,
					// index 2 sets lockedMode, index 3 sets cubeMode, and otherwise the plain
					// PuzzleCanvas is used.
					if (PuzzleCanvas.timedMode) {
						GameView.screens[2] = new CountdownScreen();
					} else if (PuzzleCanvas.lockedMode) {
						GameView.screens[2] = new PuzzleScreen();
					} else if (!cubeMode) {
						GameView.screens[2] = new PuzzleCanvas();
					} else {
						GameView.screens[2] = new SudokuScreen();
					}
					lastSelected = selectedIndex;
				}
			} else if (countdown < 1) {
				phase = 2;
			}
		} else {
			// After confirming in phase 2, the update enters the screen prepared during the
			// countdown and makes it the active screen.
			if (phase == 2 && exitRequested) {
				GameView.screens[2].onEnter();
				GameView.screenIndex = 2;
			} else {
				// Each update moves five rocks and five stars by fixed steps, giving the
				// background a steady drift.
				GameWorld.models[0].movePosition(-0.1F, 0.1F, 0.1F);
				GameWorld.models[1].movePosition(0.02F, 0.2F, 0.2F);
				GameWorld.models[2].movePosition(-0.05F, -0.05F, 0.3F);
				GameWorld.models[3].movePosition(0.1F, 0.3F, 0.1F);
				GameWorld.models[4].movePosition(0.04F, -0.07F, 0.2F);
				GameWorld.models[22].movePosition(-0.08F, 0.2F, 0.2F);
				GameWorld.models[23].movePosition(0.04F, 0.1F, 0.1F);
				GameWorld.models[24].movePosition(-0.06F, -0.05F, 0.3F);
				GameWorld.models[25].movePosition(0.1F, 0.9F, 0.1F);
				GameWorld.models[26].movePosition(0.04F, -0.07F, 0.1F);
				GameWorld.models[42].movePosition(-0.04F, 0.06F, 0.1F);
				GameWorld.models[43].movePosition(0.02F, -0.05F, 0.3F);
				GameWorld.models[44].movePosition(-0.04F, -0.02F, 0.2F);
				GameWorld.models[45].movePosition(-0.03F, -0.03F, 0.1F);
				GameWorld.models[46].movePosition(0.04F, -0.07F, 0.1F);
				// Respawning is checked only on updates whose millisecond clock is a multiple of
				// 60; any model beyond ±8 on x or y is put back at z = -20.
				if ((int) System.currentTimeMillis() % 60 == 0) {
					for (int i = GameWorld.models.length - 1; i >= 0; --i) {
						// nextInt() % 10 can be negative, so the new x and y fall in -9..9.
						int xRand = GameWorld.random.nextInt() % 10;
						int yRand = GameWorld.random.nextInt() % 10;
						if (GameWorld.models[i].getPosition(0) > 8.0F) {
							GameWorld.models[i].setPosition(xRand, yRand, -20.0F);
						} else if (GameWorld.models[i].getPosition(0) < -8.0F) {
							GameWorld.models[i].setPosition(xRand, yRand, -20.0F);
						} else if (GameWorld.models[i].getPosition(1) > 8.0F) {
							GameWorld.models[i].setPosition(xRand, yRand, -20.0F);
						} else if (GameWorld.models[i].getPosition(1) < -8.0F) {
							GameWorld.models[i].setPosition(xRand, yRand, -20.0F);
						}
					}
				}
			}
		}

	}

	/**
	 * Handles input keys for navigation and time entry.
	 * In the menu it changes and confirms the selection; digit keys enter the
	 * minutes and seconds for the timed mode.
	 * 
	 * @param key Keystroke constant
	 */
	protected final void onKey(int key) {
		switch (key) {
		// Key -6 is taken and ignored so it does not reach the other cases.
		case -6:
			break;
		case -7:
		case -5:
			MusicPlayer.stop();
			if (phase == 0) {
				switch (selectedIndex) {
				case 0:
					phase = 1;
					break;
				// The first confirm on item 1 only starts entry (locked, inputState 0); a later
				// confirm with a non-zero time, e.g. 02:30, copies it to PuzzleCanvas and starts
				// the countdown in timed mode.
				case 1:
					inputState = 0;
					locked = true;
					PuzzleCanvas.minutes = firstValue;
					PuzzleCanvas.seconds = secondValue;
					if (PuzzleCanvas.minutes > 0 || PuzzleCanvas.seconds > 0) {
						hasEntry = true;
					}

					if (hasEntry) {
						phase = 1;
						PuzzleCanvas.timedMode = true;
						inputState = -1;
					}
					break;
				// Items 2 and 3 start the countdown at once; the flag they set picks the screen
				// built in update.
				case 2:
					phase = 1;
					PuzzleCanvas.lockedMode = true;
					break;
				case 3:
					phase = 1;
					cubeMode = true;
					break;
				}
			} else if (phase == 2) {
				// Phase 2 only records the request here; update performs the switch, and the tune
				// played depends on cubeMode.
				exitRequested = true;
				if (!cubeMode) {
					GameWorld.soundManager.play("/Sounds/Anim.mid", 1);
				} else {
					GameWorld.soundManager.play("/Sounds/Classic.mid", -1);
				}
			}
			break;
		case Canvas.KEY_NUM0:
		case Canvas.KEY_NUM1:
		case Canvas.KEY_NUM2:
		case Canvas.KEY_NUM3:
		case Canvas.KEY_NUM4:
		case Canvas.KEY_NUM5:
		case Canvas.KEY_NUM6:
		case Canvas.KEY_NUM7:
		case Canvas.KEY_NUM8:
		case Canvas.KEY_NUM9:
		case 58:
			// Turns the key code into its digit value.
			key -= Canvas.KEY_NUM0;

			// Entry order: minute tens, minute ones, second tens, second ones
			switch (inputState) {
			case 0:
				if (key < 6) {
					// Tens digit limited to 0..5 and the ones digit kept, e.g. firstValue 7 with
					// key 4 becomes 47; larger digits leave the cursor in place.
					firstValue = firstValue % 10 + key * 10;
					cursorOffset = 8;
					inputState = 1;
				}
				break;

			case 1:
				// Replaces the ones digit and keeps the tens, e.g. 45 with key 7 becomes 45 + 7 -
				// 5 = 47.
				firstValue = firstValue + key - firstValue % 10;
				cursorOffset = 21;
				inputState = 2;
				break;

			case 2:
				if (key < 6) {
					secondValue = secondValue % 10 + key * 10;
					cursorOffset = 29;
					inputState = 3;
				}
				break;

			case 3:
				secondValue = secondValue + key - secondValue % 10;
				cursorOffset = 0;
				inputState = 0;
			}
			break;
		case -4:
			// Waiting for animTime to equal timerTarget stops a new move from starting while the
			// clock is still turning.
			if (phase == 0 && !locked && clockModel.animTime == timerTarget) {
				movingRight = true;
				movingLeft = false;
				// updateTimers runs before the index changes, so it picks the segment by the item
				// being left.
				updateTimers();
				++selectedIndex;
				if (selectedIndex > maxIndex) {
					selectedIndex = 0;
				}
			}
			break;
		case -3:
			if (phase == 0 && !locked && clockModel.animTime == timerTarget) {
				movingRight = false;
				movingLeft = true;
				updateTimers();
				--selectedIndex;
				if (selectedIndex < 0) {
					selectedIndex = maxIndex;
				}
			}
			break;
		case -2:
			// Key -2 moves forward through the info text: on infoPage 0 it pages on until the last
			// drawPage call returns true, then switches to infoPage 1.
			if (infoPage == 0 && phase == 2) {
				if (screenWidth > 200) {
					layout = 2;
				} else {
					layout = 1;
				}

				if (!textOverflow) {
					++pageCounter;
				} else {
					infoPage = 1;
				}
				break;
			}

			if (infoPage == 1 && phase == 2) {
				// Scrolling only happens on screens under 200 px wide; at exactly 200 px this key
				// does nothing on infoPage 1.
				if (screenWidth < 200) {
					if (!textOverflow) {
						++scrollStep;
					}

					// Each scroll step counts as 14 px, so from step 4 on (56 px) only the up
					// glyph is shown.
					if (scrollStep * 14 >= 56) {
						layout = 2;
					} else {
						layout = 1;
					}
				}
				break;
			}
			break;

		case -1:
			if (infoPage == 0 && phase == 2) {
				// Stepping back to page 0 clears the scroll glyphs, since layout 0 draws glyph 145
				// only.
				if (pageCounter > 0) {
					--pageCounter;
					if (pageCounter == 0) {
						layout = 0;
					}
				}
				break;
			}

			if (infoPage == 1 && phase == 2) {
				if (screenWidth > 200) {
					layout = 0;
				} else {
					layout = 1;
				}

				// Scrolls back on infoPage 1 and returns to paged text once scrollStep is already
				// 0.
				if (scrollStep > 0) {
					--scrollStep;
				} else {
					infoPage = 0;
				}
			}
		}
	}

	public final void onEnter() {
		// With MenuScreen.cursorIndex 0 the menu is skipped and the countdown starts at once.
		if (MenuScreen.cursorIndex == 0) {
			phase = 1;
		} else {
			phase = 0;
		}

		cubeMode = false;
		PuzzleCanvas.timedMode = false;
		PuzzleCanvas.lockedMode = false;
		countdown = 10;
		selectedIndex = 0;
		camera.resetMatrix();
		CameraHelper.setTranslation(0.0F, 0.0F, -3.0099995F);
		CameraHelper.applyCamera();
		hasEntry = false;
		locked = false;
		inputState = -1;
		firstValue = 0;
		secondValue = 0;
		cursorOffset = 0;
		exitRequested = false;
		infoPage = 0;
		pageCounter = 0;
		scrollStep = 0;
		textOverflow = false;
		layout = 0;
		exitRequested = false;

		// The theme picks the keyframe range: 2000..2900 with three items, or 0..2000 with four,
		// starting on the segment for item 0.
		if (MenuScreen.themeIndex > 0) {
			clockModel.animTime = 2000;
			timerTarget = 2300;
			maxIndex = 2;
			// Poses the model at 2000 straight away so it does not show the start of the unthemed
			// range.
			clockModel.root.animate(2000);
		} else {
			clockModel.animTime = 0;
			timerTarget = 500;
			maxIndex = 3;
		}

	}

	/**
	 * Drops the screen's only reference to the clock model.
	 */
	protected final void releaseImages() {
		clockModel = null;
	}

	/**
	 * Sets animTime to the start of a keyframe segment and timerTarget to its end; render then
	 * plays the model toward the target.
	 */
	private void updateTimers() {
		// Unthemed segments are 500 ms long, e.g. moving right from item 1 plays 1000 to 1500, and
		// moving right from item 3 restarts at 0 to 500 as the index wraps to 0.
		if (MenuScreen.themeIndex == 0) {
			if (movingRight) {
				switch (selectedIndex) {
				case 0:
					clockModel.animTime = 500;
					timerTarget = 1000;
					break;

				case 1:
					clockModel.animTime = 1000;
					timerTarget = 1500;
					break;

				case 2:
					clockModel.animTime = 1500;
					timerTarget = 2000;
					break;

				case 3:
					clockModel.animTime = 0;
					timerTarget = 500;
				}
			} else if (movingLeft) {
				switch (selectedIndex) {
				case 0:
					clockModel.animTime = 500;
					timerTarget = 0;
					break;

				case 1:
					clockModel.animTime = 1000;
					timerTarget = 500;
					break;

				case 2:
					clockModel.animTime = 1500;
					timerTarget = 1000;
					break;

				case 3:
					clockModel.animTime = 2000;
					timerTarget = 1500;
				}
			}
		} else if (movingRight) {
			// Themed segments are about 300 ms, e.g. moving right from item 2 plays 2010 to 2300
			// as the index wraps to 0.
			switch (selectedIndex) {
			case 0:
				clockModel.animTime = 2300;
				timerTarget = 2600;
				break;

			case 1:
				clockModel.animTime = 2600;
				timerTarget = 2900;
				break;

			case 2:
				clockModel.animTime = 2010;
				timerTarget = 2300;
			}
		} else if (movingLeft) {
			switch (selectedIndex) {
			case 0:
				clockModel.animTime = 2300;
				timerTarget = 2010;
				break;

			case 1:
				clockModel.animTime = 2600;
				timerTarget = 2300;
				break;

			case 2:
				clockModel.animTime = 2900;
				timerTarget = 2600;
			}
		}

	}

	static int getSelectedIndex() {
		return selectedIndex;
	}

}
