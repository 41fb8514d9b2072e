import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Planet extends MIDlet implements Runnable
{
   public static GameWorld world  = null;

	//  Display properties etc.
   private GameView  view    = null;
	private Display   display = null;
   private Thread    thread  = null;
   private volatile boolean running = false;
	//  Best times and saved games
   public static BestTimeStore bestTimes  = null;

   public Planet()						//Constructor
   {
      // The constructor runs once, before startApp, so the store and world exist before the game
      // thread starts.
      display   = Display.getDisplay (this);
		bestTimes = new BestTimeStore ();
		world     = new GameWorld ();
      view      = new GameView (this);
      thread    = new Thread (this);
   }
   
   protected void startApp()					//Start the MIDlet
   {
		// The system may call startApp again after pauseApp. A Thread can only be started once, so
		// the flag keeps a resume from starting it a second time.
		if (!running)
		{
			running = true;
			display.setCurrent (view);
        	thread.start ();
		}
   }

   protected void pauseApp()					//Pause the MIDlet
   {
   }

   protected void destroyApp(boolean skip)	//Shut down the MIDlet
   {
      running = false;		//Thread off
		thread  = null;
      GameView.disposeScreens ();
      view     = null;		//View off
		bestTimes = null;
		world     = null;
   }


   public void run()											//The central thread
   {
      // Default times are written here only when the constructor's load left the names null.
      bestTimes.initBestTimes ();					//Initialise the array
      // The loop ends once quit or destroyApp clears the flag.
      while (running)				//Control repeat
      {
         view.tick (); // run the processes necessary for gameplay
         try
         {
            Thread.sleep (1);		//Minimum sleep time 1 ms
         }
         catch(Exception ex)
         {
         }
      }
   }

	//*****************************************************************

   final void quit ()				//Quit the game
   {
		// Clearing the flag lets run leave its loop after the current tick.
		running = false;
		thread  = null;
      destroyApp(true);
      notifyDestroyed ();
   }
}
