/*
 * Plays one session of Elementary puzzles on the emulator. The tests share the static phone,
 * canvas and screen, and each one starts from whatever the one before left behind, so they must
 * run in their @Order sequence. Setup reaches the first puzzle through the menus and pulls the
 * Puzzles screen out of the controller's screens array. The helpers turn 1-based grid cells into
 * key taps: moveTo walks the cursor, line marks a start and an end, find reads a word's ends from
 * wordEnds, and finishPuzzle shortcuts to the last word.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Plays Elementary puzzles through the real Puzzles screen, one step per test, in this order. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlayTest
{
	static Emulator phone;
	static WordHuntCanvas game;
	/**
	 * Set in setup, straight after the keys and before the wait, and only asserted in the first
	 * test; by then loading has already passed.
	 */
	static boolean sawLoading;
	/**
	 * The screen object at index 2 of the controller's screens array; the tests read its instance
	 * fields, while the puzzle itself lives in static Puzzles fields.
	 */
	static Puzzles play;

	@BeforeAll
	static void startFirstElementaryPuzzle() throws Exception
	{
		phone = Emulator.startAtMainMenu();
		game = WordHuntCanvas.instance;
		java.lang.reflect.Field screens = GameController.class.getDeclaredField("screens");
		// setAccessible lets the read work whatever access the field is declared with.
		screens.setAccessible(true);
		// The cast fails with ClassCastException if anything other than a Puzzles sits at index 2.
		play = (Puzzles) ((GameScreen[]) screens.get(game.gameFlow))[2];
		// Play, Play puzzles, Elementary, 1 - 10, puzzle 1, then the text before the first start.
		phone.keys(Emulator.FIRE, 6);
		// Checked at once, because the wait below lets loading move on to state 3.
		sawLoading = GameState.state == 1 && game.gameFlow.getState() == 2;
		phone.until(() -> GameState.state == 3);
	}

	static void tap(int code) throws InterruptedException
	{
		// Press, one frame, release, one frame, so each call is a single key press that the game
		// has handled before the next tap.
		phone.display().keyPressed(code);
		phone.frames(1);
		phone.display().keyReleased(code);
		phone.frames(1);
	}

	/** Moves the cursor to a 1-based cell the short way round, with arrows and with 4/6/2/8. */
	static void moveTo(int col, int row) throws InterruptedException
	{
		// dx and dy are forward distances modulo 10 from the 0-based cursor. The +10 keeps Java's
		// remainder non-negative. Up to 5 steps go forward; more go backward 10-dx times, relying
		// on wrap-around. For example, from column index 1 to col 8: dx = (7-1+10)%10 = 6, so four
		// '4' taps go 1, 0, 9, 8, 7.
		int dx = (col - 1 - Puzzles.puzzle.cursorCol + 10) % 10, dy = (row - 1 - Puzzles.puzzle.cursorRow + 10) % 10;
		for (int i = 0; i < (dx <= 5 ? dx : 10 - dx); i++)
			tap(dx <= 5 ? Emulator.RIGHT : '4');
		// Rows work the same way: forward steps use '8' and backward steps use UP.
		for (int i = 0; i < (dy <= 5 ? dy : 10 - dy); i++)
			tap(dy <= 5 ? '8' : Emulator.UP);
	}

	/** Marks a line with fire then 5 and waits for the animation and any message to end. */
	static void line(int c1, int r1, int c2, int r2) throws InterruptedException
	{
		moveTo(c1, r1);
		tap(Emulator.FIRE);
		moveTo(c2, r2);
		tap('5');
		// Waits for the first effect to stop animating and for state 10 to clear, so the next step
		// starts from settled play.
		phone.until(() -> !play.effects[0].animating && GameState.state != 10);
	}

	/** Finds word k, from its last letter to its first when reversed. */
	static void find(int k, boolean reversed) throws InterruptedException
	{
		// Four 1-based values per word: start column, start row, end column, end row. Word k
		// starts at index 4k, so word 2 uses v[8] to v[11].
		int[] v = Puzzles.puzzle.wordEnds;
		if (reversed)
			line(v[4 * k + 2], v[4 * k + 3], v[4 * k], v[4 * k + 1]);
		else
			line(v[4 * k], v[4 * k + 1], v[4 * k + 2], v[4 * k + 3]);
	}

	/** Starts a puzzle as the puzzle list does. */
	static void startPuzzle(int mode) throws InterruptedException
	{
		game.puzzleIndex = mode;
		GameState.state = 1;
		GameScreen.dispatchEvent(2, true);
		// Zeroes the step count again; the first test sees it at 25 after a load.
		GameState.loadStep = 0;
		phone.until(() -> GameState.state == 3);
	}

	/** Marks all but the last word found without play, then finds the last one with the keys. */
	static void finishPuzzle() throws InterruptedException
	{
		// Only foundWords and the count are set for the skipped words; their cell marks stay as
		// they were. With 7 words, six are set here and word 6 is found by keys, so completion
		// still runs through real play.
		for (int k = 0; k < Puzzles.puzzle.wordTotal - 1; k++)
			game.foundWords[k] = true;
		Puzzles.wordsFound = Puzzles.puzzle.wordTotal - 1;
		find(Puzzles.puzzle.wordTotal - 1, false);
		phone.until(() -> GameState.state == 6);
	}

	@Test
	@Order(1)
	void loadingShowsTheFirstPuzzleWithBandBarAndTicker() throws Exception
	{
		assertTrue(sawLoading);
		assertEquals(25, GameState.loadStep);
		assertEquals(0, game.puzzleIndex);
		assertEquals(" T", Puzzles.puzzle.board[0][0]);
		assertEquals(7, Puzzles.puzzle.wordTotal);
		int[] v = Puzzles.puzzle.wordEnds;
		// The letters read between word 0's ends must equal its list entry.
		assertEquals(Puzzles.puzzle.collectLetters(v[0], v[1], v[2], v[3]), Puzzles.puzzle.wordList[0]);
		int x = Puzzles.puzzle.tickerOffset;
		phone.frames(3);
		assertTrue(Puzzles.puzzle.tickerOffset < x, "the ticker moves");
		// The time bar sits above the grid: none of its stripe colours reach the board.
		BufferedImage shot = phone.frame();
		// 90 pixels is 10 cells of 9 pixels, the cell size also used for the pixel read in the
		// found-word test.
		for (int y = Puzzles.puzzle.originY; y < Puzzles.puzzle.originY + 90; y++)
			for (int i = Puzzles.puzzle.originX; i < Puzzles.puzzle.originX + 90; i++)
			{
				// Masking drops alpha, so the comparisons are on 24-bit RGB.
				int rgb = shot.getRGB(i, y) & 0xFFFFFF;
				assertFalse(rgb == 42470 || rgb == 37289 || rgb == 454143 || rgb == 7741, "bar colour in the grid at " + i + "," + y);
			}
		// The ticker's words show in the bottom band between the soft keys.
		java.util.Set<Integer> colours = new java.util.HashSet<Integer>();
		// Samples x 40 to 135 on the row 8 pixels above the bottom; a single colour there would
		// mean nothing is drawn.
		for (int i = 40; i < 136; i++)
			colours.add(shot.getRGB(i, WordHuntCanvas.screenHeight - 8));
		assertTrue(colours.size() > 1, "ticker text in the band");
	}

	@Test
	@Order(2)
	void clockCountsRealSeconds() throws Exception
	{
		int start = game.elapsedSeconds;
		Thread.sleep(3000);
		phone.frames(1);
		int elapsed = game.elapsedSeconds - start;
		// The 2 to 4 s window allows for frame timing around the 3 s sleep.
		assertTrue(elapsed >= 2 && elapsed <= 4, "3 s gave " + elapsed);
	}

	@Test
	@Order(3)
	void cursorMovesAndWrapsWithArrowsAndKeypad() throws Exception
	{
		moveTo(1, 1);
		// From the top-left cell, LEFT wraps column 0 to 9 and '2' wraps row 0 to 9.
		tap(Emulator.LEFT);
		tap('2');
		assertEquals(9, Puzzles.puzzle.cursorCol);
		assertEquals(9, Puzzles.puzzle.cursorRow);
		// The canvas keeps the cursor 1-based: it reads 10 where Puzzles reads 9.
		assertEquals(10, game.cursorCol);
		tap('6');
		tap(Emulator.DOWN);
		assertEquals(0, Puzzles.puzzle.cursorCol);
		assertEquals(0, Puzzles.puzzle.cursorRow);
		assertEquals(1, game.cursorRow);
	}

	@Test
	@Order(4)
	void aLineThatMatchesNoWordIsCleared() throws Exception
	{
		// Column 10 from row 1 down to row 2: no word of puzzle 1 is two letters long.
		line(10, 1, 10, 2);
		assertFalse(Puzzles.startSelected);
		assertEquals(0, Puzzles.wordsFound);
		// markedCells is indexed [row][col], so column 10, row 1 is [0][9].
		assertFalse(Puzzles.markedCells[0][9]);
	}

	@Test
	@Order(5)
	void aWordFoundBackwardsAnimatesStaysColouredAndShowsFound() throws Exception
	{
		int[] v = Puzzles.puzzle.wordEnds;
		moveTo(v[2], v[3]);
		tap(Emulator.FIRE);
		moveTo(v[0], v[1]);
		tap('5');
		// Waiting for the animation to start first keeps the next wait from passing before it has
		// begun.
		phone.until(() -> play.effects[0].animating);
		phone.until(() -> !play.effects[0].animating);
		assertTrue(game.foundWords[0]);
		assertEquals(1, Puzzles.wordsFound);
		// cellWord is indexed [row-1][col-1] and holds word number plus one, so word 0 shows as 1
		// at both ends.
		assertEquals(1, Puzzles.cellWord[v[1] - 1][v[0] - 1]);
		assertEquals(1, Puzzles.cellWord[v[3] - 1][v[2] - 1]);
		// The found cell keeps the first word's colour tile.
		int colour = phone.frame().getRGB(Puzzles.puzzle.originX + (v[0] - 1) * 9, Puzzles.puzzle.originY + (v[1] - 1) * 9) & 0xFFFFFF;
		assertTrue(colour != 0xFFFFFF, "coloured");
		// Marking it again finds nothing new.
		find(0, false);
		assertEquals(1, Puzzles.wordsFound);
	}

	@Test
	@Order(6)
	void rightSoftKeyShowsTheWordListAndGoesBack() throws Exception
	{
		tap(Emulator.SOFT_RIGHT);
		assertEquals(7, GameState.state);
		int clock = game.elapsedSeconds;
		tap(Emulator.DOWN);
		tap(Emulator.UP);
		// DOWN then UP should return the list to its top.
		assertEquals(0, play.listTop);
		Thread.sleep(1200);
		// More than a second passes under the list without the clock moving.
		assertEquals(clock, game.elapsedSeconds, "the clock stops under the list");
		tap(Emulator.SOFT_RIGHT);
		assertEquals(3, GameState.state);
	}

	@Test
	@Order(7)
	void leftSoftKeyMenuResumesTogglesSoundAndShowsHelp() throws Exception
	{
		tap(Emulator.SOFT_LEFT);
		assertEquals(2, GameState.state);
		// The second menu entry toggles sound; the third sets menuIndex 2, and SOFT_RIGHT brings
		// it back to 0.
		tap(Emulator.DOWN);
		boolean sound = WordHuntCanvas.soundOn;
		tap(Emulator.FIRE);
		assertEquals(!sound, WordHuntCanvas.soundOn);
		tap(Emulator.DOWN);
		tap(Emulator.FIRE);
		assertEquals(2, play.menuIndex);
		tap(Emulator.SOFT_RIGHT);
		assertEquals(0, play.menuIndex);
		tap(Emulator.UP);
		tap(Emulator.UP);
		tap(Emulator.FIRE);
		assertEquals(3, GameState.state);
	}

	@Test
	@Order(8)
	void timeRunsOutAndRetryRestartsTheSamePuzzle() throws Exception
	{
		// Setting the clock fields to 1:59 puts the limit one second away; time-out then shows
		// elapsedSeconds at 120.
		Puzzles.minutes = 1;
		Puzzles.seconds = 59;
		phone.until(() -> GameState.state == 5);
		assertEquals(120, game.elapsedSeconds);
		tap(Emulator.SOFT_LEFT);
		assertEquals(3, GameState.state);
		assertEquals(0, game.puzzleIndex);
		assertTrue(game.elapsedSeconds < 2);
		assertEquals(0, Puzzles.wordsFound);
		assertFalse(game.foundWords[0]);
	}

	@Test
	@Order(9)
	void everyWordFoundCompletesTheLevelWithScoreThenContinueStartsTheNext() throws Exception
	{
		for (int k = 0; k < Puzzles.puzzle.wordTotal; k++)
			find(k, k % 2 == 1);
		phone.until(() -> GameState.state == 6);
		// Twice the seconds left of 120. For example, 30 s elapsed gives (120-30)*2 = 180 and a
		// level score of 100+180 = 280, which is also stored in scores[0] and the menu total.
		int bonus = (120 - game.elapsedSeconds) * 2;
		assertEquals(100, game.completionBonus);
		assertEquals(bonus, game.timeBonus);
		assertEquals(100 + bonus, game.levelScore);
		assertEquals(100 + bonus, game.scores[0]);
		assertEquals(100 + bonus, game.menu.totalPoints);
		assertEquals(1, GameState.saveStore.gamesPlayed[0]);
		assertTrue(game.isPuzzleSolved(0, "Elementary"));
		// Puzzle 3 was solved before: after puzzle 2 comes its own screen.
		game.markPuzzleSolved(2, "Elementary");
		tap(Emulator.SOFT_LEFT);
		phone.until(() -> GameState.state == 3);
		assertEquals(1, game.puzzleIndex);
		assertEquals(0, Puzzles.wordsFound);
		finishPuzzle();
		tap(Emulator.FIRE);
		assertEquals(9, GameState.state);
		assertEquals(2, game.puzzleIndex);
		// Back goes to the puzzle list.
		tap(Emulator.SOFT_RIGHT);
		assertEquals(1, game.gameFlow.getState());
		assertEquals(4, MenuScreen.currentMenu);
	}

	@Test
	@Order(10)
	void solvingTheLastUnsolvedPuzzleOffersMoreAndYesOpensTheDownloadPrompt() throws Exception
	{
		// Every index but 3 is solved, so the list left open by the previous test starts on index
		// 3.
		for (int i = 0; i < 10; i++)
			if (i != 3)
				game.markPuzzleSolved(i, "Elementary");
		// The list opened on puzzle 4, the first unsolved one.
		tap(Emulator.FIRE);
		phone.until(() -> GameState.state == 3);
		assertEquals(3, game.puzzleIndex);
		finishPuzzle();
		tap(Emulator.FIRE);
		assertEquals(1, game.gameFlow.getState());
		assertEquals(18, MenuScreen.currentMenu);
		tap(Emulator.SOFT_LEFT);
		assertEquals(22, MenuScreen.currentMenu);
	}

	@Test
	@Order(11)
	void reachingTheScoreTargetShowsTheBonusOffer() throws Exception
	{
		startPuzzle(5);
		// A target of 1 is met by any level score; accepting the offer raises it to 2.
		play.scoreTarget = 1;
		finishPuzzle();
		tap(Emulator.FIRE);
		assertEquals(8, GameState.state);
		tap(Emulator.SOFT_LEFT);
		assertEquals(2, play.scoreTarget);
		assertTrue(MenuScreen.retryFlag);
		assertTrue(MenuScreen.downloader.trial);
		assertEquals(1, game.gameFlow.getState());
		assertEquals(2, MenuScreen.currentMenu);
	}

	@Test
	@Order(12)
	void decliningTheBonusOfferAfterReplayingASolvedPuzzleReturnsToTheMenus() throws Exception
	{
		// Index 0 was solved in an earlier test, so this is a replay.
		startPuzzle(0);
		finishPuzzle();
		tap(Emulator.FIRE);
		assertEquals(8, GameState.state);
		tap(Emulator.SOFT_RIGHT);
		// The menus say the puzzle was solved before, and the game stays on it.
		assertEquals(1, game.gameFlow.getState());
		assertEquals(19, MenuScreen.currentMenu);
		assertEquals(0, game.puzzleIndex);
	}

	@Test
	@Order(13)
	void lineLettersReadInAllEightDirections()
	{
		PuzzleData grid = new PuzzleData();
		for (int i = 0; i < 100; i++)
			grid.letters[i] = " " + (char) ('a' + i % 10) + (i / 10);
		// Both ends are inclusive: 5 to 7 gives three cells.
		assertEquals("e4f4g4", grid.collectLetters(5, 5, 7, 5));
		assertEquals("e4d4c4", grid.collectLetters(5, 5, 3, 5));
		assertEquals("e4e5e6", grid.collectLetters(5, 5, 5, 7));
		assertEquals("e4e3e2", grid.collectLetters(5, 5, 5, 3));
		assertEquals("e4f5g6", grid.collectLetters(5, 5, 7, 7));
		assertEquals("e4d3c2", grid.collectLetters(5, 5, 3, 3));
		assertEquals("e4d5c6", grid.collectLetters(5, 5, 3, 7));
		assertEquals("e4f3g2", grid.collectLetters(5, 5, 7, 3));
		// Ends 2 columns and 1 row apart are neither straight nor diagonal, so nothing is read.
		assertEquals("", grid.collectLetters(5, 5, 7, 6));
	}
}
