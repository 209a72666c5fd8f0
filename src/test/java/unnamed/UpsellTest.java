/*
 * Starts with a descriptor that turns upsell on with a local address. The More Games entry opens
 * menu 24, SOFT_RIGHT there returns to the main menu, and SOFT_LEFT requests the address and ends
 * the MIDlet.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

class UpsellTest
{
	@Test
	void moreGamesAsksThenNoReturnsAndYesOpensTheAddressAndEnds() throws Exception
	{
		Emulator phone = Emulator.startAtMainMenu(DescriptorFiles.with("Glu-Upsell-Enabled: true", "Glu-Upsell-URL: http://127.0.0.1/games"));
		SelectionMenu list = WordHuntCanvas.instance.menu.menuController;
		// moreGamesStr "More Games" picks string 68 for the second entry.
		assertEquals(68, list.menuItems[1].value);
		phone.menuKey(Emulator.DOWN);
		phone.key(Emulator.FIRE);
		assertEquals(24, MenuScreen.currentMenu);
		phone.key(Emulator.SOFT_RIGHT);
		assertEquals(0, MenuScreen.currentMenu);
		phone.key(Emulator.FIRE);
		assertEquals(24, MenuScreen.currentMenu);
		assertNull(phone.requestedUrl);
		phone.display().keyPressed(Emulator.SOFT_LEFT);
		// Polls at 100 ms for up to 50 rounds, about 5 s, until the URL is recorded and the MIDlet
		// context is gone.
		for (int i = 0; i < 50 && (phone.requestedUrl == null || MIDletBridge.getMIDletContext(phone.midlet) != null); i++)
		{
			Thread.sleep(100);
		}
		assertEquals("http://127.0.0.1/games", phone.requestedUrl);
		assertNull(MIDletBridge.getMIDletContext(phone.midlet));
	}
}
