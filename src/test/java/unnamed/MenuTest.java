/*
 * Exercises the main menu's entries in a fixed order on one emulated phone, started once for the
 * class: help with its cheat codes, about, statistics, sound options, reset, the download prompt,
 * the puzzle lists and starting a puzzle. Entries are found by string id. Each test but the last
 * backs out to menu 0, so the next starts from the main menu. The helpers read private layout
 * state by reflection to compare the shown text with string-table entries.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import main.WordHuntMIDlet;

/** The main menu's jobs, run one after another from the main menu, each returning with Back. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenuTest
{
	/**
	 * Shared by all the ordered tests, since there is one MIDlet per JVM.
	 */
	static Emulator phone;
	static WordHuntCanvas game;

	@BeforeAll
	static void start() throws Exception
	{
		phone = Emulator.startAtMainMenu();
		game = WordHuntCanvas.instance;
	}

	static SelectionMenu list()
	{
		return game.menu.menuController;
	}

	static int item()
	{
		// The string id of the highlighted entry: the current menu's selection index picks an item
		// from menuItems.
		return list().menuItems[list().options[MenuScreen.currentMenu].index].value;
	}

	/** Presses a key once the menu takes input (menu 20 waits for its rows to settle). */
	static void press(int code) throws InterruptedException
	{
		phone.menuKey(code);
	}

	/** Moves down to the entry with this string id, then selects it with fire. */
	static void choose(int id) throws InterruptedException
	{
		// At most eight downs; the assertion fails if the entry never comes up.
		for (int i = 0; i < 8 && item() != id; i++)
		{
			press(Emulator.DOWN);
		}
		assertEquals(id, item());
		press(Emulator.FIRE);
	}

	static void back(int expectedMenu) throws InterruptedException
	{
		press(Emulator.SOFT_RIGHT);
		assertEquals(expectedMenu, MenuScreen.currentMenu);
	}

	/** The text a ScoreBoard laid out, its lines joined by spaces. */
	static String text(ScoreBoard board) throws Exception
	{
		Field f = ScoreBoard.class.getDeclaredField("lines");
		f.setAccessible(true);
		StringBuffer b = new StringBuffer();
		Vector lines = (Vector) f.get(board);
		for (int i = 0; i < lines.size(); i++)
		{
			b.append(lines.elementAt(i)).append(' ');
		}
		// Each line adds a trailing space and whitespace runs collapse to one space, so wrap
		// points don't matter and the text ends in a space.
		return b.toString().replaceAll("\\s+", " ");
	}

	static String textScreen() throws Exception
	{
		Field f = TextScroller.class.getDeclaredField("textLayout");
		f.setAccessible(true);
		return text((ScoreBoard) f.get(game.textScroller));
	}

	static String string(int id)
	{
		// Line-break tags and whitespace runs become single spaces, matching text, so an entry can
		// be compared with its wrapped layout.
		return WordHuntCanvas.strings.getString(id).replaceAll("<br>|\\s+", " ");
	}

	@Test
	@Order(1)
	void helpScrollsAndItsHiddenCodesTurnTheCheatOnAndOff() throws Exception
	{
		choose(56);
		assertEquals(7, MenuScreen.currentMenu);
		phone.key('8');
		// '8' scrolls down, which makes the offset negative; '2' scrolls back to the top.
		assertTrue(game.textScroller.scrollOffset < 0);
		phone.key('2');
		assertEquals(0, game.textScroller.scrollOffset);
		// Up, right, down, left: the message shows while cheatMessageFrames counts up to 20 again.
		for (int code : new int[] {Emulator.UP, Emulator.RIGHT, Emulator.DOWN, Emulator.LEFT})
		{
			press(code);
		}
		assertTrue(GameState.cheatActive);
		assertTrue(list().cheatMessageFrames < 20);
		// The reverse order, up, left, down, right, turns the cheat off and restarts the message
		// count.
		for (int code : new int[] {Emulator.UP, Emulator.LEFT, Emulator.DOWN, Emulator.RIGHT})
		{
			press(code);
		}
		assertFalse(GameState.cheatActive);
		assertTrue(list().cheatMessageFrames < 20);
		back(0);
	}

	@Test
	@Order(2)
	void aboutShowsTheNameTheVersionLineAndTheAboutLines() throws Exception
	{
		choose(12);
		assertEquals(8, MenuScreen.currentMenu);
		assertEquals(WordHuntMIDlet.appTitle + " " + string(23) + "1.0.0 " + string(24) + " " + string(25) + " ",
				textScreen());
		back(0);
	}

	@Test
	@Order(3)
	void statisticsShowEachDifficultyAndLeftRightChangeIt() throws Exception
	{
		// Statistics are read from the save store, so the values are planted there before the
		// screen opens.
		SaveStore save = GameState.saveStore;
		save.gamesPlayed[2] = 4;
		save.scores[0] = 30;
		save.scores[2] = 120;
		save.times[2] = 35;
		save.totalTimes[2] = 200;
		choose(79);
		assertEquals(10, MenuScreen.currentMenu);
		assertEquals(0, game.menu.statsDifficulty);
		// Left from difficulty 0 wraps around to 2.
		press(Emulator.LEFT);
		assertEquals(2, game.menu.statsDifficulty);
		assertEquals(4, game.menu.gamesPlayed[2]);
		assertEquals(120, game.menu.scores[2]);
		assertEquals(35, game.menu.bestTimes[2]);
		// Average time is total time over games played: 200 / 4 = 50; difficulty 1 has nothing
		// planted and shows 0.
		assertEquals(50, game.menu.averageTimes[2]);
		assertEquals(0, game.menu.averageTimes[1]);
		// 30 + 0 + 120, the planted scores with the unset one at 0.
		assertEquals(150, game.menu.totalPoints);
		// '6' steps right, wrapping from 2 back to 0.
		phone.key('6');
		assertEquals(0, game.menu.statsDifficulty);
		press(Emulator.RIGHT);
		assertEquals(1, game.menu.statsDifficulty);
		// The coloured value column fills the right end of the centred panel.
		BufferedImage shot = phone.frame();
		boolean filled = false;
		for (int y = 0; y < shot.getHeight(); y++)
			filled |= (shot.getRGB(WordHuntCanvas.centerX + 62, y) & 0xFFFFFF) == 12244733;
		assertTrue(filled);
		back(0);
	}

	@Test
	@Order(4)
	void optionsToggleSoundAndPlayTheJingleWhenTurnedOn() throws Exception
	{
		choose(99);
		assertEquals(20, MenuScreen.currentMenu);
		// Entry 6 shows while sound is on; fire swaps it for 7 and turns sound off, and fire again
		// turns it back on.
		assertEquals(6, item());
		press(Emulator.FIRE);
		assertEquals(20, MenuScreen.currentMenu);
		assertEquals(7, item());
		assertFalse(WordHuntCanvas.soundOn);
		assertFalse(game.soundEnabled);
		press(Emulator.FIRE);
		assertEquals(6, item());
		assertTrue(WordHuntCanvas.soundOn);
		// The jingle (slot 1) is queued on the canvas's MidiPlayer, which the frame loop runs.
		assertTrue(game.soundEnabled);
		assertTrue(game.midiPlayer.hasData(1));
		// A sound that ended and was then stopped is not replayed, and the frame loop goes on.
		MidiPlayer sound = game.midiPlayer;
		Field current = MidiPlayer.class.getDeclaredField("player");
		current.setAccessible(true);
		phone.until(() -> sound.isPlaying(1));
		Player jingle = (Player) current.get(sound);
		// The test itself reports end of media to the listener, then stops playback and runs one
		// sound step on its own thread.
		synchronized (sound)
		{
			sound.playerUpdate(jingle, "endOfMedia", null);
			sound.stopPlayback();
		}
		sound.run();
		// New data in the played slot gets a player of its own, and the old one is closed.
		sound.load(1, 6144, 1, 1);
		sound.play(1);
		sound.run();
		assertNotSame(jingle, current.get(sound));
		assertEquals(Player.CLOSED, jingle.getState());
		back(0);
	}

	@Test
	@Order(5)
	void resetAsksFirstThenClearsStatisticsScoresAndSolvedMarks() throws Exception
	{
		SaveStore save = GameState.saveStore;
		save.gamesPlayed[1] = 3;
		game.scores[0] = 11;
		game.scores[1] = 12;
		game.scores[2] = 13;
		game.intermediateFlags[0] = 1;
		choose(99);
		choose(17);
		assertEquals(21, MenuScreen.currentMenu);
		// This is the confirm screen with string 102; backing out leaves the statistics as they
		// were.
		assertEquals(string(102) + " ", text(WordHuntCanvas.scoreBoard));
		back(20);
		assertEquals(3, save.gamesPlayed[1]);
		choose(17);
		// Fire leaves the confirm screen open; soft left confirms and returns to the options menu.
		press(Emulator.FIRE);
		assertEquals(21, MenuScreen.currentMenu);
		press(Emulator.SOFT_LEFT);
		assertEquals(20, MenuScreen.currentMenu);
		// Reset clears the save store's games and scores, the canvas's scores and the solved
		// flags.
		assertArrayEquals(new int[3], save.gamesPlayed);
		assertArrayEquals(new int[3], save.scores);
		assertArrayEquals(new int[3], game.scores);
		assertEquals(0, game.intermediateFlags[0]);
		back(0);
	}

	@Test
	@Order(6)
	void backingOutOfTheDownloadPromptThenChoosingADifficultyAsksAgain() throws Exception
	{
		// Play (8), then 38 opens menu 11 and 59 opens the difficulty list, menu 2.
		choose(8);
		choose(38);
		assertEquals(11, MenuScreen.currentMenu);
		choose(59);
		assertEquals(2, MenuScreen.currentMenu);
		choose(41);
		assertEquals(22, MenuScreen.currentMenu);
		// Fire leaves the prompt open; after backing out, choosing another difficulty shows the
		// prompt again, now for Expert.
		press(Emulator.FIRE);
		back(2);
		choose(42);
		assertEquals(22, MenuScreen.currentMenu);
		assertEquals("Expert", game.difficulty);
		back(2);
		back(11);
		back(1);
		back(0);
	}

	@Test
	@Order(7)
	void playListsRangesAndPuzzlesWithSolvedAndLockedMarks() throws Exception
	{
		// Marks Elementary puzzle 1 as solved before the list is built.
		game.elementaryFlags[0] = 1;
		choose(8);
		assertEquals(1, MenuScreen.currentMenu);
		choose(37);
		assertEquals(2, MenuScreen.currentMenu);
		choose(40);
		assertEquals(3, MenuScreen.currentMenu);
		assertEquals("Elementary", game.difficulty);
		// One range starting at puzzle 1, so there is a single visible row.
		assertArrayEquals(new int[] {1}, game.menu.levelStarts);
		assertEquals(1, game.menu.visibleRows);
		// '5' opens the range's puzzle list, menu 4, which loads its images within two frames.
		phone.key('5');
		assertEquals(4, MenuScreen.currentMenu);
		phone.frames(2);
		assertNotNull(game.backImage);
		assertNotNull(game.frameImage);
		// Puzzle 1 is solved: the cursor starts on puzzle 2, and 3 is locked below it.
		assertEquals(1, game.menu.selectedRow);
		assertTrue(game.isPuzzleSolved(0, "Elementary"));
		assertFalse(game.isPuzzleSolved(1, "Elementary"));
		press(Emulator.DOWN);
		// Down does not move onto the locked puzzle 3.
		assertEquals(1, game.menu.selectedRow);
		press(Emulator.UP);
		assertEquals(0, game.menu.selectedRow);
		press(Emulator.FIRE);
		// Choosing a solved puzzle opens text 71 instead of starting it.
		assertEquals(19, MenuScreen.currentMenu);
		assertEquals(string(71) + " ", textScreen());
		back(4);
		// Coming back puts the cursor on the first unsolved puzzle again, not on the row left.
		assertEquals(1, game.menu.selectedRow);
		press(Emulator.FIRE);
		assertEquals(5, MenuScreen.currentMenu);
		assertEquals(string(47) + " ", textScreen());
		back(4);
		back(3);
		// Going back from the puzzle list to the range list frees the frame image.
		assertNull(game.frameImage);
		back(2);
		back(1);
		back(0);
	}

	@Test
	@Order(8)
	void thePuzzleStartsFromTheTextBeforeItsFirstStart() throws Exception
	{
		choose(8);
		choose(37);
		choose(40);
		press(Emulator.FIRE);
		press(Emulator.FIRE);
		assertEquals(5, MenuScreen.currentMenu);
		// The text screen is up but the game has not started; soft left starts puzzle index 1, the
		// second, and the flow reaches state 2.
		assertFalse(GameState.running);
		press(Emulator.SOFT_LEFT);
		assertTrue(GameState.running);
		assertEquals(1, game.puzzleIndex);
		// The test stays in the game instead of backing out, since the last test does not use the
		// menu.
		phone.until(() -> game.gameFlow.getState() == 2);
	}

	@Test
	@Order(9)
	void aWordListWhoseLastSectionIsItsLongestLoadsWhole() throws Exception
	{
		Method load = MenuScreen.class.getDeclaredMethod("loadWordLists", int.class);
		load.setAccessible(true);
		// The private static loader is called by reflection; the second list's second entry must
		// load even though it sits in the last and longest section.
		String[][] lists = (String[][]) load.invoke(null, 10241);
		assertEquals("More puzzles", lists[1][1]);
	}
}
