/*
 * Abstract screen base that gives each screen fresh default options and an active flag, with empty
 * key, focus and paint hooks to override, plus static slots for one event handler and one shared
 * object.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class GameScreen {

	public static GameController eventHandler;

	public static void dispatchEvent(int id, boolean enter) {
		if (eventHandler != null)
			eventHandler.handle(id, enter);
	}

	public static Object sharedObject;

	public static Object getSharedObject() {
		return sharedObject;
	}

	public GameOptions options;
	public boolean active;
	public int ticks;

	public void onKeyEvent(int keyCode) {}

	public void onFocusChanged(boolean paused) {}

	public void paint(Graphics g) {}

	public GameScreen() {
		active = true;
		ticks = 0;
		options = new GameOptions();
	}
}
