/*
 * Runs a full-screen MIDP game. The first showNotify starts one thread. While the canvas is shown,
 * each frame of that thread calls the subclass's update, forces a synchronous paint that goes to
 * paintScreen, runs the MidiPlayer, and then sleeps out the rest of a 70 ms frame. Key callbacks
 * on the UI thread set bits in latches, and beginFrame copies those into per-frame snapshots for
 * isPressed and isHeld. Static helpers read and write big-endian values through shared buffers and
 * offsets, keep one record per RMS store, and wrap Graphics calls.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen canvas base: runs the frame loop (update, paint, sound) at a fixed 70 ms period,
 * latches keys between frames and holds the static RMS and drawing helpers.
 */
public abstract class GameCanvas extends Canvas implements Runnable {
	/**
	 * Assigned on every constructor call, so it refers to the last canvas built.
	 */
	public static GameCanvas instance;
	public MIDlet midlet;
	public int canvasWidth;
	public int canvasHeight;

	public MidiPlayer midiPlayer;
	public boolean soundEnabled = true;

	/**
	 * Shared by all the static read and write helpers: a caller assigns a buffer and resets its
	 * offset before a sequence, and each call advances the offset by the bytes it used; running
	 * past the end throws ArrayIndexOutOfBoundsException.
	 */
	public static byte[] readBuffer;
	public static byte[] writeBuffer;
	public static int readOffset;
	public static int writeOffset;

	private Thread loop;
	/**
	 * Volatile because the UI thread writes these and the loop thread reads them; once stopped is
	 * true, run ends after its current pass.
	 */
	private volatile boolean shown;
	private volatile boolean stopped;

	// Key bits latched since the last frame, and this frame's snapshot of them
	private int pressLatch;
	private int repeatLatch;
	private int pressed;
	private int held;

	public GameCanvas(MIDlet midlet) {
		this.midlet = midlet;
		instance = this;
		setFullScreenMode(true);
		canvasWidth = getWidth();
		canvasHeight = getHeight();
	}

	public abstract void update();

	public abstract void paintScreen(Graphics g);

	protected void paint(Graphics g) {
		paintScreen(g);
	}

	/**
	 * 0 = size known or changed, 1 = hidden, 2 = shown, 5 = sound may play again.
	 */
	public void onStateChange(int state) {
	}

	public void showNotify() {
		// The loop starts on the first show, once the subclass is fully built.
		if (loop == null) {
			loop = new Thread(this);
			loop.start();
		}
		// The size is reread on every show, so a change made while hidden still reaches the
		// subclass as state 0.
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		onStateChange(0);
		shown = true;
		onStateChange(2);
		onStateChange(5);
	}

	public void hideNotify() {
		shown = false;
		onStateChange(1);
	}

	protected void sizeChanged(int w, int h) {
		canvasWidth = w;
		canvasHeight = h;
		onStateChange(0);
	}

