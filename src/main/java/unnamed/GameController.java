package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Holds the screens by state index (0 splash, 1 menu, 2 play) and forwards paint and keys to the
 * current one.
 */
public final class GameController {
	private GameScreen[] screens;
	private int current;
	private boolean paused;

	public GameController() {
	}

	/**
	 * Must run before the screens are built, since their constructors read the shared object.
	 */
	public final void init(int count, Object shared) {
		screens = new GameScreen[count];
		GameScreen.sharedObject = shared;
		GameScreen.eventHandler = this;
	}

	public final void registerState(int id, GameScreen screen, GameOptions options) {
		screens[id] = screen;
		if (options != null) {
			screen.options.copyFrom(options);
		}
	}

	/**
	 * onFocusChanged(false) tells the entered screen to load what it paints.
	 */
	public final void activate(int id, boolean enter) {
		// current changes even when enter is false. In that case the screen gets no focus call.
		current = id;
		if (enter) {
			screens[id].onFocusChanged(false);
		}
	}

	public final void handle(int id, boolean enter) {
		activate(id, enter);
	}

	public final int getState() {
		return current;
	}

	public final void render(Graphics g) {
		screens[current].paint(g);
	}

	public final void pressKey(int key) {
		if (!paused) {
			// While paused, keys are dropped rather than queued.
			screens[current].onKeyEvent(key);
		}
	}

	/**
	 * Only the movement keys repeat while held.
	 */
	public final void holdKey(int key) {
		// 18, 20, 22 and 24 are the values MenuScreen treats as up, left, right and down.
		if (!paused && (key == Canvas.UP || key == Canvas.LEFT || key == Canvas.RIGHT || key == Canvas.DOWN || key == 18 || key == 20 || key == 22 || key == 24)) {
			screens[current].onKeyEvent(key);
		}
	}

	public final void pause() {
		paused = true;
		// resume only clears paused; it does not notify the screen.
		screens[current].onFocusChanged(true);
	}

	public final void resume() {
		paused = false;
	}
}
