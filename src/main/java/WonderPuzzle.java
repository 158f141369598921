/*
 * MIDlet entry that first hands start-up to VservManager for an ad, then, once
 * VservManager.startMainApp is set, checks network reachability and launches the puzzle canvas on
 * its own thread. Pausing moves GameState.state from 8 to 4 and stops the MIDI player; destroying
 * stops the player.
 */
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class WonderPuzzle extends MIDlet {
	private PuzzleCanvas gameCanvas;
	 
	 public boolean gamestart;
	 
	
	 
	 static WonderPuzzle instance;
	 
	 /**
	  * The gamestart flag keeps later startApp calls, such as after a pause, from building a
	  * second canvas and thread.
	  */
	 public void startMainApp()
		{
		  // probe network access; quit if it is unavailable
		  try
			{
			  // Opening and closing the connection only tests reachability; any exception marks
			  // connectionFailed and ends the app.
			  Connector.open("http://www.google.co.in/").close();
			}catch(Exception e)
			{
				connectionFailed=true;
				System.out.println("started1 ==   "+connectionFailed );	
				notifyDestroyed();
			}
			
			if(!connectionFailed)
			{	
			    			
			try{
			if(!gamestart){
				instance=this;
			  gameCanvas = new PuzzleCanvas(this);
			   Display.getDisplay(this).setCurrent(gameCanvas);
				 Thread t = new Thread(gameCanvas);
		        	t.start();
		        	gamestart=true;
			  }}catch(Exception e){ } 
	     	
			}
			else
			{
				notifyDestroyed();
			}
		}
		
		protected void pauseMainApp()
		{

				try
				{
					 // Only state 8 is pushed to 4 on pause; any other state is left as is, and
					 // exceptions are swallowed.
					 if(GameState.state==8) 
				 {
					 GameState.state=4;
				 		 		 PuzzleCanvas.midiPlayer.stop();
				 }
			}catch(Exception e)	{}
			
				
		}
		protected void destroyApp(boolean unconditional)
		{	
				
			try{
			 PuzzleCanvas.midiPlayer.stop(); 
			}catch(Exception e)	{ }
			
		   }
		/**
		 * Pauses before VservManager.startMainApp is set are ignored.
		 */
		protected void pauseApp() {
			if(!VservManager.startMainApp){
				return;
			}
			pauseMainApp();
		}

	   public void constructorMainApp()
		{
			
		}
	   
	   protected void startApp() {
		   if(VservManager.startMainApp){
		     startMainApp();
		     return ;
		   }

		   // Stops a second VservManager from being built if the platform calls startApp again
		   // before the ad flow hands off.
		   if(isStartInstanceRunning){
		     return ;
		   }
		   isStartInstanceRunning = true;

		   configHashTable = new Hashtable();
		   configHashTable.put("staticAdOnlyOnFailure", "false");
		   String staticAdTemplate = "staticAd_start.txt";
		   configHashTable.put("staticAdTemplate", staticAdTemplate);

		   configHashTable.put("zoneId", "YOUR_ZONE_ID");
		   configHashTable.put("viewMandatory", "true");
		   String staticAdPosition = "0";
		   configHashTable.put("staticAdPosition", staticAdPosition);

		   String staticAdResource = "Your_Resource_Name.Extention";
		   configHashTable.put("staticAdResource", staticAdResource);
		   configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
                   
		   configHashTable.put("showAds", "true");
                  
		   VservManager vservManager = new VservManager(this, configHashTable);
		   vservManager.showAtStart();

		}
	   
	   private boolean connectionFailed=false;
	   static Hashtable configHashTable;
	   static MIDlet vservMidlet;
	   static boolean isStartInstanceRunning;
}
