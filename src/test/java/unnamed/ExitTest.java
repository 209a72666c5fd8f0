/*
 * Checks the exit path from the main menu. Soft right asks for confirmation and soft right again
 * cancels. Soft left on the confirm screen ends the MIDlet, stops the frame loop and releases the
 * tune's player.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

class ExitTest
{
	@Test
	void exitAsksFirstThenNoReturnsAndYesEndsTheMidlet() throws Exception
	{
		Emulator phone = Emulator.startAtMainMenu();
		// The field is private, so it is read by reflection to see whether the frame loop was told
		// to stop.
		Field stopped = GameCanvas.class.getDeclaredField("stopped");
		stopped.setAccessible(true);
		phone.key(Emulator.SOFT_RIGHT);
		assertEquals(9, MenuScreen.currentMenu);
		assertEquals(MenuTest.string(19) + " ", MenuTest.text(WordHuntCanvas.scoreBoard));
		phone.key(Emulator.SOFT_RIGHT);
		assertEquals(0, MenuScreen.currentMenu);
		phone.key(Emulator.SOFT_RIGHT);
		phone.key(Emulator.FIRE);
		assertEquals(9, MenuScreen.currentMenu);
		assertFalse((Boolean) stopped.get(WordHuntCanvas.instance));
		// The confirm screen stopped the title tune; its player is let go of at the end.
		Field current = MidiPlayer.class.getDeclaredField("player");
		current.setAccessible(true);
		Player tune = (Player) current.get(WordHuntCanvas.instance.midiPlayer);
		assertTrue(tune.getState() != Player.CLOSED);
		// Only the press is sent; the loop below then polls every 100 ms, for up to five seconds,
		// until the MIDlet's context is gone.
		phone.display().keyPressed(Emulator.SOFT_LEFT);
		// destroyApp stops the frame loop, then notifyDestroyed ends the MIDlet's context.
		for (int i = 0; i < 50 && MIDletBridge.getMIDletContext(phone.midlet) != null; i++)
		{
			Thread.sleep(100);
		}
		assertTrue((Boolean) stopped.get(WordHuntCanvas.instance));
		assertEquals(null, MIDletBridge.getMIDletContext(phone.midlet));
		// After release, the MidiPlayer's player field is null.
		assertNull(current.get(WordHuntCanvas.instance.midiPlayer));
	}
}
