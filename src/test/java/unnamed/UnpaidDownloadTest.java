/*
 * Runs one Elementary purchase against the stub server, whose validate reply is unpaid unless
 * setPaid was called, and checks that no purchase is kept: selected stays -1, Elementary keeps 10
 * puzzles, and record 0 is never created.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import stubs.PuzzleServer;

class UnpaidDownloadTest
{
	@AfterAll
	static void stopServer()
	{
		DownloadTest.stopServer();
	}

	@Test
	void anUnpaidDownloadFailsAndStoresNothing() throws Exception
	{
		DownloadTest.server = PuzzleServer.start();
		Emulator phone = DownloadTest.mainMenu("BIGPOND_WORDHUNT: 1");
		DownloadTest.buyElementary(phone);
		assertEquals(15, MenuScreen.currentMenu);
		phone.menuKey(Emulator.SOFT_RIGHT);
		assertEquals(0, MenuScreen.currentMenu);
		assertEquals(-1, GameState.saveStore.selected[0]);
		assertEquals(10, WordHuntCanvas.instance.getPuzzleCount("Elementary"));
		assertNull(GameCanvas.loadRecord(0));
	}
}
