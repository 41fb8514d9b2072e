/*
 * Runs the game's display as a full-screen canvas with four screen slots, sending all work to the
 * one picked by screenIndex. The constructor sets the shared BaseScreen drawing fields, fonts and
 * camera before any screen runs. The owning MIDlet's thread calls tick over and over, which
 * updates, renders and paints the current screen. Key presses go only to that screen, and hiding
 * the canvas switches to slot 3 while remembering where to return.
 */
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Graphics3D;

public final class GameView extends GameCanvas
{
   public static Planet  midlet = null;
	public static BaseScreen[]  screens = null;
	public static int      screenIndex = 0;             
   
   public GameView(Planet owner)				// Constructor
   {     
      // Passing false keeps key events flowing to keyPressed rather than suppressing them.
      super (false);
		midlet = owner;
      this.setFullScreenMode (true);
		//  Initialise stuff
      BaseScreen.graphics     = this.getGraphics ();
      BaseScreen.graphics3D   = Graphics3D.getInstance ();
      BaseScreen.screenWidth  = this.getWidth ();
      BaseScreen.screenHeight = this.getHeight ();
      BaseScreen.smallText    = new BitmapFont ("/Font/FontBlack.png");
      BaseScreen.largeText    = new BitmapFont ("/Font/FontWhite.png");
      //  Initialise the screens
      screens = new BaseScreen[4];
      screens[0] = new TitleScreen ();
      screens[1] = new AlarmClockScreen ();
      screens[3] = new CodeEntryScreen ();
      screenIndex = 0;
		//  Camera setup
		CameraHelper.setPerspective (60.0f, 0.1f, 100.0f);
		CameraHelper.setMatrixElement (7, 0.0f);
		CameraHelper.setMatrixElement (11, 2.0f);
		CameraHelper.applyCamera ();
	}
	
	//************************************************ MENU STARTER *******************************************
	
   public static void showMenu ()
   {
		// Slot 0 is replaced in place and screenIndex is left alone, so if slot 0 is current the
		// menu takes over on the next tick.
		screens[0] = new MenuScreen (); 
   	screens[0].onEnter ();
   	System.gc ();             
	}
	
	//************************************************ KEY PRESS EVENT HANDLING *******************************

	protected final void keyPressed (int keyCode)
	{
		screens[screenIndex].onKey (keyCode);
	}
  
  	protected final void keyReleased (int keyCode)
	{
	}
  
  	protected final void keyRepeated (int keyCode)
	{
	}
  	
  	protected final void sizeChanged (int width, int height)		//User has resized the canvas
	{
		BaseScreen.screenWidth  = width;
		BaseScreen.screenHeight = height;
	}

	//************************************************ SCREEN CHANGE EVENT HANDLING ***************************
	
	protected final void hideNotify ()									//Screen has been covered
	{
		//  Remember the screen to return to, then switch to screen 3
		if (!CodeEntryScreen.pauseShown)
		{
		  	// The guard keeps the first saved screen when the canvas is hidden again while paused,
		  	// so resumeScreen is never overwritten with 3.
		  	CodeEntryScreen.resumeScreen = screenIndex;
		}
	   	screenIndex = 3;
	   	CodeEntryScreen.pauseShown = true;
	   	screens[3].onEnter ();                                 	
	}
	
	//************************************************ CORE THREAD EVENT HANDLING *****************************

	final void tick ()
	{
		try
		{     
	        //  Update the screen
	        screens[screenIndex].update ();
	        //  Render the screen
	        screens[screenIndex].render ();
	        //  Paint to screen
	        screens[screenIndex].paint ();                   
		}
		catch (Exception ex)
		{
			// An exception in update or render skips the remaining steps for that tick, but the
			// buffer is still flushed below.
			System.out.println ("\t" + ex);
		}
		this.flushGraphics ();
	}
	
	//************************************************ RELEASE ALL SCREENS ************************************
	
	public static void disposeScreens ()
	{
		if (screens[0] != null)
		{
	        screens[0].releaseImages ();
		}
	        // Slot 2 is not filled by the constructor, so each slot is checked for null before
	        // release.
	        if (screens[1] != null) screens[1].releaseImages ();
	        if (screens[2] != null) screens[2].releaseImages ();
	        if (screens[3] != null) screens[3].releaseImages ();
	}
}
