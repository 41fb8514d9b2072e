/*
 * Runs the animated main menu: a solar-system model plays an intro and then turns to a set pose
 * for each of the five puzzle themes, while fifteen background models drift and are sent back when
 * they stray too far. The base class calls onEnter when the screen appears, update and render
 * every frame for the 3D layer, and paint for the 2D overlay; onKey changes the shared state that
 * all three read. The fields ending in Open and mainMenuActive act as one mode switch, so at most
 * one panel (options, rules, about, best times or exit prompt) is drawn at a time. Theme changes
 * are two-stage: themeIndex changes on the key press, while activeTheme only follows once the
 * title has slid off screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends BaseScreen
{
	/**
	 * Six rows of glyph codes, drawn with largeText.drawShorts and measured with
	 * BitmapFont.shortWidth instead of being stored as Strings; each row's own length is passed as
	 * the glyph count.
	 */
	private short[][] languageNames = new short[][]
	{
		{37, 77, 70, 75, 72, 82, 71},
		{46, 68, 67, 68, 81, 75, 64, 77, 67, 82},
		{38, 81, 64, 77, 122, 64, 72, 82},
		{36, 68, 84, 83, 82, 66, 71},
		{41, 83, 64, 75, 72, 64, 77, 78, 0},
		{37, 82, 79, 64, 131, 78, 75}
	};
	
	/**
	 * Static, so other screens read the same value. The left and right keys keep it within 0..4,
	 * and it picks the icon and title images, the panel colours, the rules text (13 + themeIndex)
	 * and the block of best times.
	 */
	public static int themeIndex = 0;
	/**
	 * Row under the menu cursor, 0..6. Once the keys have moved it, it stays between cursorMin and
	 * 6.
	 */
	public static int cursorIndex = 0;
	/**
	 * Options panel row: 0 toggles music, 1 toggles the symbol style, 2 cycles the language.
	 */
	private int optionRow;
	private final Image[] menuIcons;
	private final Image[] titleImages;
	private final Model3D solarModel;
	private final BestTimeStore bestTimes;
	/**
	 * One pixel less than the icon image height, so icons stacked at this spacing overlap by one
	 * pixel row.
	 */
	private final int iconHeight;
	private int accentColor = 0;
	private int panelFillColor = 0;
	private int panelStrokeColor = 0;
	/**
	 * Lowest menu row shown for the current theme, taken from BestTimeStore.unlocked; rows below
	 * it are neither drawn nor reachable with the cursor.
	 */
	private int cursorMin;
	/**
	 * Animation time that the solar model eases toward after the intro. Theme t rests at 3000 +
	 * 400·t, and 5000 acts as a second resting point for theme 0 when the selection wraps around.
	 */
	private int scrollTarget = 0;
	/**
	 * How far the icon column is pulled in from the right edge, from -20 to 70. The cursor only
	 * moves when it equals 70, i.e. when the column is fully in.
	 */
	private int slideOffset = 0;
	/**
	 * Theme whose images are drawn right now. It stays behind themeIndex until the title slide-out
	 * finishes, so the picture swaps while the title is off screen.
	 */
	private int activeTheme = 0;
	/**
	 * X position of the title image. It starts at -208, fully off the left edge, and comes to rest
	 * at 0.
	 */
	private short titleOffset = -208;
	private boolean mainMenuActive = true;
	private boolean optionsOpen = false;
	private boolean rulesOpen = false;
	private boolean timesOpen = false;
	private boolean aboutOpen = false;
	private boolean exitPromptOpen = false;
	private boolean digitsChosen;
	private boolean yesChosen;
	/**
	 * True while the title slides out toward the newly chosen theme. update clears it once the
	 * slide finishes, and the icons and title then slide back in.
	 */
	private boolean transitioning = false;
	/**
	 * Set when the intro reaches time 3000. Until then onKey ignores every key and the two glyphs
	 * under the menu are not drawn.
	 */
	private boolean animationDone;
	private boolean scrollingBackward;
	private boolean scrollingForward;
	private boolean firstRun = true;
	/**
	 * Page offsets for the about text and the theme rules text (pageStep) and for text 61
	 * (howToStep). buttonState 0, 1 or 2 picks which of glyphs 145 and 144 are drawn as paging
	 * hints.
	 */
	private int pageStep = 0;
	private int howToStep = 0;
	/**
	 * Result of the last drawPage or drawPageBreaks call. The down key only advances a page while
	 * it is false.
	 */
	private boolean textOverflow = false;
	private int rulesPage = 0;
	private int buttonState = 0;
	
	public MenuScreen()
	{
		this.menuIcons = new Image[5];
		this.titleImages = new Image[5];
		String[] themeSuffixes = new String[]
		{
			"/Classic",
			"/Jigsaw",
			"/Diagonal",
			"/Even-Odd",
			"/Sudoku147"
		};
		try
		{
			// Both images for theme i are loaded from the same suffix, so index i of menuIcons and
			// titleImages always refers to the same theme. The first failed load ends the loop and
			// leaves the rest of the slots empty.
			for (int i = 0; i < 5; i++)
			{
				this.menuIcons[i] = Image.createImage("/MenuIcons" + themeSuffixes[i] + ".png");
				this.titleImages[i] = Image.createImage("/GameTitles" + themeSuffixes[i] + ".png");
			}
		}
		catch (Exception caught)
		{
			caught.printStackTrace();
		}
		this.iconHeight = menuIcons[0].getHeight() - 1;
		this.digitsChosen = true;
		// Second argument 0 is passed as given to Model3D. The model's animTime drives both the
		// intro and the per-theme poses.
		this.solarModel = new Model3D("/Solar.m3g", 0);
		this.bestTimes = Planet.bestTimes;
		this.animationDone = false;
	}

	@Override
	protected final void onEnter()
	{
		// The first entry resets the camera with a far plane of 200. Later entries use a far plane
		// of 100 and reapply the stored camera without a reset.
		if (this.firstRun)
		{
			camera.resetMatrix();
			CameraHelper.setPerspective(60.0F, 0.1F, 200.0F);
			this.firstRun = false;
		}
		else
		{
			CameraHelper.setPerspective(60.0F, 0.1F, 100.0F);
			CameraHelper.applyCamera();
		}
		// Starting in the transitioning state makes update slide the title out and back in, which
		// also brings activeTheme in line with themeIndex.
		this.transitioning = true;
		cursorIndex = BestTimeStore.unlocked[themeIndex];
		this.cursorMin = BestTimeStore.unlocked[themeIndex];
		GameWorld.soundManager.play("/Sounds/7S_BG.mid", -1);
		frameDelta = this.scrollTarget;
		// Puts the model back at the pose of the current theme (3000 + 400·t) at once, so
		// returning to the menu does not replay the move toward that pose. Before the intro has
		// finished, scrollTarget is still 0.
		this.solarModel.animTime = this.scrollTarget;
		this.solarModel.root.animate(this.solarModel.animTime);
	}

	protected final void update()
	{
		updateFrameTime();

		// Slide-out stage: the icons move right by 10 per frame until they stop at -20, and the
		// title moves left by 20 per frame. From titleOffset 0 that takes 8 frames to pass -150.
		// Then the new theme's images and unlocked cursor floor are adopted.
		if (this.transitioning && this.animationDone)
		{
			this.slideOffset -= 10;
			if (this.slideOffset <= -20)
				this.slideOffset = -20;
			this.titleOffset -= 20;
			if (this.titleOffset <= -150)
			{
				this.activeTheme = themeIndex;
				cursorIndex = BestTimeStore.unlocked[themeIndex];
				this.cursorMin = cursorIndex;
				this.transitioning = false;
			}
		}
		else if (!this.transitioning && this.animationDone)
		{
			this.slideOffset += 10;
			if (this.slideOffset >= 70)
				this.slideOffset = 70;
			this.titleOffset += 20;
			if (this.titleOffset >= 0)
				this.titleOffset = 0;
		}
		else if (this.animationDone)
		{
			this.slideOffset += 10;
			if (this.slideOffset >= 70)
				this.slideOffset = 70;
		}
		// Intro: advances animTime by the frame time until it reaches 3000, then clamps there and
		// sets scrollTarget to the matching rest pose, which is theme 0's.
		if (!this.animationDone)
		{
			this.solarModel.animTime += frameDelta;
			this.solarModel.root.animate(this.solarModel.animTime);
			if (this.solarModel.animTime >= 3000)
			{
				this.animationDone = true;
				this.solarModel.animTime = 3000;
				this.scrollTarget = 3000;
			}
		}
		else
		{
			// After the intro, the model eases toward scrollTarget in the direction of the last
			// theme key and clamps there, so overshooting a frame never passes the target pose.
			this.solarModel.root.animate(this.solarModel.animTime);
			if (this.scrollingForward)
			{
				this.solarModel.animTime += frameDelta;
				if (this.solarModel.animTime >= this.scrollTarget)
					this.solarModel.animTime = this.scrollTarget;
			}
			else if (this.scrollingBackward)
			{
				this.solarModel.animTime -= frameDelta;
				if (this.solarModel.animTime <= this.scrollTarget)
					this.solarModel.animTime = this.scrollTarget;
			}
		}
		// Each of the fifteen background models drifts by a fixed step per frame. render draws
		// exactly this set of indices.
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
		// Runs only on frames where the millisecond clock, cast to int, is a multiple of 60. The
		// check then covers every entry in GameWorld.models, not only the fifteen that drift.
		if ((int) System.currentTimeMillis() % 60 == 0)
			for (int index = GameWorld.models.length - 1; index >= 0; index--)
			{
				// nextInt() may be negative, so % 10 gives -9..9. A model beyond ±8 on either of
				// its first two coordinates is sent back to a random spot in that range at depth
				// -20.
				int randX = GameWorld.random.nextInt() % 10;
				int randY = GameWorld.random.nextInt() % 10;
				if (GameWorld.models[index].getPosition(0) > 8.0F)
					GameWorld.models[index].setPosition(randX, randY, -20.0F);
				else if (GameWorld.models[index].getPosition(0) < -8.0F)
					GameWorld.models[index].setPosition(randX, randY, -20.0F);
				else if (GameWorld.models[index].getPosition(1) > 8.0F)
					GameWorld.models[index].setPosition(randX, randY, -20.0F);
				else if (GameWorld.models[index].getPosition(1) < -8.0F)
					GameWorld.models[index].setPosition(randX, randY, -20.0F);
			}
	}

	protected final void render()
	{
		// releaseTarget sits in finally so the Graphics target is released even when a model
		// render throws. Without that, the next bindTarget would fail.
		try
		{
			graphics3D.bindTarget(graphics);
			graphics3D.clear(background);
			GameWorld.models[0].render();
			GameWorld.models[1].render();
			GameWorld.models[2].render();
			GameWorld.models[3].render();
			GameWorld.models[4].render();
			GameWorld.models[22].render();
			GameWorld.models[23].render();
			GameWorld.models[24].render();
			GameWorld.models[25].render();
			GameWorld.models[26].render();
			GameWorld.models[42].render();
			GameWorld.models[43].render();
			GameWorld.models[44].render();
			GameWorld.models[45].render();
			GameWorld.models[46].render();
			this.solarModel.render();
		}
		catch (Exception caught)
		{
			caught.printStackTrace();
		}
		finally
		{
			graphics3D.releaseTarget();
		}
	}

	protected final void paint()
	{
		// i counts icons from the bottom of the screen, starting at 1.
		int i = 1;
		this.graphics.drawImage(this.titleImages[this.activeTheme], this.titleOffset, 0, 0);
		// row counts down from 6 to cursorMin, so row 6 sits lowest and each lower row number sits
		// one iconHeight higher. With cursorMin 1, rows 6..1 give six icons, and row r shows text
		// line r + 4.
		int row = 7;
		
		if (mainMenuActive)
		{
			while (--row >= this.cursorMin)
			{
				if (i == 1)
					graphics.drawImage(menuIcons[activeTheme], screenWidth - slideOffset,
							screenHeight - iconHeight * i, 0);
				else
					graphics.drawImage(menuIcons[activeTheme], screenWidth - slideOffset,
							screenHeight - (iconHeight * i), 0);
				// Only the row under the cursor is drawn with largeText; every other row is
				// drawn with smallText at the same offset.
				if (row == cursorIndex)
					largeText.drawLine(row+4, (screenWidth - slideOffset) + 10,
							(screenHeight - iconHeight * i) + 4);
				else
					smallText.drawLine(row+4, (screenWidth - slideOffset) + 10,
							(screenHeight - iconHeight * i) + 4);
				i++;
			}
			if (animationDone)
			{
				largeText.drawGlyph(143, (screenWidth>>1)-20, screenHeight - 16);
				largeText.drawGlyph(142, (screenWidth>>1), screenHeight - 16);
			}
		}

		// The panel colours are chosen per theme only while a panel is open. The fill, outline and
		// accent values last until the next panel is painted.
		if (optionsOpen || rulesOpen || aboutOpen || timesOpen || exitPromptOpen)
			switch (themeIndex)
			{
				case 0:
					accentColor = 0x00D8700C;
					panelFillColor = 0x00E1B883;
					panelStrokeColor = 0x00C19154;
					break;
				case 1:
					accentColor = 0x00D82F2F;
					panelFillColor = 0x00DE8B8B;
					panelStrokeColor = 0x00C36969;
					break;
				case 2:
					accentColor = 0x00757575;
					panelFillColor = 0x00ADADAD;
					panelStrokeColor = 0x008F8F8F;
					break;
				case 3:
					accentColor = 0x00299C42;
					panelFillColor = 0x0074C685;
					panelStrokeColor = 0x00359F4C;
					break;
				case 4:
					accentColor = 0x4F9F;
					panelFillColor = 0x5790BB;
					panelStrokeColor = 0x326BA3;
			}

		// The options panel starts three quarters of the way down. On a 320-pixel-high screen that
		// is y 240 with height 320 - 240 - 15 = 65.
		if (optionsOpen)
		{
			graphics.setColor(panelFillColor);
			graphics.fillRoundRect(1, (screenHeight>>2)*3,
					screenWidth-2, screenHeight-(screenHeight>>2)*3-15, 35, 35);
			graphics.setColor(panelStrokeColor);
			graphics.drawRoundRect(1, (screenHeight>>2)*3,
					(screenWidth-2), screenHeight-(screenHeight>>2)*3-15, 35, 35);
		}
		else if (rulesOpen || aboutOpen || timesOpen)
		{
			graphics.setColor(panelFillColor);
			graphics.fillRoundRect(1, (screenHeight>>1)+(screenHeight>>3)-5,
					screenWidth-2, (screenHeight-(screenHeight>>1)-(screenHeight>>3))-15, 45, 45);
			graphics.setColor(panelStrokeColor);
			graphics.drawRoundRect(1, (screenHeight>>1)+(screenHeight>>3)-5,
					screenWidth-2, (screenHeight-(screenHeight>>1)-(screenHeight>>3))-15, 45, 45);
		}
		else if (exitPromptOpen)
			if (screenWidth>200)
			{
				graphics.setColor(panelFillColor);
				graphics.fillRoundRect(1, screenHeight-(screenHeight>>2),
						screenWidth-2, (screenHeight>>2)-15, 45, 45);
				graphics.setColor(panelStrokeColor);
				graphics.drawRoundRect(1, screenHeight-(screenHeight>>2),
						screenWidth-2, (screenHeight>>2)-15, 45, 45);
			}
			else
			{
				graphics.setColor(panelFillColor);
				graphics.fillRoundRect(1, screenHeight-(screenHeight>>2),
						screenWidth-2, (screenHeight>>2)-2, 45, 45);
				graphics.setColor(panelStrokeColor);
				graphics.drawRoundRect(1, screenHeight-(screenHeight>>2),
						screenWidth-2, (screenHeight>>2)-2, 45, 45);
			}
		if (optionsOpen)
		{
			// Every TitleScreen.selected value except 3 uses this layout. Value 3 gets the branch
			// below, with its own offsets and, on narrow screens, different positions for the
			// symbol choices.
			if (TitleScreen.selected!=3)
			{
				if (optionRow==0)
				{
					smallText.drawLine(0, (screenWidth>>1)-(BitmapFont.lineWidth(0)>>1),
							((screenHeight>>2)*3)+4);
					if (MusicPlayer.enabled)
					{
						graphics.setColor(accentColor);
						graphics.fillRoundRect((screenWidth>>1)-(BitmapFont.lineWidth(1)+(BitmapFont.lineWidth(19)>>1))-1,
								((screenHeight>>2)*3)+20, BitmapFont.lineWidth(1), 13, 10, 10);
						largeText.drawLine(1, (screenWidth>>1)-(BitmapFont.lineWidth(1)+(BitmapFont.lineWidth(19)>>1)),
								((screenHeight>>2)*3)+20);
						smallText.drawLine(2, (screenWidth>>1)+BitmapFont.lineWidth(2),
								((screenHeight>>2)*3)+20);
					}
					else
					{
						graphics.setColor(accentColor);
						graphics.fillRoundRect((screenWidth>>1)+BitmapFont.lineWidth(2)-2,
								((screenHeight>>2)*3)+20, BitmapFont.lineWidth(2), 13, 10, 10);
						smallText.drawLine(1, (screenWidth>>1)-(BitmapFont.lineWidth(1)+(BitmapFont.lineWidth(19)>>1)),
								((screenHeight>>2)*3)+20);
						largeText.drawLine(2, (screenWidth>>1)+BitmapFont.lineWidth(2),
								((screenHeight>>2)*3)+20);
					}
				}
				else if (optionRow == 1)
				{
					smallText.drawLine(18, (screenWidth>>1)-(BitmapFont.lineWidth(18)>>1),
							((screenHeight>>2)*3)+4);
					// Only themes 0-2 offer a symbol choice; digitsChosen picks 1 and otherwise
					// 3. Other themes always get symbol style 1, set here as a side effect of
					// painting.
					if (themeIndex==0
							|| themeIndex==1
							|| themeIndex==2)
					{
						if (digitsChosen)
						{
							PuzzleCanvas.symbolStyle = 1;
							graphics.setColor(accentColor);
							graphics.fillRoundRect((screenWidth>>1)-BitmapFont.lineWidth(19)-(screenWidth>>4)-2,
									((screenHeight>>2)*3)+20, BitmapFont.lineWidth(19), 13, 10, 10);
							largeText.drawLine(19, (screenWidth>>1)-BitmapFont.lineWidth(19)-(screenWidth>>4),
									((screenHeight>>2)*3)+20);
							smallText.drawLine(20, (screenWidth>>1)+(screenWidth>>4),
									((screenHeight>>2)*3)+20);
						}
						else
						{
							PuzzleCanvas.symbolStyle = 3;
							graphics.setColor(accentColor);
							graphics.fillRoundRect((screenWidth>>1)+(screenWidth>>4)-2,
									((screenHeight>>2)*3)+20, BitmapFont.lineWidth(20), 13, 10, 10);
							smallText.drawLine(19, (screenWidth>>1)-BitmapFont.lineWidth(19)-(screenWidth>>4),
									((screenHeight>>2)*3)+20);
							largeText.drawLine(20, (screenWidth>>1)+(screenWidth>>4),
									((screenHeight>>2)*3)+20);
						}
					}
					else
					{
						PuzzleCanvas.symbolStyle = 1;
						largeText.drawLine(19, (screenWidth>>1)-(BitmapFont.lineWidth(19)+(BitmapFont.lineWidth(19)>>1)),
								(screenHeight>>2)*3+20);
					}
				}
				else if (optionRow==2)
				{
					// languageNames is indexed by TitleScreen.selected, which the keys keep in 0..5
					// to match its six rows.
					graphics.fillRoundRect((screenWidth>>1)-(BitmapFont.shortWidth(languageNames[TitleScreen.selected],
							languageNames[TitleScreen.selected].length)>>1), ((screenHeight>>2)*3)+24,
							BitmapFont.shortWidth(languageNames[TitleScreen.selected],
									languageNames[TitleScreen.selected].length), 13, 10, 10);
					smallText.drawLine(67, (screenWidth>>1)-(BitmapFont.lineWidth(67)>>1),
							((screenHeight>>2)*3)+4);
					largeText.drawShorts(languageNames[TitleScreen.selected],
							(screenWidth>>1)-(BitmapFont.shortWidth(languageNames[TitleScreen.selected],
									languageNames[TitleScreen.selected].length)>>1),
									((screenHeight>>2)*3)+20, this.languageNames[TitleScreen.selected].length);
					largeText.drawGlyph(147, (screenWidth>>1)-(BitmapFont.shortWidth(languageNames[TitleScreen.selected], languageNames[TitleScreen.selected].length)>>1)-20,
							((screenHeight>>2)*3)+24);
					largeText.drawGlyph(146, (screenWidth>>1)+(BitmapFont.shortWidth(languageNames[TitleScreen.selected], languageNames[TitleScreen.selected].length)>>1)+10,
							((screenHeight>>2)*3)+24);
				}
				// Glyphs 145 and 144 are drawn one above the other at the bottom centre as hints
				// for moving between option rows.
				largeText.drawGlyph(145, (screenWidth>>1)-5,
						screenHeight-20);
				largeText.drawGlyph(144, (screenWidth>>1)-5,
						screenHeight-12);
			}
			else
			{
				if (optionRow == 0)
				{
					smallText.drawLine(0, (screenWidth>>1)-(BitmapFont.lineWidth(0)>>1),
							((screenHeight>>2)*3)+4);
					if (MusicPlayer.enabled)
					{
						graphics.setColor(accentColor);
						graphics.fillRoundRect((screenWidth>>1)-BitmapFont.lineWidth(1)-2,
								((screenHeight>>2)*3 )+20, BitmapFont.lineWidth(1)-7, 13, 10, 10);
						largeText.drawLine(1, (screenWidth>>1)-BitmapFont.lineWidth(1)+1,
								((screenHeight>>2)*3 )+20);
						smallText.drawLine(2, (screenWidth>>1)+1,
								((screenHeight>>2)*3)+20);
					}
					else
					{
						graphics.setColor(accentColor);
						graphics.fillRoundRect((screenWidth>>1)-2,
								((screenHeight>>2)*3)+20, BitmapFont.lineWidth(2)-7, 13, 10, 10);
						smallText.drawLine(1, (screenWidth>>1)-(BitmapFont.lineWidth(1)+1),
								((screenHeight>>2)*3)+20);
						largeText.drawLine(2, (screenWidth>>1)+1,
								((screenHeight>>2)*3)+20);
					}
				}
				else if (optionRow == 1)
				{
					smallText.drawLine(18, (screenWidth>>1)-(BitmapFont.lineWidth(18)>>1)+10,
							((screenHeight>>2)*3)+4);
					if (themeIndex==0
							||themeIndex==1
							||themeIndex==2)
					{
						if (digitsChosen)
						{
							PuzzleCanvas.symbolStyle = 1;
							graphics.setColor(accentColor);
							if(screenWidth>200)
							{
								graphics.fillRoundRect((screenWidth>>1)-BitmapFont.lineWidth(19)+(screenWidth>>4)-2,
										((screenHeight>>2)*3 )+20, BitmapFont.lineWidth(19)-8, 13, 10, 10);
								largeText.drawLine(19, (screenWidth>>1)-BitmapFont.lineWidth(19)+(screenWidth>>4),
										((screenHeight>>2)*3 )+20);
								smallText.drawLine(20, (screenWidth>>1)+(screenWidth>>4),
										((screenHeight>>2)*3)+20);
							}
							else
							{
								graphics.fillRoundRect((screenWidth>>1)-BitmapFont.lineWidth(19),
										((screenHeight>>2)*3 )+20, BitmapFont.lineWidth(19)-8, 13, 10, 10);
								largeText.drawLine(19, (screenWidth>>1)-BitmapFont.lineWidth(19)+3,
										((screenHeight>>2)*3 )+20);
								smallText.drawLine(20, (screenWidth>>1)-6,
										((screenHeight>>2)*3)+20);
							}
						}
						else
						{
							PuzzleCanvas.symbolStyle = 3;
							graphics.setColor(accentColor);
							if(screenWidth>200)
							{
								graphics.fillRoundRect((screenWidth>>1)+(screenWidth>>4)-3,
										((screenHeight>>2)*3 )+20, BitmapFont.lineWidth(20)-8, 13, 10, 10);
								smallText.drawLine(19, (screenWidth>>1)-BitmapFont.lineWidth(19)+(screenWidth>>4),
										((screenHeight>>2)*3)+20);
								largeText.drawLine(20, (screenWidth>>1)+(screenWidth>>4),
										((screenHeight>>2)*3)+20);
							}
							else
							{
								graphics.fillRoundRect((screenWidth>>1)-BitmapFont.lineWidth(19),
										((screenHeight>>2)*3 )+20, BitmapFont.lineWidth(19)-8, 13, 10, 10);
								smallText.drawLine(19, (screenWidth>>1)-BitmapFont.lineWidth(19)+3,
										((screenHeight>>2)*3)+20);
								largeText.drawLine(20, (screenWidth>>1)-6,
										((screenHeight>>2)*3)+20);
							}
						}
					}
					else
					{
						PuzzleCanvas.symbolStyle = 1;
						largeText.drawLine(19, (screenWidth>>1)-(BitmapFont.lineWidth(19)+(BitmapFont.lineWidth(19)>>1)),
								((screenHeight>>2)*3)+20);
					}
					largeText.drawGlyph(145, (screenWidth>>1)-5,
							screenHeight-16);
				}
				else if (optionRow==2)
				{
					graphics.fillRoundRect((screenWidth>>1)-(BitmapFont.shortWidth(languageNames[TitleScreen.selected],
							languageNames[TitleScreen.selected].length)>>1), ((screenHeight>>2)*3) + 24,
							BitmapFont.shortWidth(languageNames[TitleScreen.selected],
									languageNames[TitleScreen.selected].length), 13, 10, 10);
					smallText.drawLine(67, (screenWidth>>1)-(BitmapFont.lineWidth(67)>>1),
							((screenHeight>>2)*3)+4);
					largeText.drawShorts(languageNames[TitleScreen.selected],
							(screenWidth>>1)-(BitmapFont.shortWidth(languageNames[TitleScreen.selected],
									languageNames[TitleScreen.selected].length)>>1),
									((screenHeight>>2)*3)+20, this.languageNames[TitleScreen.selected].length);
					largeText.drawGlyph(147, (screenWidth>>1)-(BitmapFont.shortWidth(languageNames[TitleScreen.selected], languageNames[TitleScreen.selected].length)>>1)-20,
							((screenHeight>>2)*3)+24);
					largeText.drawGlyph(146, (screenWidth>>1)+(BitmapFont.shortWidth(languageNames[TitleScreen.selected], languageNames[TitleScreen.selected].length)>>1)+10,
							((screenHeight>>2)*3)+24);
				}
				largeText.drawGlyph(145, (screenWidth>>1)-5,
						screenHeight-20);
				largeText.drawGlyph(144, (screenWidth>>1)-5,
						screenHeight-12);
			}
			largeText.drawLine(36, screenWidth-BitmapFont.lineWidth(36), screenHeight-14);
		}
		else if (rulesOpen)
		{
			// rulesPage 0 pages the theme's own text, 13 + themeIndex; rulesPage 1 pages text
			// 61. textOverflow is refreshed here and read by the key handler.
			if(rulesPage==1)
			{
				// Text block 61 is drawn with drawPageBreaks, which takes an extra final argument
				// of 20. Wide screens get an 80-pixel text area and narrow ones 40.
				if(screenWidth>200)
					textOverflow = smallText.drawPageBreaks(61, 12,
							(screenHeight>>1)+(screenHeight>>3),
							(screenHeight>>1)+(screenHeight>>3)+80, howToStep, 20);
				else
					textOverflow = smallText.drawPageBreaks(61, 12,
							(screenHeight>>1)+(screenHeight>>3)-2,
							(screenHeight>>1)+(screenHeight>>3)+40, howToStep, 20);
			}
			else if(rulesPage==0)
			{
				if(screenWidth>200)
					textOverflow = smallText.drawPage(13+themeIndex, 12,
							(screenHeight>>1)+(screenHeight>>3),
							(screenHeight>>1)+(screenHeight>>3)+80, pageStep);
					else
						textOverflow = smallText.drawPage(13+themeIndex, 12,
								(screenHeight>>1)+(screenHeight>>3)-2,
								(screenHeight>>1)+(screenHeight>>3)+40, pageStep);
			}
			largeText.drawLine(36, screenWidth-BitmapFont.lineWidth(36), screenHeight-14);
			// The hints follow the paging position: state 0 (first page) shows only glyph 145,
			// state 1 shows both, and state 2 (last page reached) shows only glyph 144 in the
			// upper slot.
			switch (buttonState)
			{
				case 0:
					largeText.drawGlyph(145, (screenWidth>>1)-5, screenHeight-20);
					break;
				case 1:
					largeText.drawGlyph(145, (screenWidth>>1)-5, screenHeight-20);
					largeText.drawGlyph(144, (screenWidth>>1)-5, screenHeight-12);
					break;
				case 2:
					largeText.drawGlyph(144, (screenWidth>>1)-5, screenHeight-20);
					break;
			}
		}
		else if (aboutOpen)
		{
			if(screenWidth>200)
				textOverflow = smallText.drawPage(12, 12,
						(screenHeight>>1)+(screenHeight>>3),
						(screenHeight>>1)+(screenHeight>>3)+80, pageStep);
			else
				textOverflow = smallText.drawPage(12, 12,
						(screenHeight>>1)+(screenHeight>>3)-2,
						(screenHeight>>1)+(screenHeight>>3)+40, pageStep);
			largeText.drawLine(36, screenWidth-BitmapFont.lineWidth(36), screenHeight-14);
			switch (buttonState)
			{
				case 0:
					largeText.drawGlyph(145, (screenWidth>>1)-5, screenHeight-20);
					break;
				case 1:
					largeText.drawGlyph(145, (screenWidth>>1)-5, screenHeight-20);
					largeText.drawGlyph(144, (screenWidth>>1)-5, screenHeight-12);
					break;
				case 2:
					largeText.drawGlyph(144, (screenWidth>>1)-5, screenHeight-20);
					break;
			}
		}
		else if (timesOpen)
		{
			// Each theme owns three consecutive best-time entries. Theme 2 shows entries 6, 7 and
			// 8, one per h/16 row.
			int firstEntry = themeIndex*3;
			int line = 0;
			for (int i1 = firstEntry; i1<firstEntry+3; i1++)
			{
				smallText.drawBytes(bestTimes.puzzleNames[i1], screenWidth>>3,
						(screenHeight>>1) + (screenHeight>>2) + line*(screenHeight>>4)-23,
						bestTimes.puzzleNames[i1].length);
				// Stored seconds are split into minutes and seconds. For example, 125 is shown as
				// 2 and 5.
				largeText.drawTime(bestTimes.bestSeconds[i1]/60, bestTimes.bestSeconds[i1]%60,
						(screenWidth>>1)+(screenWidth>>3)+40,
						(screenHeight>>1)+(screenHeight>>2)+line*(screenHeight>>4)-23);
				line++;
			}
			largeText.drawLine(36, screenWidth-BitmapFont.lineWidth(36), screenHeight-14);
		}
		else if (this.exitPromptOpen)
		{
			if (screenWidth>200)
				smallText.drawLine(58, (screenWidth>>1)-(BitmapFont.lineWidth(58)>>1)+17,
						((screenHeight>>2)*3)+20);
			else
			{
				if (TitleScreen.selected==2)
					smallText.drawWrapped(58, 10, ((screenHeight>>2)*3)+2);
				else 
					smallText.drawLine(58, (screenWidth>>1)-(BitmapFont.lineWidth(58)>>1)+10,
							((screenHeight>>2)*3)+10);
			}
			// The return skips the second drawing, which would otherwise repaint the highlight on
			// the other answer.
			if (this.yesChosen)
			{
				graphics.setColor(accentColor);
				graphics.fillRoundRect((screenWidth>>1)-BitmapFont.lineWidth(43)-(screenWidth>>3)-2,
						screenHeight-(screenHeight>>3)+6, BitmapFont.lineWidth(43), 14, 10, 10);
				largeText.drawLine(43, (screenWidth>>1)-BitmapFont.lineWidth(43)-(screenWidth>>3),
						screenHeight-(screenHeight>>3)+6);
				smallText.drawLine(44, (screenWidth>>1)+(screenWidth>>3),
						screenHeight-(screenHeight>>3)+6);
				return;
			}
			graphics.setColor(accentColor);
			graphics.fillRoundRect((screenWidth>>1)+(screenWidth>>3)-2,
					screenHeight-(screenHeight>>3)+6, BitmapFont.lineWidth(44), 14, 10, 10);
			smallText.drawLine(43, (screenWidth>>1)-BitmapFont.lineWidth(43)-(screenWidth>>3),
					screenHeight-(screenHeight>>3)+6);
			largeText.drawLine(44, (screenWidth>>1)+(screenWidth>>3),
					screenHeight-(screenHeight>>3)+6);
		}
	}

	private final void activateSelected()
	{
		// Rows 0 and 1 both switch GameView to screen 1 and call its onEnter. Only row 0 then
		// loads the saved game for the theme and stops the music. Rows 2 to 6 open a panel and
		// hide the menu.
		switch (cursorIndex)
		{
			case 0:
				GameView.screenIndex = 1;
				GameView.screens[1].onEnter();
				bestTimes.loadGame(themeIndex);
				MusicPlayer.stop();
				return;
			case 1:
				GameView.screenIndex = 1;
				GameView.screens[1].onEnter();
				if (themeIndex == 4 || themeIndex == 5)
				{
					this.digitsChosen = true;
				}
				return;
			case 2:
				optionsOpen = true;
				mainMenuActive = false;
				return;
			case 3:
				rulesOpen = true;
				mainMenuActive = false;
				return;
			case 4:
				aboutOpen = true;
				mainMenuActive = false;
				return;
			case 5:
				timesOpen = true;
				mainMenuActive = false;
				return;
			case 6:
				exitPromptOpen = true;
				mainMenuActive = false;
		}
	}

	protected final void onKey(int key)
	{
		// Keys are ignored until the intro animation has finished.
		if (animationDone)
		{
			switch (key)
			{
				// Key -7 activates the menu row or closes the open panel and resets its paging
				// state. Leaving options on the language row loads that language into largeText.
				// This key does not close the exit prompt.
				case -7:
					if (mainMenuActive)
					{
						activateSelected();
						return;
					}
					if (optionsOpen)
					{
						if (optionRow==2)
							largeText.loadLanguage(TitleScreen.selected);
						optionsOpen = false;
						mainMenuActive = true;
						optionRow = 0;
						return;
					}
					if (rulesOpen)
					{
						rulesOpen = false;
						mainMenuActive = true;
						pageStep = 0;
						howToStep = 0;
						rulesPage = 0;
						buttonState = 0;
						return;
					}
					if (aboutOpen)
					{
						aboutOpen = false;
						mainMenuActive = true;
						pageStep = 0;
						buttonState = 0;
						return;
					}
					if (timesOpen)
					{
						timesOpen = false;
						mainMenuActive = true;
						return;
					}
					return;
				case -6:
					return;
				// Key -5 and the 5 key answer the exit prompt when it is open. Choosing yes saves
				// the language setting through Planet.bestTimes and then quits; choosing no
				// returns to the menu. Otherwise they activate the highlighted row.
				case -5:
				case Canvas.KEY_NUM5:
					if (exitPromptOpen)
					{
						if (yesChosen)
						{
							Planet.bestTimes.saveLanguage();
							GameView.midlet.quit();
							return;
						}
						mainMenuActive = true;
						exitPromptOpen = false;
						return;
					}
					activateSelected();
					return;
				case -4:
				case Canvas.KEY_NUM6:
					if (mainMenuActive)
					{
						scrollingForward = true;
						scrollingBackward = false;
						// updateScrollTarget must run before themeIndex changes, because it
						// chooses the target from the theme being left.
						updateScrollTarget();
						transitioning = true;
						themeIndex++;
						// Themes wrap within 0..4. Themes above 2 have no symbol choice, so
						// the symbol style is forced to 1.
						if (themeIndex > 4)
							themeIndex = 0;
						if (themeIndex > 2)
							PuzzleCanvas.symbolStyle = 1;
						cursorIndex = BestTimeStore.unlocked[themeIndex];
					}
					// Only one of mainMenuActive, optionsOpen and exitPromptOpen is set at a time,
					// so at most one of these blocks acts on a single key press.
					if (optionsOpen)
					{
						if (optionRow==0)
						{
							if (!MusicPlayer.enabled)
							{
								MusicPlayer.enabled = true;
								GameWorld.soundManager.play("/Sounds/7S_BG.mid", -1);
								return;
							}
							MusicPlayer.enabled = false;
							MusicPlayer.stop();
							return;
						}
						if (optionRow==1)
						{
							digitsChosen = !digitsChosen;
							return;
						}
						if (optionRow==2)
						{
							TitleScreen.selected++;
							if (TitleScreen.selected > 5)
								TitleScreen.selected = 0;
							return;
						}
					}
					if (exitPromptOpen)
					{
						yesChosen = !yesChosen;
						return;
					}
					return;
				case -3:
				case Canvas.KEY_NUM4:
					if (mainMenuActive)
					{
						scrollingBackward = true;
						scrollingForward = false;
						updateScrollTarget();
						transitioning = true;
						// Going back past theme 0 wraps to 4 and forces symbol style 1. Going back
						// from 4 to 3 or lower leaves symbol style unchanged. Unlike the forward
						// key, this branch leaves cursorIndex until update resets it when the
						// slide-out finishes.
						themeIndex--;
						if (themeIndex < 0)
						{
							themeIndex = 4;
							PuzzleCanvas.symbolStyle = 1;
						}
					}
					if (optionsOpen)
					{
						if (optionRow==0)
						{
							if (!MusicPlayer.enabled)
							{
								MusicPlayer.enabled = true;
								GameWorld.soundManager.play("/Sounds/7S_BG.mid", -1);
							}
							else
							{
								MusicPlayer.enabled = false;
								MusicPlayer.stop();
							}
						}
						else if (optionRow==1)
							digitsChosen = !digitsChosen;
						else if (optionRow == 2)
						{
							TitleScreen.selected--;
							if (TitleScreen.selected < 0)
								TitleScreen.selected = 5;
						}
					}
					if (exitPromptOpen)
					{
						yesChosen = !yesChosen;
						return;
					}
					return;
				case -2:
				case Canvas.KEY_NUM8:
					// Moving down past row 6 wraps to the theme's lowest unlocked row. cursorMin
					// is reread first, so it matches the current theme.
					if (mainMenuActive && slideOffset==70)
					{
						cursorMin = BestTimeStore.unlocked[themeIndex];
						cursorIndex++;
						if (cursorIndex > 6)
						{
							cursorIndex = cursorMin;
							return;
						}
					}
					else if (optionsOpen)
					{
						optionRow++;
						if (optionRow > 2)
						{
							optionRow = 0;
							return;
						}
					}
					else if (aboutOpen)
					{
						// pageStep advances only while the last paint reported no overflow. The
						// final state is reached at pageStep 2 on wide screens (2·14 ≥ 28) and at
						// 6 on narrow ones (6·14 ≥ 84).
						if (!textOverflow)
						{
							pageStep++;
							buttonState = 1;
						}
						if (screenWidth>200)
						{
							if (pageStep * 14 >= 28)
							{
								buttonState = 2;
								return;
							}
						}
						else
							if (pageStep * 14 >= 84)
							{
								buttonState = 2;
								return;
							}
					}
					else if (rulesOpen)
					{
						// Within rules page 0, a down press while the text reports overflow moves
						// to text 61 instead of advancing. Page 1 then stops at howToStep 2 on
						// wide screens and at 4 on narrow ones (4·14 ≥ 56).
						if (this.rulesPage==0)
						{
							if (!textOverflow)
							{
								this.pageStep++;
								buttonState = 1;
								return;
							}
							this.rulesPage=1;
							return;
						}
						else if (this.rulesPage==1)
						{
							if (!textOverflow)
							{
								this.howToStep++;
								buttonState = 1;
							}
							if (screenWidth>200)
							{
								if (this.howToStep * 14 >= 28)
								{
									this.buttonState = 2;
									return;
								}
							}
							else
								if (this.howToStep * 14 >= 56)
								{
									this.buttonState = 2;
									return;
								}
						}
					}
					return;
				case -1:
				case Canvas.KEY_NUM2:
					if (mainMenuActive && slideOffset == 70)
					{
						cursorMin = BestTimeStore.unlocked[themeIndex];
						cursorIndex--;
						if (cursorIndex < cursorMin)
						{
							cursorIndex = 6;
							return;
						}
					}
					else if (optionsOpen)
					{
						optionRow--;
						if (optionRow < 0)
						{
							optionRow = 2;
							return;
						}
					}
					else if (aboutOpen)
					{
						// Stepping back to the first about page restores the state where only
						// glyph 145 is shown.
						if(pageStep>0)
							pageStep--;
						if(pageStep==0)
						{
							buttonState = 0;
							return;
						}
						buttonState = 1;
						return;
					}	
					else if (rulesOpen)
					{
						if(rulesPage==0)
						{
							if(pageStep>0)
							{
								pageStep--;
								if(pageStep==0)
								{
									buttonState = 0;
									return;
								}
							}
						}
						else if(rulesPage==1)
						{
							buttonState = 1;
							if(howToStep>0)
								howToStep--;
							else
							{
								rulesPage = 0;
								return;
							}
						}
					}
			}
		}
	}

	final void resetSelection(int index)
	{
		// Puts the cursor and its floor on row 1, whatever the theme's unlocked value is.
		cursorIndex = 1;
		cursorMin = 1;
	}

	private final void updateScrollTarget()
	{
		// Forward from theme t (below 4) targets 3000 + 400·(t + 1). Going from 0 first snaps
		// animTime to 3000, so after a wrap that left the model at 5000 it moves from 3000 to 3400
		// rather than rewinding. Going forward from 4 targets 5000.
		if (scrollingForward)
		{
			switch (themeIndex)
			{
				case 0:
					this.solarModel.animTime = 3000;
					scrollTarget = 3400;
					return;
				case 1:
					scrollTarget = 3800;
					return;
				case 2:
					scrollTarget = 4200;
					return;
				case 3:
					scrollTarget = 4600;
					return;
				case 4:
					scrollTarget = 5000;
					return;
				case 5:
					scrollTarget = 3000;
					return;
			}
		}
		else if (scrollingBackward)
		{
			// Backward from theme t targets 3000 + 400·(t - 1). From theme 0, animTime first jumps
			// to 5000 so the model eases down to 4600, the pose of theme 4.
			switch (themeIndex)
			{
				case 0:
					solarModel.animTime = 5000;
					scrollTarget = 4600;
					return;
				case 1:
					scrollTarget = 3000;
					return;
				case 2:	
					scrollTarget = 3400;
					return;
				case 3:
					scrollTarget = 3800;
					return;
				case 4:
					scrollTarget = 4200;
			}
		}
	}

	/**
	 * Resets the shared menu state, so the next visit starts on theme 0 with the options panel on
	 * the symbol row.
	 */
	protected final void releaseImages()
	{
		themeIndex = 0;
		cursorIndex = 0;
		optionRow = 1;
	}
}