	/**
	 * Each pass is one frame; while hidden a pass only sleeps, so update and sound pause without
	 * the thread ending.
	 */
	public void run() {
		while (!stopped) {
			long start = System.currentTimeMillis();
			if (shown) {
				update();
				// All screen logic runs in paint, so exactly one paint per frame.
				repaint();
				serviceRepaints();
				if (midiPlayer != null) {
					midiPlayer.run();
				}
			}
			// The frame's own time is taken off 70 ms: a 25 ms frame sleeps 45 ms, while an 80 ms
			// frame gives -10 and sleeps 1 ms, so the loop still yields.
			long wait = 70 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	public void exit(int code) {
		stopped = true;
		if (midiPlayer != null) {
			midiPlayer.release();
		}
		// Glyph.run ends the MIDlet; deferring it lets pending platform calls run first.
		Display.getDisplay(midlet).callSerially(new Glyph());
	}

	public void refreshSound() {
	}

	// ------------------------------------------------------------------------ input

	private int keyBit(int code) {
		// Codes -6 and -7 (SOFT_LEFT and SOFT_RIGHT in the test emulator) get fixed bits above the
		// digit range, so they never collide with game actions.
		if (code == -6) {
			return 27;
		}
		if (code == -7) {
			return 29;
		}
		// A digit sets only its own bit, never its game action as well.
		if (code >= KEY_NUM0 && code <= KEY_NUM9) {
			// KEY_NUM0 to KEY_NUM9 are 48 to 57, so '5' (53) maps to bit 53 - 48 + 16 = 21.
			return code - KEY_NUM0 + 16;
		}
		if (code == KEY_STAR) {
			return 3;
		}
		if (code == KEY_POUND) {
			return 10;
		}
		// Any other code becomes its game action; a code the platform rejects yields 0, which the
		// callers' bit > 0 check drops.
		try {
			return getGameAction(code);
		} catch (Exception e) {
			return 0;
		}
	}

	protected synchronized void keyPressed(int code) {
		int bit = keyBit(code);
		if (bit > 0) {
			// The press is latched rather than applied at once, so a key pressed and released
			// between two frames is still seen by the next frame.
			pressLatch |= 1 << bit;
		}
	}

	protected synchronized void keyRepeated(int code) {
		int bit = keyBit(code);
		if (bit > 0) {
			repeatLatch |= 1 << bit;
		}
	}

	protected synchronized void keyReleased(int code) {
		int bit = keyBit(code);
		if (bit > 0) {
			// Release clears only the held bit, so a press that is still latched stays visible to
			// the next frame.
			repeatLatch &= ~(1 << bit);
		}
	}

	/**
	 * Call at the start of a frame: it snapshots both latches and clears them, so a key counts as
	 * held only while keyRepeated keeps firing between frames.
	 */
	public synchronized void beginFrame() {
		pressed = pressLatch;
		held = repeatLatch;
		pressLatch = 0;
		repeatLatch = 0;
	}

	/**
	 * Drops latched and snapshot keys alike, so any input made before this call is lost.
	 */
	public synchronized void endFrame() {
		pressLatch = 0;
		repeatLatch = 0;
		pressed = 0;
		held = 0;
	}

	public boolean isPressed(int key) {
		return (pressed & (1 << key)) != 0;
	}

	public boolean isHeld(int key) {
		return (held & (1 << key)) != 0;
	}

	public void consumeKey(int key) {
		// Clears the key in this frame's snapshot only, so later checks in the same frame ignore
		// it; the latches are left as they are.
		pressed &= ~(1 << key);
		held &= ~(1 << key);
	}

	public void resetInput() {
		endFrame();
	}

	// ------------------------------------------------------------------------ RMS

	/**
	 * Returns the whole record stored under id, or null when there is none.
	 */
	public static byte[] loadRecord(int id) {
		try {
			// Each id has its own store, named "wh" plus the id, holding one record at id 1;
			// opening without create fails for an absent store, and that exception gives null.
			RecordStore store = RecordStore.openRecordStore("wh" + id, false);
			try {
				return store.getRecord(1);
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static void saveRecord(int id, byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore("wh" + id, true);
			try {
				// In a new store the first added record gets id 1, which is the id setRecord and
				// loadRecord use; any RMS failure is dropped without a trace.
				if (store.getNumRecords() == 0) {
					store.addRecord(data, 0, data.length);
				} else {
					store.setRecord(1, data, 0, data.length);
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}

	public static int readInt() {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			// Big-endian: bytes 00 00 01 02 give (1 << 8) | 2 = 258; the 0xFF mask stops a
			// negative byte from spreading sign bits.
			value = (value << 8) | (readBuffer[readOffset++] & 0xFF);
		}
		return value;
	}

	public static void writeInt(int value) {
		for (int i = 24; i >= 0; i -= 8) {
			// Writes the high byte first, with shifts of 24, 16, 8 and 0, matching readInt.
			writeBuffer[writeOffset++] = (byte) (value >> i);
		}
	}

	public static byte readByte() {
		return readBuffer[readOffset++];
	}

	public static void writeByte(byte value) {
		writeBuffer[writeOffset++] = value;
	}

	public static boolean readBoolean() {
		return readBuffer[readOffset++] != 0;
	}

	public static void writeBoolean(boolean value) {
		writeBuffer[writeOffset++] = (byte) (value ? 1 : 0);
	}

	/**
	 * A 2-byte length followed by one byte per char.
	 */
	public static String readString() {
		// A two-byte big-endian length, e.g. 00 05 for five chars.
		int length = ((readBuffer[readOffset] & 0xFF) << 8) | (readBuffer[readOffset + 1] & 0xFF);
		readOffset += 2;
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			// Masking gives chars from 0 to 255, the inverse of writeString keeping only the low
			// byte.
			chars[i] = (char) (readBuffer[readOffset++] & 0xFF);
		}
		return new String(chars);
	}

	public static void writeString(String s) {
		if (s == null) {
			// null is stored as an empty string, with length bytes 00 00.
			s = "";
		}
		int length = s.length();
		writeBuffer[writeOffset++] = (byte) (length >> 8);
		writeBuffer[writeOffset++] = (byte) length;
		for (int i = 0; i < length; i++) {
			// Only the low 8 bits of each char are kept, so only chars up to 255 read back
			// unchanged.
			writeBuffer[writeOffset++] = (byte) s.charAt(i);
		}
	}

	// ------------------------------------------------------------------------ drawing

	public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
		// A null image is skipped instead of throwing.
		if (img != null) {
			g.drawImage(img, x, y, anchor);
		}
	}

	public static void drawRGB(Graphics g, int[] pixels, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
		g.drawRGB(pixels, offset, scan, x, y, w, h, alpha);
	}

	public static void getRGB(Image img, int[] pixels, int offset, int scan, int x, int y, int w, int h) {
		img.getRGB(pixels, offset, scan, x, y, w, h);
	}

	public static void fillBox(Graphics g, int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public static void drawBox(Graphics g, int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}
}
