package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** NO-OF-PUZZLES 3 offers thirty built-in puzzles a difficulty, read from its two puzzle files. */
class BuiltInPuzzlesTest
{
	@Test
	void withThirtyPuzzlesTheLastOfEachDifficultyLoadsItsGridAndWords() throws Exception
	{
		Emulator phone = Emulator.startAtMainMenu(DescriptorFiles.with("NO-OF-PUZZLES: 3"));
		WordHuntCanvas game = WordHuntCanvas.instance;
		// Expected word counts per difficulty, in the same order as names below.
		int[] wordCounts = {7, 8, 10};
		String[] names = {"Elementary", "Intermediate", "Expert"};
		for (int difficulty = 0; difficulty < 3; difficulty++)
		{
			// With 21 to 29 solved, Play, New game, the difficulty and 21 - 30 open the list on
			// puzzle 30; fire opens it, and OK passes the text before the first start.
			for (int i = 20; i < 29; i++)
				game.markPuzzleSolved(i, names[difficulty]);
			phone.menuKey(Emulator.FIRE);
			phone.menuKey(Emulator.FIRE);
			for (int i = 0; i < difficulty; i++)
				phone.menuKey(Emulator.DOWN);
			phone.menuKey(Emulator.FIRE);
			phone.menuKey(Emulator.DOWN);
			phone.menuKey(Emulator.DOWN);
			phone.menuKey(Emulator.FIRE);
			phone.menuKey(Emulator.FIRE);
			phone.menuKey(Emulator.FIRE);
			// The puzzle data is read only after the game state reaches 3.
			phone.until(() -> GameState.state == 3);
			assertEquals(29, game.puzzleIndex);
			PuzzleData board = Puzzles.puzzle;
			int[] v = board.wordEnds;
			// wordEnds holds four ints per word: start column, start row, end column, end row, all
			// 1-based.
			assertEquals(wordCounts[difficulty], v.length / 4);
			Set<String> words = new HashSet<String>();
			for (int k = 0; k < v.length / 4; k++)
			{
				// The steps are -1, 0 or 1 per axis, and length counts both end cells. For
				// example, (2,3) to (5,6) gives dx 1, dy 1, length 4.
				int dx = Integer.signum(v[4 * k + 2] - v[4 * k]), dy = Integer.signum(v[4 * k + 3] - v[4 * k + 1]);
				int length = Math.max(Math.abs(v[4 * k + 2] - v[4 * k]), Math.abs(v[4 * k + 3] - v[4 * k + 1])) + 1;
				StringBuffer cells = new StringBuffer();
				for (int i = 0; i < length; i++)
					cells.append(board.board[v[4 * k + 1] - 1 + i * dy][v[4 * k] - 1 + i * dx].trim());
				assertTrue(cells.toString().matches("[A-Z]{3,}"), cells.toString());
				assertEquals(cells.toString(), board.wordList[k]);
				words.add(cells.toString());
			}
			// The set has one entry per word only if no word repeats.
			assertEquals(v.length / 4, words.size());
			// Menu, Main menu, yes: back to the main menu.
			phone.key(Emulator.SOFT_LEFT);
			phone.keys(Emulator.DOWN, 3);
			phone.key(Emulator.FIRE);
			phone.key(Emulator.SOFT_LEFT);
			phone.until(() -> game.gameFlow.getState() == 1 && MenuScreen.currentMenu == 0);
		}
	}
}
