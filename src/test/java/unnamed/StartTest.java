package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StartTest
{
	@Test
	void launchGoesThroughTheSoundPromptAndTheIntroToTheMainMenu() throws Exception
	{
		Emulator phone = Emulator.start();
		// Loading, the splash and the sliding panels end at the prompt; yes turns sound on.
		phone.until(() -> StartScreen.state == 3);
		// The left soft key answers yes; state 2 then waits for 5.
		phone.key(Emulator.SOFT_LEFT);
		phone.until(() -> StartScreen.state == 2);
		assertEquals(true, WordHuntCanvas.soundOn);
		phone.key('5');
		phone.until(() -> WordHuntCanvas.instance.gameFlow.getState() == 1);
		// Menu 0 is the main menu.
		assertEquals(0, MenuScreen.currentMenu);
		// The descriptor's upsell flag is off: no more-games entry, Options is second.
		assertEquals(99, WordHuntCanvas.instance.menu.menuController.menuItems[1].value);
	}
}
