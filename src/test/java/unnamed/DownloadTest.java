package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.PuzzleServer;

class DownloadTest
{
	static HttpServer server;

	/** Starts the game with the descriptor changed so, and goes to its main menu. */
	static Emulator mainMenu(String... changes) throws Exception
	{
		return Emulator.startAtMainMenu(DescriptorFiles.with(changes));
	}

	/**
	 * Play, Get more puzzles, the download info (listed with the partner flag on) and back, Buy
	 * with the price, Elementary, yes: "Downloading . . ." (menu 13) until its paint sees the
	 * download thread end.
	 */
	static void buyElementary(Emulator phone) throws InterruptedException
	{
		phone.menuKey(Emulator.FIRE);
		assertEquals(1, MenuScreen.currentMenu);
		phone.menuKey(Emulator.DOWN);
		phone.menuKey(Emulator.FIRE);
		assertEquals(11, MenuScreen.currentMenu);
		phone.menuKey(Emulator.DOWN);
		phone.menuKey(Emulator.FIRE);
		assertEquals(12, MenuScreen.currentMenu);
		phone.menuKey(Emulator.SOFT_RIGHT);
		assertEquals(11, MenuScreen.currentMenu);
		phone.menuKey(Emulator.UP);
		// Moving up from the info entry puts the Buy entry's status text, ending in the price, on
		// screen.
		assertTrue(WordHuntCanvas.instance.menu.menuController.statusText.endsWith(" 3.00"));
		phone.menuKey(Emulator.FIRE);
		assertEquals(2, MenuScreen.currentMenu);
		phone.menuKey(Emulator.FIRE);
		assertEquals(22, MenuScreen.currentMenu);
		phone.menuKey(Emulator.SOFT_LEFT);
		// Leaving menu 13 means the download ended; until fails if that takes too long.
		phone.until(() -> MenuScreen.currentMenu != 13);
	}

	@AfterAll
	static void stopServer()
	{
		server.stop(0);
		// Clears the paid flag so later starts of the stub begin unpaid.
		PuzzleServer.setPaid(false);
	}

	@Test
	void aPaidDownloadAddsTenPuzzlesThatPlay() throws Exception
	{
		server = PuzzleServer.start();
		PuzzleServer.setPaid(true);
		Emulator phone = mainMenu("BIGPOND_WORDHUNT: 1");
		buyElementary(phone);
		assertEquals(14, MenuScreen.currentMenu);
		assertEquals(9, GameState.saveStore.selected[0]);
		phone.menuKey(Emulator.SOFT_LEFT);
		assertEquals(3, MenuScreen.currentMenu);
		MenuScreen menu = WordHuntCanvas.instance.menu;
		// After ten downloaded puzzles the ranges are 1 - 10 and 11 - 20.
		assertEquals(2, menu.levelStarts.length);
		assertEquals(20, WordHuntCanvas.instance.getPuzzleCount("Elementary"));
		// The last range, 11 - 20, then its first puzzle and the text before it.
		phone.menuKey(Emulator.FIRE);
		assertEquals(11, menu.levelNumberBase);
		phone.menuKey(Emulator.FIRE);
		assertEquals(5, MenuScreen.currentMenu);
		phone.menuKey(Emulator.FIRE);
		phone.until(() -> GameState.state == 3);
		// puzzleIndex is 0-based, so 10 is puzzle 11, the first downloaded one.
		assertEquals(10, WordHuntCanvas.instance.puzzleIndex);
		// The first word of the downloaded puzzle: cursor to its start, fire, to its end, fire.
		int[] ends = Puzzles.puzzle.wordEnds;
		// The word ends are 1-based, while the cursor is 0-based.
		moveCursor(phone, ends[0] - 1, ends[1] - 1);
		phone.key(Emulator.FIRE);
		moveCursor(phone, ends[2] - 1, ends[3] - 1);
		phone.key(Emulator.FIRE);
		phone.until(() -> WordHuntCanvas.instance.foundWords[0]);
		// collectLetters takes the 1-based ends as stored.
		String word = Puzzles.puzzle.collectLetters(ends[0], ends[1], ends[2], ends[3]);
		assertTrue(Arrays.asList(PuzzleServer.WORDS).contains(word), word);
	}

	/**
	 * Moves across first and then down or up. An axis already at its target gets no key presses.
	 */
	static void moveCursor(Emulator phone, int column, int row) throws InterruptedException
	{
		phone.keys(column < Puzzles.puzzle.cursorCol ? Emulator.LEFT : Emulator.RIGHT, Math.abs(column - Puzzles.puzzle.cursorCol));
		phone.keys(row < Puzzles.puzzle.cursorRow ? Emulator.UP : Emulator.DOWN, Math.abs(row - Puzzles.puzzle.cursorRow));
	}
}
