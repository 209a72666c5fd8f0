/*
 * Writes progress through the shared SaveStore, wipes the in-memory copies, and reads them back to
 * check that each value comes from storage; a reset and downloaded level blocks are checked the
 * same way. The later tests pause and restart the MIDlet, first in the menus and then during play,
 * checking the clock, sound and key handling around resume. The tests share one emulator session
 * and static game state, so @Order keeps them in sequence.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Progress in RMS through SaveStore and the GameCanvas record helpers, and pause during play. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SaveTest
{
	static Emulator phone;
	static WordHuntCanvas game;
	static SaveStore store;

	@BeforeAll
	static void startWithSoundOn() throws Exception
	{
		phone = Emulator.startAtMainMenu();
		game = WordHuntCanvas.instance;
		store = GameState.saveStore;
	}

	@Test
	@Order(1)
	void record4KeepsStatisticsSolvedMarksAndTheLastPuzzle()
	{
		store.gamesPlayed[1] = 3;
		store.scores[1] = 1500;
		store.times[1] = 61;
		store.totalTimes[1] = 250;
		store.selected[2] = 7;
		game.markPuzzleSolved(4, "Intermediate");
		game.difficulty = "Intermediate";
		game.puzzleIndex = 4;
		game.foundWords = new boolean[] {true, false, true};
		Puzzles.wordsFound = 2;
		Puzzles.cellWord[3][5] = 2;
		Puzzles.markedCells[3][5] = true;
		store.saveAll();
		// Forget it all, then read record 4 back as a restart does.
		store.gamesPlayed[1] = store.scores[1] = store.times[1] = store.totalTimes[1] = store.selected[2] = 0;
		// An empty flags array means the solved mark must come back from the record.
		game.intermediateFlags = new byte[0];
		game.difficulty = "Expert";
		game.puzzleIndex = 0;
		game.foundWords = null;
		Puzzles.wordsFound = 0;
		Puzzles.cellWord[3][5] = 0;
		Puzzles.markedCells[3][5] = false;
		store.loadAll();
		// Only index 1 was set, so the other counts come back as 0.
		assertArrayEquals(new int[] {0, 3, 0}, store.gamesPlayed);
		assertEquals(1500, store.scores[1]);
		assertEquals(61, store.times[1]);
		assertEquals(250, store.totalTimes[1]);
		assertEquals(7, store.selected[2]);
		assertTrue(game.isPuzzleSolved(4, "Intermediate"));
		assertFalse(game.isPuzzleSolved(3, "Intermediate"));
		assertEquals("Intermediate", game.difficulty);
		assertEquals(4, game.puzzleIndex);
		assertArrayEquals(new boolean[] {true, false, true}, game.foundWords);
		assertEquals(2, Puzzles.wordsFound);
		assertEquals(2, Puzzles.cellWord[3][5]);
		assertTrue(Puzzles.markedCells[3][5]);
	}

	@Test
	@Order(2)
	void resetClearsStatisticsAndSolvedMarksInTheRecordToo()
	{
		store.resetAll();
		// These in-memory changes come after resetAll; zeros after loadAll show the reset reached
		// the stored record, not just memory.
		store.scores[1] = 99;
		game.markPuzzleSolved(4, "Intermediate");
		store.loadAll();
		assertArrayEquals(new int[3], store.gamesPlayed);
		assertArrayEquals(new int[3], store.scores);
		assertArrayEquals(new int[3], store.times);
		assertArrayEquals(new int[3], store.totalTimes);
		assertFalse(game.isPuzzleSolved(4, "Intermediate"));
	}

	@Test
	@Order(3)
	void levelBlocksOfDownloadedPuzzlesReadBackByNumber() throws Exception
	{
		String[] first = new String[100], second = new String[100], read = new String[100];
		for (int i = 0; i < 100; i++)
		{
			first[i] = String.valueOf((char) ('A' + i % 26));
			second[i] = String.valueOf((char) ('Z' - i % 26));
		}
		// Each level is followed by its int array, and loadLevel and loadIntArray read them back
		// by position, 0 then 1.
		store.saveLevel(2, first);
		store.saveIntArray(2, new int[] {4, 1, 1, 1, 4});
		store.saveLevel(2, second);
		store.saveIntArray(2, new int[] {8, 2, 3, 5, 3, 1, 1, 1, 8});
		store.loadLevel(2, 0, read);
		assertArrayEquals(first, read);
		store.loadLevel(2, 1, read);
		assertArrayEquals(second, read);
		assertArrayEquals(new int[] {4, 1, 1, 1, 4}, store.loadIntArray(2, 0));
		assertArrayEquals(new int[] {8, 2, 3, 5, 3, 1, 1, 1, 8}, store.loadIntArray(2, 1));
		// Two saved levels give a record of 2 * 492 + 32 = 1016 bytes.
		assertEquals(2 * 492 + 32, GameCanvas.loadRecord(2).length);
	}

	@Test
	@Order(4)
	void hidingInTheMenusWaitsForFiveOnReturn() throws Exception
	{
		SelectionMenu list = game.menu.menuController;
		// The first option's index marks the list position, so a changed value shows a key was
		// handled.
		int entry = list.options[0].index;
		phone.midlet.pauseApp();
		phone.frames(2);
		phone.midlet.startApp();
		phone.frames(2);
		phone.key(Emulator.DOWN);
		// After resume, DOWN is ignored until '5' is pressed.
		assertEquals(entry, list.options[0].index, "keys wait on the resume screen");
		phone.key('5');
		phone.menuKey(Emulator.DOWN);
		assertTrue(entry != list.options[0].index);
		// Moves the list back up to where it started.
		phone.menuKey(Emulator.UP);
	}

	@Test
	@Order(5)
	void hidingDuringPlayStopsClockAndSoundAndOpensTheMenuShowingResumes() throws Exception
	{
		game.difficulty = "Elementary";
		// Test 1 left difficulty at Intermediate; these reset the difficulty and menu so the six
		// FIRE presses reach the first Elementary puzzle.
		MenuScreen.currentMenu = 0;
		// Play, Play puzzles, Elementary, 1 - 10, puzzle 1, then the text before the first start.
		phone.keys(Emulator.FIRE, 6);
		phone.until(() -> GameState.state == 3);
		// A jingle plays, as when sound is turned on in the in-game menu.
		game.playEffect((byte) 1);
		assertTrue(game.soundEnabled);
		phone.midlet.pauseApp();
		phone.frames(2);
		int clock = game.elapsedSeconds;
		assertEquals(2, GameState.state);
		assertFalse(game.soundEnabled);
		Thread.sleep(2500);
		// The clock stays put through 2.5 s of pause.
		assertEquals(clock, game.elapsedSeconds);
		phone.midlet.startApp();
		phone.frames(2);
		assertTrue(game.soundEnabled);
		// startApp turns sound back on, but play waits in state 2 until resume is chosen.
		assertEquals(2, GameState.state);
		// Resume, the menu's first entry.
		phone.key(Emulator.FIRE);
		assertEquals(3, GameState.state);
		Thread.sleep(2500);
		phone.frames(1);
		assertTrue(game.elapsedSeconds >= clock + 2, "the clock runs again");
	}
}
