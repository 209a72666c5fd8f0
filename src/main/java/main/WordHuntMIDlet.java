package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.WordHuntCanvas;

// MIDlet class for WordHunt


// ------------------------------------------------------------------------
public class WordHuntMIDlet extends MIDlet {    
	/**
	 * Stays null until the first startApp; later calls reuse this screen instead of rebuilding it.
	 */
	private               GameCanvas currentScreen = null;
	public  static        WordHuntMIDlet instance = null;

	public  static        boolean partnerEnabled = false;
	
	// enables the logo
	public  static        boolean logoEnabled = false;
	public  static        boolean upsellEnabled = false;
	public  static        String  upsellFlagText ="";
	public  static        String  upsellUrl;
	
	public  static 		  String moreGamesText;

	public  static String appTitle;


	// ------------------------------------------------------------------------
	public WordHuntMIDlet() {
		// Set on construction so other classes can reach the running MIDlet through getInstance.
		instance = this; // Set current MIDlet instance
	}

	// ------------------------------------------------------------------------
	public static WordHuntMIDlet getInstance() {
		return instance;
	}

	// ------------------------------------------------------------------------
  	public void startApp() {
  		// startApp runs again on every resume after pauseApp, so the canvas and the descriptor
  		// properties are only set up on the first call.
  		if (currentScreen == null) {
  			// create & show the game canvas
  			currentScreen = new WordHuntCanvas(this);
  			appTitle = getAppProperty("MIDlet-Name");
			String strPartner = getAppProperty("BIGPOND_WORDHUNT");
			moreGamesText = getAppProperty("moreGamesStr");
			// Check for logo
			String strLogo = getAppProperty("Glu-Logo-Enabled");
			// Set the Enable flag only if it set to true in the JAD else set to false
			if (strPartner != null && !strPartner.equals("") && !strPartner.equals("0")) {
				// Only exactly "1" sets the flag; other non-empty values besides "0" leave it at
				// its current value, false by default.
				if (strPartner.equals("1"))
					partnerEnabled = true;
			} else
				partnerEnabled = false;
			
			if (strLogo != null && !strLogo.equals("")) {
				// Only exactly "true" sets the flag; any other non-empty value leaves it
				// unchanged.
				if (strLogo.equals("true"))
					logoEnabled = true;
			}else
				logoEnabled = false;
			
			upsellFlagText = getAppProperty("Glu-Upsell-Enabled");
			if (upsellFlagText == null  || upsellFlagText.equals("")) {
				upsellEnabled = false;
				// A missing flag is replaced with a placeholder so the equals checks below never
				// see null.
				upsellFlagText = "Invalid"; //Just a wrong string to test for true/false
			}
			upsellUrl =getAppProperty("Glu-Upsell-URL");
			// Upsell needs both a non-empty URL and a flag of "true" or "TRUE"; any other casing
			// turns it off.
			if (upsellUrl == null  || upsellUrl.equals("") || (!(upsellFlagText.equals("true") || upsellFlagText.equals("TRUE")))) {
				upsellEnabled = false;
			} else
				upsellEnabled = true;
			
			Display.getDisplay(this).setCurrent(currentScreen);
  		} else
  			currentScreen.showNotify(); // notify canvas screen is visible
    }

	// ------------------------------------------------------------------------
	public void destroyApp(boolean unconditional) {
		// Tiles are freed only when a game exists and has a found-words list.
		if (WordHuntCanvas.instance != null && WordHuntCanvas.instance.foundWords != null)
			WordHuntCanvas.instance.freeGameTiles();
		// Shutdown is handed to the screen.
		currentScreen.exit(3); // cleanly exit menuscreen
    }
  
	// ------------------------------------------------------------------------
	public void pauseApp() {
		currentScreen.hideNotify(); // notify canvas screen is invisible
    }  
  
}
