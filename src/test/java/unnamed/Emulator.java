package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import main.WordHuntMIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test support: starts WordHuntMIDlet headless in MicroEmulator, set up as its Headless launcher
 * does, and sends it the keys of a phone. One MIDlet a JVM (surefire forks a JVM per test class).
 */
final class Emulator implements EmulatorContext
{
	static final String JAD = "src/main/jad/wordhunt.jad";
	/**
	 * Negative codes are the arrow, fire and soft keys; digit keys are sent as their characters.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	private final DisplayComponent screen = new NoUiDisplayComponent();
	private final InputMethod input = new J2SEInputMethod();
	private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
	private final FontManager fonts = new J2SEFontManager();
	String requestedUrl;
	WordHuntMIDlet midlet;

	/** Starts the MIDlet through its own startApp with the descriptor at jad. */
	static Emulator start(String jad)
	{
		Emulator emulator = new Emulator();
		Common common = new Common(emulator);
		// "--rms memory" keeps record stores in memory, so each JVM starts with no saved data.
		common.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--usesystemclassloader", "main.WordHuntMIDlet", "--propertiesjad", jad})),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		common.initMIDlet(true);
		// initMIDlet has already run startApp, so the current MIDlet is the game.
		emulator.midlet = (WordHuntMIDlet) MIDletBridge.getCurrentMIDlet();
		return emulator;
	}

	static Emulator start()
	{
		return start(JAD);
	}

	/** Starts the MIDlet, answers yes to the sound prompt and opens the main menu with 5. */
	static Emulator startAtMainMenu() throws InterruptedException
	{
		return startAtMainMenu(JAD);
	}

	/** Starts with the descriptor at jad, answers yes to sound and leaves the intro for the main menu. */
	static Emulator startAtMainMenu(String jad) throws InterruptedException
	{
		Emulator phone = start(jad);
		phone.until(() -> StartScreen.state == 3);
		phone.key(SOFT_LEFT);
		phone.until(() -> StartScreen.state == 2);
		phone.key('5');
		phone.until(() -> WordHuntCanvas.instance.gameFlow.getState() == 1);
		return phone;
	}

	DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Presses and releases a key, then lets the frame loop see it. */
	void key(int code) throws InterruptedException
	{
		display().keyPressed(code);
		// The waits between press and release let the frame loop see the key held for at least one
		// frame.
		frames(3);
		display().keyReleased(code);
		frames(3);
	}

	/** Presses a key once the menu takes keys: its intro is over and the options menu has slid in. */
	void menuKey(int code) throws InterruptedException
	{
		final SelectionMenu list = WordHuntCanvas.instance.menu.menuController;
		// cheatMessageFrames below 20 means the cheat message is still up and keys are not taken
		// yet.
		until(() -> list.cheatMessageFrames >= 20
				&& (MenuScreen.currentMenu != 20 || list.slideOffset == 0 && GameState.rowSpread == 0));
		key(code);
	}

	void keys(int code, int times) throws InterruptedException
	{
		for (int i = 0; i < times; i++)
		{
			key(code);
		}
	}

	interface Condition
	{
		boolean holds();
	}

	/** Lets frames run until the condition holds, failing after 30 seconds. */
	void until(Condition condition) throws InterruptedException
	{
		// 400 frames of 70 ms, plus each wait for the event queue, comes to about 30 seconds.
		for (int i = 0; i < 400 && !condition.holds(); i++)
		{
			frames(1);
		}
		// Checked again so that a condition reached on the last frame still passes.
		if (!condition.holds())
		{
			throw new AssertionError("condition not reached");
		}
	}

	/** Waits for about n frames of the 70 ms loop, then for the event queue to drain. */
	void frames(int n) throws InterruptedException
	{
		Thread.sleep(70L * n);
		// callSerially runs the latch after the events already queued, so counting down means they
		// were handled.
		final CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(new Runnable()
		{
			public void run()
			{
				done.countDown();
			}
		});
		// A timeout here returns without failing; the condition in until still decides.
		done.await(5, TimeUnit.SECONDS);
	}

	/** The last frame the game painted. */
	java.awt.image.BufferedImage frame()
	{
		// These casts hold because the display is a NoUiDisplayComponent on a J2SEDevice.
		return (java.awt.image.BufferedImage) ((org.microemu.device.j2se.J2SEMutableImage) ((NoUiDisplayComponent) screen).getDisplayImage()).getImage();
	}

	public DisplayComponent getDisplayComponent()
	{
		return screen;
	}

	public InputMethod getDeviceInputMethod()
	{
		return input;
	}

	public DeviceDisplay getDeviceDisplay()
	{
		return deviceDisplay;
	}

	public FontManager getDeviceFontManager()
	{
		return fonts;
	}

	public InputStream getResourceAsStream(String name)
	{
		return WordHuntMIDlet.class.getResourceAsStream(name);
	}

	public boolean platformRequest(String url)
	{
		// The URL is kept for tests to read, and false tells the MIDlet it need not exit to open
		// it.
		requestedUrl = url;
		return false;
	}
}
