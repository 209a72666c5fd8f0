/*
 * Removing DownloadURL and ValidateURL from the descriptor marks the download invalid, so Play
 * skips menu 1 and opens the difficulties, menu 2, and Back returns to the main menu.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class InvalidDownloadTest
{
	@Test
	void withoutTheDownloadPropertiesPlayGoesStraightToTheDifficulties() throws Exception
	{
		Emulator phone = DownloadTest.mainMenu("-DownloadURL", "-ValidateURL");
		assertTrue(WordHuntCanvas.invalidDownload);
		phone.menuKey(Emulator.FIRE);
		assertEquals(2, MenuScreen.currentMenu);
		phone.menuKey(Emulator.SOFT_RIGHT);
		assertEquals(0, MenuScreen.currentMenu);
	}
}
