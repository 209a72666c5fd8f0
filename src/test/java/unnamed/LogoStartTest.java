/*
 * With the partner and logo flags set, checks the order of the start screens before the sound
 * prompt. It also checks that the main menu, with upsell enabled but no upsell address, still has
 * string 99 as its second entry.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LogoStartTest
{
	@Test
	void partnerAndLogoFlagsShowBothLogosBeforeTheSplash_upsellWithoutAddressHasNoEntry() throws Exception
	{
		Emulator phone = Emulator.start(DescriptorFiles.with("BIGPOND_WORDHUNT: 1", "Glu-Logo-Enabled: true",
				"Glu-Upsell-Enabled: true", "-Glu-Upsell-URL"));
		phone.until(() -> GameState.loadStep > 9);
		// Operator logo (0), logo (6), splash (1), sliding panels (4), sound prompt (3).
		List<Integer> seen = new ArrayList<Integer>();
		for (int i = 0; i < 400 && StartScreen.state != 3; i++)
		{
			// A state is recorded only when it differs from the last one recorded, which gives the
			// order of the screens rather than how many frames each lasts.
			if (seen.isEmpty() || seen.get(seen.size() - 1) != StartScreen.state)
				seen.add((int) StartScreen.state);
			phone.frames(1);
		}
		assertEquals("[0, 6, 1, 4]", seen.toString());
		phone.key(Emulator.SOFT_RIGHT);
		phone.until(() -> StartScreen.state == 2);
		phone.key('5');
		phone.until(() -> WordHuntCanvas.instance.gameFlow.getState() == 1);
		assertEquals(99, WordHuntCanvas.instance.menu.menuController.menuItems[1].value);
	}
}
