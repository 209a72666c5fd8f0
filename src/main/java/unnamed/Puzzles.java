/*
 * Runs the word-search play screen as a state machine on GameState.state: paint calls updateGame
 * to advance loading, the clock, the word ticker and selection matching, then paintState draws
 * that state. onKeyEvent moves a cursor kept 0-based in puzzle and 1-based in canvas, and records
 * start and end cells. It passes confirm and back keys to onSelect and onBack, which change state
 * or return to the menus through GameScreen.dispatchEvent. startLevel must run before play,
 * because matching, drawing and the ticker index the word list and foundWords it builds from
 * puzzle.wordEnds. Found words go into the static grids markedCells and cellWord and animate in
 * the effects slots; drawBoard waits for those animations, then applies the level end, bonus and
 * stats.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * In-game screen of the word search. GameState.state selects what paint updates and draws: 1
 * loading, 2 menu, 3 play, 5 time up, 6 level stats, 7 word list, 8 end screen, 9 drawNameEntry,
 * 10 message over the board.
 */
public final class Puzzles extends GameScreen
{

	/**
	 * Shared canvas instance that holds the difficulty name, level index, 1-based selection cells,
	 * scores, bonuses and text renderer. This screen reads and writes all of these.
	 */
	public WordHuntCanvas canvas;
	/**
	 * Object from GameScreen.getSharedObject. It paints the soft keys and is handed to the pause
	 * menu when that menu is built.
	 */
	public GameState gameState;
	/**
	 * Static board and word data: letters, word end coordinates, the 0-based cursor and start
	 * cell, board origin and ticker position. The constructor replaces it each time a screen is
	 * built.
	 */
	public static PuzzleData puzzle;
	/**
	 * Pause menu, built on load page 1. openMenu and onSelect dereference it, so states 2 and 9
	 * need loading to have passed that page.
	 */
	public static SelectionMenu menu;
	/**
	 * Menu page shown in state 2. Page 2 is a text page that the up and down keys scroll, and the
	 * confirm key 21 is ignored on page 3.
	 */
	public int menuIndex;
	/**
	 * Load progress from 0 to 100, derived from GameState.loadStep in drawLoading.
	 */
	public int loadPercent;
	public static Image bgImage;
	/**
	 * Pixel position of the cell being drawn. drawBoard overwrites it for every cell, so it only
	 * has meaning during that loop.
	 */
	public int curX = 0;
	public int curY = 0;
	/**
	 * Set by the first key 21 press in play, together with endSelected on the second. Both are
	 * cleared by tryCompleteLine, whether or not the pair matched.
	 */
	public static boolean startSelected = false;
	public static boolean endSelected = false;
	/**
	 * Result of the most recent match attempt in tryCompleteLine.
	 */
	public boolean lineFound = false;
	/**
	 * True for each cell covered by a found word. markLine sets it, and startLevel and the retry
	 * path clear it.
	 */
	public static boolean[][] markedCells = new boolean[10][10];
	// Number of the found word that covers each cell
	public static int[][] cellWord = new int[10][10];
	/**
	 * Words found in the current level. markLine writes it into cellWord, loadSpriteFrames picks
	 * an animation from it, and equality with puzzle.wordTotal ends the level.
	 */
	public static int wordsFound = 0;
	/**
	 * Cells lit by the hint request. updateGame clears the whole grid every frame unless
	 * GameState.cheatActive is set, so hints only persist while it is on.
	 */
	public boolean[][] hintCells = new boolean[10][10];
	/**
	 * One-shot request set by key 3 when GameState.cheatActive is on; markPathCells clears it as
	 * soon as it fills hintCells.
	 */
	public boolean showHints = false;
	/**
	 * Frame timer whose deltaTime feeds ticks. The retry and next-level paths reset it so the
	 * first frame of a level does not count the pause before it.
	 */
	public FrameTimer timer;
	/**
	 * Milliseconds gathered toward the next whole second.
	 */
	public int ticks;
	/**
	 * Static clock parts: canvas.elapsedSeconds is rebuilt from these each running frame, and
	 * every level start or retry zeroes them.
	 */
	public static int seconds;
	public static int minutes;
	/**
	 * Score that sends the game to the end screen (state 8) after a level. It doubles each time
	 * the end screen is passed.
	 */
	public int scoreTarget = 20000;
	/**
	 * Frames spent in state 10; reaching GameState.messageFrames returns to play.
	 */
	public int messageDelay = 0;
	/**
	 * Eleven animation slots, one per cell of the word just found. effects[0].animating stops the
	 * clock, blocks keys outside state 2 and hides the cursor while it is set.
	 */
	public SaveSlot[] effects;
	/**
	 * Frame count that starts once the last or second-to-last word's animation ends. drawBoard
	 * uses it to time the move to the stats screen or the one-word-left message.
	 */
	public int endCounter;
	/**
	 * Loaded on first use by drawTimeUpScreen and dropped by retry and back, so it is only held
	 * while needed.
	 */
	public Image timeUpImage;
	/**
	 * Layout area inset by GameState.marginX on every side of the screen.
	 */
	public MenuLayout viewport;
	/**
	 * Set when the end delay after the last word has run out; drawBoard consumes it to switch to
	 * the stats screen.
	 */
	public boolean levelDone = false;
	/**
	 * endCounter value at the moment the last animation ended, or 0 when not yet recorded.
	 */
	public int endStart = 0;
	/**
	 * Cursor pulse phase, cycling through 0 to 5 in drawPulse.
	 */
	public int blinkTimer;
	/**
	 * Word list layout, all set by layoutWordList before state 7 is entered: the lines that fit,
	 * line height and gap, visible and full list heights, and the scroll arrow margin.
	 */
	public boolean listScrollable = false;
	public int visibleWords = 0;
	public int wordTotal;
	public int lineHeight;
	public int lineGap;
	public int listHeight;
	public int listFullHeight;
	/**
	 * Index of the first word shown in the word list. The up and down keys keep it within 0 to
	 * wordTotal - visibleWords.
	 */
	public int listTop = 0;
	public int arrowMargin;
	/**
	 * Loaded on first use by the invalid-download branch of drawEndScreen.
	 */
	public Image invalidImage;

	/**
	 * Creates the helpers only. The menu, tiles, images and level come later from the load pages
	 * in runLoadStep.
	 */
	public Puzzles()
	{
		this.canvas = WordHuntCanvas.instance;
		
		options.soundEnabled = true;
		
		this.gameState = (GameState)GameScreen.getSharedObject();
		
		viewport = new MenuLayout();
		// Example: screen width 240 and marginX 10 give a box at x 10 that is 220 wide; the height
		// is inset the same way.
		viewport.setBounds(GameState.marginX, GameState.marginX, 
				WordHuntCanvas.screenWidth - (GameState.marginX << 1),
				WordHuntCanvas.screenHeight - (GameState.marginX << 1));

		// The timer is created once and reset at each level start made from onSelect, onBack or
		// the level-skip key.
		timer = new FrameTimer();

		// A fresh static PuzzleData replaces any board left by an earlier screen.
		puzzle = new PuzzleData();
		effects = new SaveSlot[11];
		
		// Each slot gets its own object, since tryCompleteLine places and starts every slot on its
		// own cell.
		for (int i = 0; i < 11; ++i)
			effects[i] = new SaveSlot();
		
		endCounter = 0;
	}

	/**
	 * paused is true when the screen loses focus.
	 */
	public final void onFocusChanged(boolean paused)
	{
		if (!paused)
		{
			// Regaining focus only resets the menu page index. The state is left as it was, so a
			// game paused into state 2 stays in the menu until the player resumes.
			menuIndex = 0;
		} else
		{
			// Pausing during play opens the menu on page 0, to resume from there. The clock
			// only runs in state 3.
			if (GameState.state == 3)
			{
				GameState.state = 2;
				openMenu(0, true);
			}
		}
	}
	
	/**
	 * Update comes before draw, so a state change made this frame, such as the switch to time up,
	 * is drawn in the same frame.
	 */
	public final void paint(Graphics g)
	{
		updateGame();
		paintState(g);
	}
	
	private void runLoadStep()
	{
		// Each page number does one piece of work. updateGame runs before drawLoading increments
		// loadStep, so each page is handled exactly once. Page 1 builds the menu that openMenu
		// uses.
		if (GameState.loadStep == 1)
		{
			// The menu must exist before openMenu runs, because openMenu configures its options
			// and layout.
			menu = new SelectionMenu(gameState);
			menu.allocate(6, 4);
			openMenu(0, true);
			
			return;
		}
		
		else if (GameState.loadStep == 2)
		{
			// Game tiles come first, then loadImages drops and reloads the background and title
			// images.
			WordHuntCanvas.instance.loadGameTiles();
			loadImages();
			
			return;
		}
		
		// Page 3 resets the clock and builds the level, so drawing in state 3 finds a word list
		// and foundWords ready. Pages above 3 do no work.
		if (GameState.loadStep == 3)
		{
			ticks = 0;
			seconds = 0;
			minutes = 0;
			
			startLevel(canvas.puzzleIndex, false);
		}
	}
	
	/**
	 * Maps the difficulty name to the code passed to puzzle.fillBoard. An unknown name gives 0.
	 * Each code here is one more than the one difficultyLowCode returns for the same name.
	 */
	private int difficultyHighCode() {
        int code = 0;
        if (canvas.difficulty.equals("Elementary")) {
            code = 31745;
        } else if (canvas.difficulty.equals("Intermediate")) {
            code = 33793;
        } else if (canvas.difficulty.equals("Expert")) {
            code = 32769;
        }
        return code;
    }

    /**
     * Code passed to loadSolution and readIntsAfterSkip for built-in levels, 0 for an unknown
     * difficulty.
     */
    private int difficultyLowCode() {
        int code = 0;
        if (canvas.difficulty.equals("Elementary")) {
            code = 31744;
        } else if (canvas.difficulty.equals("Intermediate")) {
            code = 33792;
        } else if (canvas.difficulty.equals("Expert")) {
            code = 32768;
        }
        return code;
    }
	
	/**
	 * Only states 1, 3 and 10 change anything here; every other state is purely drawn.
	 */
	private void updateGame()
	{
		switch (GameState.state)
		{
			// Loading
			case 1:
				runLoadStep();	
				break;
				
			// Running
			case 3:
			{
				// Without cheatActive a pending hint request is dropped before it can be used.
				if (!GameState.cheatActive)
					showHints = false;

				// Check a finished selection
				if (startSelected && endSelected)
					tryCompleteLine();
				
				if (showHints)
					markPathCells();
				
				if (!GameState.cheatActive)
				{
					for (int row = 0; row < 10; row++)
					{
						for (int col = 0; col < 10; col++)
							hintCells[row][col] = false;
					}
				}
				
				// Advance the word ticker
				if (puzzle.wordList != null)
				{
					// tickerIndex is wrapped both before and after the step, so it is a valid
					// index into wordList when measured here and when drawn.
					if (puzzle.tickerIndex >= puzzle.wordList.length)
						puzzle.tickerIndex = 0;

					// tickerOffset is the x of the leftmost ticker word. Once that word has
					// scrolled wholly off the left edge it is dropped, and x moves to where the
					// next word already sat. With width 40, gap 8 and x = -41, x becomes 7.
					if (puzzle.tickerOffset < -measureText(puzzle.wordList[puzzle.tickerIndex]))
					{
						puzzle.tickerOffset = puzzle.tickerOffset + measureText(puzzle.wordList[puzzle.tickerIndex]) + puzzle.tickerGap;
 						puzzle.tickerIndex++;
					}

					if (puzzle.tickerIndex >= puzzle.wordList.length)
						puzzle.tickerIndex = 0;
				}

				// Run timer
				if (!effects[0].animating && GameState.state != 10 && wordsFound != puzzle.wordTotal)
				{
					timer.tick();
					int delta = timer.deltaTime;

					// A frame gap over 300 ms, as after a pause or a slow load, advances the clock
					// by only 30 ms.
					if (delta > 300)
						delta = 30;

					ticks += delta;

					// seconds advances once per 1000 accumulated ms of deltaTime and the
					// remainder is carried, so ticks of 1015 leave 15.
					if (ticks > 999)
					{
						ticks = (short) (ticks - 1000);
						seconds++;

						if (seconds > 59)
						{
							seconds = (byte) (seconds - 60);
							minutes++;

							// At 60 minutes all three parts fall back to 0 rather than growing
							// further.
							if (minutes > 59)
							{
								ticks = 0;
								seconds = 0;
								minutes = 0;
							}
						}
					}

					// canvas.elapsedSeconds is the elapsed time in seconds. The time limits, the time bar
					// and the bonus all use it.
					canvas.elapsedSeconds = minutes * 60 + seconds;
				}

				// Check timer bounds
				if (MenuScreen.difficulty == canvas.elementaryDifficulty)
				{
					// The limit is compared in whole minutes: a limit of 180 gives 3, so time runs
					// out at 3:00. A limit that is not a multiple of 60 is rounded down to the
					// minute.
					if (minutes >= canvas.elementaryTimeLimit / 60)
					{
						GameState.state = 5;
						canvas.playEffect((byte) 4);
					}
				}
				else if (MenuScreen.difficulty == canvas.intermediateDifficulty)
				{
					// This difficulty has its own fixed check, which first fires at 3:20. Setting
					// state 5 means the next frame no longer runs this branch.
					if (minutes >= 3 && seconds >= 20)
					{
						GameState.state = 5;
						canvas.playEffect((byte) 4);
					}
				}
				else if (MenuScreen.difficulty == canvas.expertDifficulty)
				{
					if (minutes >= canvas.expertTimeLimit / 60)
					{
						GameState.state = 5;
						canvas.playEffect((byte) 4);
					}
				}
			}
			break;

			case 10:
			{
				// One frame of the message passes per update.
				messageDelay++;
			
				// State 10 lasts GameState.messageFrames frames unless key 21 cuts it short.
				if (messageDelay >= GameState.messageFrames)
				{
					GameState.state = 3;
					messageDelay = 0;
				}
			}
			break;
		}
	}

	/**
	 * Rebuilds the level: scores and bonuses are cleared, the cursor and grids are reset, the
	 * letters and word ends are loaded, then the word list and foundWords are made. levelIndex is
	 * only used for readIntsAfterSkip; the board is filled from canvas.puzzleIndex.
	 */
	private void startLevel(int levelIndex, boolean resume)
	{
		lineFound = false;
		// puzzle.wordTotal is rebuilt below as the number of words.
		puzzle.wordTotal = 0;
		canvas.levelScore = 0;
		canvas.timeBonus = 0;

		// A true resume keeps the cursor, the selection and the found-word grids. Every
		// caller in this class passes false.
		if (!resume)
		{
			wordsFound = 0;
			canvas.startRow = 0;
			canvas.startCol = 0;
			canvas.endRow = 0;
			canvas.endCol = 0;
			startSelected = false;
			endSelected = false;
			wordsFound = 0;
			puzzle.startCol = 0;
			puzzle.startRow = 0;
			curX = 0;
			curY = 0;
			// The 1-based cursor mirrors start at 1 to match puzzle.cursorCol and puzzle.cursorRow, which
			// are set to 0 below.
			canvas.cursorCol = 1;
			canvas.cursorRow = 1;
			puzzle.startX = 0;
			puzzle.startY = 0;
			// The board is centred: screen width 176 and cellWidth 16 give (176 - 160) >> 1 = 8.
			puzzle.startX = WordHuntCanvas.screenWidth - (puzzle.cellWidth * 10) >> 1;
			// The vertical centre is then raised by GameState.boardOffsetY.
			puzzle.startY = (WordHuntCanvas.screenHeight - (puzzle.cellHeight * 10) >> 1) - GameState.boardOffsetY;
			// Backgrounds, found-word tiles and effects are drawn at origin, while letters, the
			// cursor and the selection line use start. The two are equal after this step.
			puzzle.originX = puzzle.startX;
			puzzle.originY = puzzle.startY;
			puzzle.cursorCol = 0;
			puzzle.cursorRow = 0;
			canvas.completionBonus = 0;
			canvas.elapsedSeconds = 0;
		}

		for (int row = 0; row < 10; row++)
		{
			for (int col = 0; col < 10; col++)
			{
				if (!resume)
				{
					hintCells[row][col] = false;
					markedCells[row][col] = false;
					cellWord[row][col] = 0;
				}
			}
		}

		// When canvas.finished is set, no puzzle data is loaded and the board keeps what it
		// already holds.
		if (!canvas.finished)
		{
			try
			{
				// Levels below this count are built in for the difficulty; the rest are stored
				// puzzles.
				int builtInLevels = 0;
				
				if (canvas.difficulty.equals("Elementary"))
					builtInLevels = canvas.elementaryCount;
				else if (canvas.difficulty.equals("Intermediate"))
					builtInLevels = canvas.intermediateCount;
				else if (canvas.difficulty.equals("Expert"))
					builtInLevels = canvas.expertCount;

				// Load level specific puzzle 
				if (canvas.puzzleIndex < builtInLevels)
				{
					// Built-in levels load from the difficulty's high and low codes. Stored levels
					// load puzzle 31 first and then the requested index.
					puzzle.fillBoard(canvas.puzzleIndex, difficultyHighCode());
					puzzle.loadSolution(difficultyLowCode());
				}
				else
				{
					puzzle.loadStoredPuzzle(31, canvas.difficulty);
					puzzle.loadStoredPuzzle(canvas.puzzleIndex, canvas.difficulty);
				}
			}
			catch (Exception ex)
			{
				// A load failure is only printed. The level then continues with whatever the board
				// and wordEnds already held.
				System.out.println("Exception in ingame");
			}
		}

		// Counted again because the earlier count lives inside the try block.
		int builtInLevels = 0;

		if (canvas.difficulty.equals("Elementary"))
			builtInLevels = canvas.elementaryCount;
		else if (canvas.difficulty.equals("Intermediate"))
			builtInLevels = canvas.intermediateCount;
		else if (canvas.difficulty.equals("Expert"))
			builtInLevels = canvas.expertCount;

		// Stored puzzles deliver a flat array of 100 letters that is copied row-major: letters[23]
		// lands at row 2, column 3. Built-in levels instead read their word ends with the low code
		// and levelIndex.
		if (canvas.puzzleIndex >= builtInLevels)
		{
			// Flatten the loaded letters into the grid
			int letter = 0;
			
			for (int row = 0; row < 10; ++row)
			{
				for (int col = 0; col < 10; ++col)
				{
					puzzle.board[row][col] = puzzle.letters[letter];
					letter++;
				}
			}
		}
		else
			puzzle.wordEnds = puzzle.readIntsAfterSkip(difficultyLowCode(), levelIndex);

		StringBuffer sb = new StringBuffer();
		// Each word takes four values, so there are wordEnds.length / 4 words. foundWords gets one
		// flag per word.
		puzzle.wordList = new String[puzzle.wordEnds.length / 4];
		canvas.foundWords = new boolean[puzzle.wordList.length];

		// Each group of four is startCol, startRow, endCol and endRow, all 1-based. markLine and
		// markPath subtract 1 before indexing the grids.
		for (int i = 0; i < puzzle.wordEnds.length; i += 4)
		{
			// wordStartCol, wordStartRow, wordEndCol and wordEndRow are scratch fields. They are
			// overwritten for each word here and in the other loops over wordEnds.
			puzzle.wordStartCol = puzzle.wordEnds[i];
			puzzle.wordStartRow = puzzle.wordEnds[i + 1];
			puzzle.wordEndCol = puzzle.wordEnds[i + 2];
			puzzle.wordEndRow = puzzle.wordEnds[i + 3];

			// The word is read from the board along the line between its two ends.
			String word = puzzle.collectLetters(puzzle.wordStartCol, puzzle.wordStartRow, puzzle.wordEndCol, puzzle.wordEndRow);
			sb.append("<B>" + word + "|");
			puzzle.wordList[i / 4] = word;
			sb.toString().trim();
			// puzzle.wordTotal ends as the number of words in the level. wordsFound == puzzle.wordTotal means
			// the level is complete.
			puzzle.wordTotal++;
		}

	}
	
	/**
	 * Difficulty index 0, 1 or 2; an unknown name falls back to 0.
	 */
	private void recordLevelStats()
	{
		int difficultyIndex = 0;
		
		if (canvas.difficulty.equals("Elementary"))
			difficultyIndex = 0;
		else if (canvas.difficulty.equals("Intermediate"))
			difficultyIndex = 1;
		else if (canvas.difficulty.equals("Expert"))
			difficultyIndex = 2;
		
		// Adds one game played and copies the running difficulty score into the store.
		GameState.saveStore.gamesPlayed[difficultyIndex]++;
		GameState.saveStore.scores[difficultyIndex] = canvas.scores[difficultyIndex];
		
		// A best time of 0 means none is recorded yet, so the first result is always stored. After
		// that, a lower time wins.
		if (GameState.saveStore.times[difficultyIndex] > canvas.elapsedSeconds || GameState.saveStore.times[difficultyIndex] == 0)
			GameState.saveStore.times[difficultyIndex] = canvas.elapsedSeconds;
		
		// Example: a stored best of 120 and elapsedSeconds of 95 store 95; the total time grows by
		// 95 either way.
		GameState.saveStore.totalTimes[difficultyIndex] += canvas.elapsedSeconds;
	}

	/**
	 * Returns every slot to idle at 0,0 on frame 0, so only the slots that tryCompleteLine then
	 * fills go on to animate.
	 */
	private void resetSprites()
	{
		for (int i = 0; i < 11; i++)
		{
			effects[i].animating = false;
			effects[i].x = 0;
			effects[i].y = 0;
			effects[i].animator.setX(effects[i].x);
			effects[i].animator.setY(effects[i].y);
			effects[i].animator.setFrameIndex(0);
		}
	}
	
	// Checks the selected start and end cells against the word list
	private void tryCompleteLine()
	{
		if (startSelected && endSelected)
		{
			// A match also sets the word's foundWords flag inside isLineEndpointPair, so the same
			// word cannot be matched twice.
			lineFound = isLineEndpointPair();
			// Both flags are cleared on a hit or a miss, so the next key 21 press always begins a
			// new start cell.
			startSelected = false;
			endSelected = false;

			if (lineFound)
			{
				// Frames are chosen before wordsFound grows, so the first word found animates with
				// sequence 0 and the second with sequence 1.
				loadSpriteFrames();
				resetSprites();
				// Counted before marking, so the cells of the third word get 3 in cellWord and the
				// scan below finds exactly this word's cells.
				wordsFound++;
				// The canvas cells are 1-based and the grids 0-based, hence the minus one on each
				// coordinate.
				markLine(canvas.startRow - 1, canvas.startCol - 1, canvas.endRow - 1, canvas.endCol - 1);
				// Clearing the end cells stops the same pair being compared again.
				canvas.startCol = canvas.endCol = canvas.startRow = canvas.endRow = 0;
				int slot = 0;

				// One slot per cell, in row-major order. A straight line on the 10 by 10 grid
				// covers at most 10 cells, within the eleven slots.
				for (int row = 0; row < 10; row++)
				{
					for (int col = 0; col < 10; col++)
					{
						if (cellWord[row][col] == wordsFound)
						{
							effects[slot].animating = true;
							// Slots are placed with originX and originY, the same corner that
							// drawBoard uses for cell backgrounds.
							effects[slot].x = puzzle.originX + col * puzzle.cellWidth;
							effects[slot].y = puzzle.originY + row * puzzle.cellHeight;
							effects[slot].animator.setFrameIndex(0);
							effects[slot].animator.setX(effects[slot].x);
							effects[slot].animator.setY(effects[slot].y);
							slot++;
						}
					}
				}
			}
		}
	}
	
	// Highlights the cells of every word
	private void markPathCells()
	{
		if (showHints)
		{
			// The request is consumed here; a new press of key 3 is needed to light the cells
			// again.
			showHints = false;

			// The scratch fields are overwritten for every word, so they only hold the last word's
			// ends after this loop.
			for (int i = 0; i < puzzle.wordEnds.length; i += 4)
			{
				puzzle.wordStartCol = puzzle.wordEnds[i];
				puzzle.wordStartRow = puzzle.wordEnds[i + 1];
				puzzle.wordEndCol = puzzle.wordEnds[i + 2];
				puzzle.wordEndRow = puzzle.wordEnds[i + 3];

				for (int i1 = 0; i1 < 10; i1++)
				{
					for (int i2 = 0; i2 < 10; i2++)
						markPath(puzzle.wordStartRow - 1, puzzle.wordStartCol - 1, puzzle.wordEndRow - 1, puzzle.wordEndCol - 1);
				}
			}

			return;
		}
	}

	/**
	 * Sets hintCells from one 0-based cell to another, ends included, in either direction.
	 * Horizontal and vertical lines run from the smaller index; diagonals run from the upper end
	 * downward.
	 */
	private void markPath(int row1, int col1, int row2, int col2)
	{
		if (row1 == row2)
		{
			if (col1 < col2)
			{
				for (int col = col1; col <= col2; col++)
					hintCells[row1][col] = true;

				return;
			}

			for (int col = col2; col <= col1; col++)
				hintCells[row1][col] = true;

			return;
		}

		if (col1 == col2)
		{
			if (row1 < row2)
			{
				for (int row = row1; row <= row2; row++)
					hintCells[row][col1] = true;

				return;
			}

			for (int row = row2; row <= row1; row++)
				hintCells[row][col1] = true;

			return;
		}

		// Down-right diagonal: the row and the column both grow. From (1,1) to (3,3) this marks
		// (1,1), (2,2) and (3,3).
		if (row1 < row2 && col1 < col2)
		{
			int row = row1;

			for (int col = col1; row <= row2; col++)
			{
				hintCells[row][col] = true;
				row++;
			}

			return;
		}

		if (row2 < row1 && col2 < col1)
		{
			int row = row2;

			for (int col = col2; row <= row1; col++)
			{
				hintCells[row][col] = true;
				row++;
			}

			return;
		}

		// Down-left diagonal: the row grows while the column shrinks. From (2,5) to (5,2) this
		// marks (2,5), (3,4), (4,3) and (5,2).
		if (row2 > row1 && col1 > col2)
		{
			int row = row1;

			for (int col = col1; row <= row2; col--)
			{
				hintCells[row][col] = true;
				row++;
			}

			return;
		}

		if (row1 > row2 && col2 > col1)
		{
			int row = row2;

			for (int col = col2; row <= row1; col--)
			{
				hintCells[row][col] = true;
				row++;
			}

			return;
		}
	}
	
	/**
	 * Same walk as markPath, but it sets markedCells and stamps each cell with wordsFound in
	 * cellWord. A cell shared with an earlier word takes the newer number.
	 */
	private static void markLine(int row1, int col1, int row2, int col2)
	{
		if (row1 == row2)
		{
			if (col1 < col2)
			{
				for (int col = col1; col <= col2; col++)
				{
					markedCells[row1][col] = true;
					cellWord[row1][col] = wordsFound;
				}

				return;
			}

			for (int col = col2; col <= col1; col++)
			{
				markedCells[row1][col] = true;
				cellWord[row1][col] = wordsFound;
			}

			return;
		}

		if (col1 == col2)
		{
			if (row1 < row2)
			{
				for (int row = row1; row <= row2; row++)
				{
					markedCells[row][col1] = true;
					cellWord[row][col1] = wordsFound;
				}

				return;
			}

			for (int row = row2; row <= row1; row++)
			{
				markedCells[row][col1] = true;
				cellWord[row][col1] = wordsFound;
			}

			return;
		}

		// Diagonal walks stop on the row count, so the column moves one step per row.
		if (row1 < row2 && col1 < col2)
		{
			int row = row1;

			for (int col = col1; row <= row2; col++)
			{
				markedCells[row][col] = true;
				cellWord[row][col] = wordsFound;
				row++;
			}

			return;
		}

		if (row2 < row1 && col2 < col1)
		{
			int row = row2;

			for (int col = col2; row <= row1; col++)
			{
				markedCells[row][col] = true;
				cellWord[row][col] = wordsFound;
				row++;
			}

			return;
		}

		if (row2 > row1 && col1 > col2)
		{
			int row = row1;

			for (int col = col1; row <= row2; col--)
			{
				markedCells[row][col] = true;
				cellWord[row][col] = wordsFound;
				row++;
			}

			return;
		}

		if (row1 > row2 && col2 > col1)
		{
			int row = row2;

			for (int col = col2; row <= row1; col--)
			{
				markedCells[row][col] = true;
				cellWord[row][col] = wordsFound;
				row++;
			}

			return;
		}
	}
	
	/**
	 * Looks for an unfound word whose ends equal the selected 1-based cells in either order. It
	 * returns true at the first one, after flagging it in foundWords.
	 */
	private boolean isLineEndpointPair()
	{
		for (int i = 0; i < puzzle.wordEnds.length; i += 4)
		{
			puzzle.wordStartCol = puzzle.wordEnds[i];
			puzzle.wordStartRow = puzzle.wordEnds[i + 1];
			puzzle.wordEndCol = puzzle.wordEnds[i + 2];
			puzzle.wordEndRow = puzzle.wordEnds[i + 3];

			// Either direction counts, so selecting a word from its last letter to its first also
			// matches.
			if ((puzzle.wordStartCol == canvas.startCol && puzzle.wordStartRow == canvas.startRow
					&& puzzle.wordEndCol == canvas.endCol && puzzle.wordEndRow == canvas.endRow)
					|| (puzzle.wordStartCol == canvas.endCol && puzzle.wordStartRow == canvas.endRow
							&& puzzle.wordEndCol == canvas.startCol && puzzle.wordEndRow == canvas.startRow))
			{

				// A word already found is passed over and the search goes on. Selecting it again
				// returns false unless a later entry has the same ends.
				if (!canvas.foundWords[i / 4])
				{
					canvas.foundWords[i / 4] = true;
					return true;
				}
			}
		}

		// No match: the selection is simply discarded by the caller.
		return false;
	}
	
	// Loading screen
	private void drawLoading(Graphics g)
	{
		// Fills the screen with white before the text.
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, WordHuntCanvas.screenWidth, WordHuntCanvas.screenHeight);
		
		// Loading takes 25 frames: a loadStep of 25 gives 100 percent.
		loadPercent = GameState.loadStep * 100 / 25;
		
		// Capped at 100 even when loadStep passes 25.
		if (loadPercent >= 100)
			loadPercent = 100;
		
		g.setColor(0);
		g.setFont(WordHuntCanvas.font);
		int width = WordHuntCanvas.screenWidth;
		int height = WordHuntCanvas.screenHeight;
		// Measured with the longest text, so the left edge stays fixed as dots are added and the
		// text does not shift.
		int textWidth = WordHuntCanvas.font.stringWidth("LOADING...");
		int textHeight = WordHuntCanvas.font.getHeight();
		// The dot count follows loadStep % 10: 0-1 no dots, 2-4 one, 5-7 two, 8-9 three.
		int frame = GameState.loadStep % 10;
		
		if (frame >= 0 && frame < 2)
			g.drawString("LOADING", width - textWidth >> 1,
					height - textHeight >> 1, Graphics.TOP | Graphics.LEFT);
		else if (frame >= 2 && frame < 5)
			g.drawString("LOADING.", width - textWidth >> 1,
					height - textHeight >> 1, Graphics.TOP | Graphics.LEFT);
		else if (frame >= 5 && frame < 8)
			g.drawString("LOADING..", width - textWidth >> 1,
					height - textHeight >> 1, Graphics.TOP | Graphics.LEFT);
		else if (frame >= 8 && frame <= 10)
			g.drawString("LOADING...", width - textWidth >> 1,
					height - textHeight >> 1, Graphics.TOP | Graphics.LEFT);
		
		// loadStep rises once per frame, after runLoadStep has used it, until it reaches 25; then
		// play starts.
		if (loadPercent < 100)
			GameState.loadStep++;
		else
			GameState.state = 3;
	}
	
	/**
	 * Loads the shared glyphs and packed sprite once, then points every slot at that sprite and
	 * picks its sequence from wordsFound.
	 */
	private void loadSpriteFrames()
	{
		if (WordHuntCanvas.buttonTiles == null)
			WordHuntCanvas.buttonTiles = ResourceLoader.loadGlyphs(2049);
		
		if (canvas.tileMap == null)
		{
			canvas.tileMap = ResourceLoader.loadPackedSprite(2048);
			canvas.tileMap.glyphs = WordHuntCanvas.buttonTiles;
		}
		
		for (int i = 0; i < 11; i++)
		{
			effects[i].animator.sprite = canvas.tileMap;
			
			// Counts 8 to 12 reuse sequences 0 to 4; any other count is used as the sequence
			// number itself, so a count of 10 gives sequence 2.
			if (wordsFound == 8)
				effects[i].animator.setSequence(0);
			else if (wordsFound == 9)
				effects[i].animator.setSequence(1);
			else if (wordsFound == 10)
				effects[i].animator.setSequence(2);
			else if (wordsFound == 11)
				effects[i].animator.setSequence(3);
			else if (wordsFound == 12)
				effects[i].animator.setSequence(4);
			else
				effects[i].animator.setSequence(wordsFound);
			
			effects[i].animator.setFrameIndex(0);
		}
	}

	/**
	 * Draws the frame, hint fills, found-word tiles and letters, then advances the effect
	 * animations. It also runs the end-of-level logic, which therefore only moves on while states
	 * 3, 5 or 10 paint the game screen.
	 */
	private void drawBoard(Graphics g)
	{
		// Clears any clip a previous drawing step left behind.
		g.setClip(0, 0, WordHuntCanvas.screenWidth, WordHuntCanvas.screenHeight);
		g.setColor(16777215);
		
		// Screens taller than 128 pixels get four frame rectangles, each one pixel further out;
		// smaller screens get a single one.
		if (WordHuntCanvas.screenHeight > 128)
		{
			GameCanvas.fillBox(g, puzzle.originX, puzzle.originY, 
					puzzle.cellWidth * 10 + 1, puzzle.cellHeight * 10 + 1);
			g.setColor(7237230);
			GameCanvas.drawBox(g, puzzle.originX - 1, puzzle.originY - 1, 
					puzzle.cellWidth * 10 + 2, puzzle.cellHeight * 10 + 2);
			g.setColor(10669809);
			GameCanvas.drawBox(g, puzzle.originX - 2, puzzle.originY - 2, 
					puzzle.cellWidth * 10 + 4, puzzle.cellHeight * 10 + 4);
			g.setColor(15136243);
			GameCanvas.drawBox(g, puzzle.originX - 3, puzzle.originY - 3, 
					puzzle.cellWidth * 10 + 6, puzzle.cellHeight * 10 + 6);
			g.setColor(3314379);
			GameCanvas.drawBox(g, puzzle.originX - 4, puzzle.originY - 4, 
					puzzle.cellWidth * 10 + 8, puzzle.cellHeight * 10 + 8);
		}
		else
		{
			GameCanvas.fillBox(g, puzzle.originX, puzzle.originY, 
					puzzle.cellWidth * 10 + 1, puzzle.cellHeight * 10 + 1);
			g.setColor(0);
			GameCanvas.drawBox(g, puzzle.originX - 1, puzzle.originY - 1, 
					puzzle.cellWidth * 10 + 2, puzzle.cellHeight * 10 + 2);
		}
		
		// Letters are drawn with the main glyph set.
		canvas.textRenderer.setGlyphs(WordHuntCanvas.mainTiles);

		for (int row = 0; row < 10; row++)
		{
			for (int col = 0; col < 10; col++)
			{
				curX = puzzle.startX + col * puzzle.cellWidth;
				curY = puzzle.startY + row * puzzle.cellHeight;

				// Hint cells are filled before tiles and letters, so those stay visible on top.
				if (hintCells[row][col])
				{
					g.setColor(2925278);
					g.fillRect(puzzle.originX + col * puzzle.cellWidth,
							puzzle.originY + row * puzzle.cellHeight, puzzle.cellWidth, puzzle.cellHeight);
				}

				// Word n uses menuTiles[(n - 1) % 8], so word 9 reuses the first tile and words
				// past 12 get none. A word's tile appears once a later word is found or once
				// effects[0] stops, so the newest word shows its tile only after its animation.
				if ((cellWord[row][col] == 1 && wordsFound > 1) || (cellWord[row][col] == 1 && !effects[0].animating))
					WordHuntCanvas.menuTiles[0].draw(g, puzzle.originX + col * puzzle.cellWidth, puzzle.originY + row * puzzle.cellHeight, Sprite.TRANS_NONE);

				if ((cellWord[row][col] == 2 && wordsFound > 2) || (cellWord[row][col] == 2 && !effects[0].animating))
					WordHuntCanvas.menuTiles[1].draw(g, puzzle.originX + col * puzzle.cellWidth, puzzle.originY + row * puzzle.cellHeight, Sprite.TRANS_NONE);

				if ((cellWord[row][col] == 3 && wordsFound > 3) || (cellWord[row][col] == 3 && !effects[0].animating))
					WordHuntCanvas.menuTiles[2].draw(g, puzzle.originX + col * puzzle.cellWidth, puzzle.originY + row * puzzle.cellHeight, Sprite.TRANS_NONE);

				if ((cellWord[row][col] == 4 && wordsFound > 4) || (cellWord[row][col] == 4 && !effects[0].animating))
					WordHuntCanvas.menuTiles[3].draw(g, puzzle.originX + col * puzzle.cellWidth, puzzle.originY + row * puzzle.cellHeight, Sprite.TRANS_NONE);

				if ((cellWord[row][col] == 5 && wordsFound > 5) || (cellWord[row][col] == 5 && !effects[0].animating))
					WordHuntCanvas.menuTiles[4].draw(g, puzzle.originX + col * puzzle.cellWidth, puzzle.originY + row * puzzle.cellHeight, Sprite.TRANS_NONE);

				if ((cellWord[row][col] == 6 && wordsFound > 6) || (cellWord[row][col] == 6 && !effects[0].animating))
					WordHuntCanvas.menuTiles[5].draw(g, puzzle.originX + col * puzzle.cellWidth, puzzle.originY + row * puzzle.cellHeight, Sprite.TRANS_NONE);

				if ((cellWord[row][col] == 7 && wordsFound > 7) || (cellWord[row][col] == 7 && !effects[0].animating))
					WordHuntCanvas.menuTiles[6].draw(g, puzzle.originX + col * puzzle.cellWidth, puzzle.originY + row * puzzle.cellHeight, Sprite.TRANS_NONE);

				if ((cellWord[row][col] == 8 && wordsFound > 8) || (cellWord[row][col] == 8 && !effects[0].animating))
					WordHuntCanvas.menuTiles[7].draw(g, puzzle.originX + col * puzzle.cellWidth, puzzle.originY + row * puzzle.cellHeight, Sprite.TRANS_NONE);

				if ((cellWord[row][col] == 9 && wordsFound > 9) || (cellWord[row][col] == 9 && !effects[0].animating))
					WordHuntCanvas.menuTiles[0].draw(g, puzzle.originX + col * puzzle.cellWidth, puzzle.originY + row * puzzle.cellHeight, Sprite.TRANS_NONE);

				if ((cellWord[row][col] == 10 && wordsFound > 10) || (cellWord[row][col] == 10 && !effects[0].animating))
					WordHuntCanvas.menuTiles[1].draw(g, puzzle.originX + col * puzzle.cellWidth, puzzle.originY + row * puzzle.cellHeight, Sprite.TRANS_NONE);

				if ((cellWord[row][col] == 11 && wordsFound > 11) || (cellWord[row][col] == 11 && !effects[0].animating))
					WordHuntCanvas.menuTiles[2].draw(g, puzzle.originX + col * puzzle.cellWidth, puzzle.originY + row * puzzle.cellHeight, Sprite.TRANS_NONE);

				if ((cellWord[row][col] == 12 && wordsFound > 12) || (cellWord[row][col] == 12 && !effects[0].animating))
					WordHuntCanvas.menuTiles[3].draw(g, puzzle.originX + col * puzzle.cellWidth, puzzle.originY + row * puzzle.cellHeight, Sprite.TRANS_NONE);
				
				
				// Odd sizes are rounded down to even so halving centres without a stray pixel: a
				// width of 9 becomes 8, giving an offset of half the cell width less 4.
				int glyphWidth = canvas.textRenderer.stringWidth(puzzle.board[row][col]);

				if (glyphWidth % 2 != 0)
					glyphWidth--;

				int glyphHeight = canvas.textRenderer.stringHeight(puzzle.board[row][col]);

				if (glyphHeight % 2 != 0)
					glyphHeight--;

				int offsetX = 0;

				// Levels with puzzleIndex at or past elementaryCount draw their letters one pixel
				// further right.
				if (canvas.puzzleIndex < canvas.elementaryCount)
					offsetX = (puzzle.cellWidth >> 1) - (glyphWidth >> 1);
				else
					offsetX = (puzzle.cellWidth >> 1) - (glyphWidth >> 1) + 1;

				int offsetY = (puzzle.cellHeight >> 1) - (glyphHeight >> 1);
			
				canvas.textRenderer.drawText(g, puzzle.board[row][col], curX + offsetX, curY + offsetY, Graphics.TOP | Graphics.LEFT);
			}
		}

		// Each running slot advances by 30 per paint and frame 0 is never drawn. On the last frame
		// the slot stops and rewinds.
		for (int i = 0; i < 11; i++)
		{
			if (effects[i].animating)
			{
				effects[i].animator.advance(30);

				if (effects[i].animator.frameIndex != 0)
					effects[i].animator.draw(g);

				if (effects[i].animator.frameIndex == effects[i].animator.frameCount - 1)
				{
					effects[i].animating = false;
					effects[i].animator.setFrameIndex(0);

					// When all words, or all but one, are found and effects[0] has finished,
					// endCounter starts counting frames toward the next step.
					if ((wordsFound == puzzle.wordTotal && !effects[0].animating)
							|| (wordsFound == puzzle.wordTotal - 1 && !effects[0].animating))
						endCounter++;
				}
			}
		}

		// The last word is found and its animation has ended.
		if (wordsFound == puzzle.wordTotal && endCounter > 0)
		{
			if (!effects[0].animating)
			{
				// endStart remembers the endCounter when the last animation ended. The level counts
				// as done levelEndFrames frames later.
				if (endStart == 0)
					endStart = endCounter;
			}

			// Example: endStart 1 and levelEndFrames 10 mark the level done when endCounter
			// reaches 11.
			if (endCounter >= endStart + GameState.levelEndFrames)
			{
				levelDone = true;
				endStart = 0;
			}

			endCounter++;

			// Time running out wins: a level finished in state 5 never reaches the stats screen.
			if (levelDone && GameState.state != 5)
			{
				levelDone = false;
				// Level done: go to the stats screen. The fixed part of the bonus depends on the
				// difficulty: elementaryCompletionBonus, intermediateCompletionBonus or expertCompletionBonus.
				GameState.state = 6;
					
				// Level completion bonus
				switch (MenuScreen.difficulty)
				{
					case 0:
						canvas.completionBonus = canvas.elementaryCompletionBonus;
						break;
						
					case 1:
						canvas.completionBonus = canvas.intermediateCompletionBonus;
						break;
						
					case 2:
						canvas.completionBonus = canvas.expertCompletionBonus;
						break;
				}
					
				// Time bonus, score and stats are applied only when isPuzzleSolved returns false
				// for this level. This check comes before markPuzzleSolved is called further down.
				if (!canvas.isPuzzleSolved(canvas.puzzleIndex, canvas.difficulty))
				{
					if (canvas.difficulty.equals("Elementary"))
						MenuScreen.difficulty = 0;
					else if (canvas.difficulty.equals("Intermediate"))
						MenuScreen.difficulty = 1;
					else if (canvas.difficulty.equals("Expert"))
						MenuScreen.difficulty = 2;
						
					switch (MenuScreen.difficulty)
					{
						case 0:
							// Remaining seconds times a per-difficulty rate. A limit of 180,
							// elapsedSeconds of 100 and rate of 10 add 800.
							canvas.timeBonus = (canvas.elementaryTimeLimit - canvas.elapsedSeconds) * canvas.elementaryTimeBonusRate + canvas.timeBonus;
							break;
							
						case 1:
							canvas.timeBonus = (canvas.intermediateTimeLimit - canvas.elapsedSeconds) * canvas.intermediateTimeBonusRate + canvas.timeBonus;
							break;
							
						case 2:
							canvas.timeBonus = (canvas.expertTimeLimit - canvas.elapsedSeconds) * canvas.expertTimeBonusRate + canvas.timeBonus;
							break;
					}
					
					// levelScore was zeroed in startLevel, so it becomes this level's completion
					// bonus plus time bonus.
					canvas.levelScore += canvas.completionBonus + canvas.timeBonus;
					canvas.scores[MenuScreen.difficulty] += canvas.levelScore;
					
					recordLevelStats();
				}
					
				// endCounter is cleared so the end sequence does not run again on the next paint.
				endCounter = 0;
				canvas.playEffect((byte) 3);
				// Marked solved only after the solved check above, so the first completion of a
				// level earns its score.
				canvas.markPuzzleSolved(canvas.puzzleIndex, canvas.difficulty);
				
				// Rebuilt from the three stored difficulty scores on every completion.
				canvas.menu.totalPoints = 0;
					
				// The sum is taken after recordLevelStats has copied the current score into
				// scores, so the total includes this level.
				for (int i = 0; i < 3; i++)
					canvas.menu.totalPoints += GameState.saveStore.scores[i];
			}
		} 
		else if (wordsFound == puzzle.wordTotal - 1 && endCounter > 0 && GameState.state != 5)
		{
			// One word left: the counter keeps running until the message can be shown.
			endCounter++;
			
			// Once effects[0] has finished this is true at once, so the message follows the
			// animation's end.
			if (endCounter > GameState.levelEndFrames || !effects[0].animating)
			{
				canvas.textRenderer.setGlyphs(WordHuntCanvas.mainTiles);
				// The message text is laid out into scoreBoard here, and drawMessage paints it in
				// state 10.
				WordHuntCanvas.scoreBoard.showMessage(WordHuntCanvas.strings.getString(80),
													  WordHuntCanvas.screenWidth >> 1);
				// State 10 pauses the clock and blocks every key except 21 until the message ends.
				GameState.state = 10;
				endCounter = 0;
			}
		}
	}
	
	/**
	 * Fills the background, centres bgImage, draws the board, then the selection line, HUD, cursor
	 * pulse and soft keys in that order, so later steps paint over earlier ones.
	 */
	private void drawGameScreen(Graphics g)
	{
		// Starting values only; the selection branch replaces them with the cursor cell's corner.
		int x = WordHuntCanvas.screenWidth;
		int y = WordHuntCanvas.screenHeight;
		g.setColor(5674474);
		GameCanvas.fillBox(g, 0, 0, WordHuntCanvas.screenWidth, WordHuntCanvas.screenHeight);
		GameCanvas.drawImage(g, bgImage, WordHuntCanvas.centerX - (bgImage.getWidth() >> 1), 
				WordHuntCanvas.centerY - (bgImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
		// The board is drawn before the selection line so the line stays visible over the letters.
		drawBoard(g);

		// The selection line runs centre to centre, from the start cell (puzzle.startCol,
		// puzzle.startRow) to the current cursor (puzzle.cursorCol, puzzle.cursorRow).
		if (startSelected)
		{
			int fromX = puzzle.startX + puzzle.startCol * puzzle.cellWidth;
			int fromY = puzzle.startY + puzzle.startRow * puzzle.cellHeight;
			int toX = puzzle.startX + puzzle.cursorCol * puzzle.cellWidth;
			int toY = puzzle.startY + puzzle.cursorRow * puzzle.cellHeight;
			g.setColor(0);
			g.drawLine(fromX + (puzzle.cellWidth >> 1), fromY + (puzzle.cellHeight >> 1), 
					toX + (puzzle.cellWidth >> 1), toY + (puzzle.cellHeight >> 1));

			// The box on the current cursor cell marks where the selection line ends.
			x = puzzle.startX + puzzle.cursorCol * puzzle.cellWidth;
			y = puzzle.startY + puzzle.cursorRow * puzzle.cellHeight;

			g.setColor(2925278);

			GameCanvas.drawBox(g, x, y, puzzle.cellWidth, puzzle.cellHeight);
		}

		// The HUD goes after the board so its bands sit on top.
		drawHud(g);

		// The cursor pulse is hidden while effects[0] animates.
		if (!effects[0].animating)
		{
			drawPulse(g);
		}

		// When every word is found the second soft key id is -1, and no soft keys are drawn during
		// state 10 or while effects[0] animates.
		if (wordsFound == puzzle.wordTotal && GameState.state != 10 && !effects[0].animating)
			gameState.paintSoftKeys(74, -1, g);
		else if (GameState.state != 10 && !effects[0].animating)
			gameState.paintSoftKeys(74, 81, g);
	}
	
	private void drawPulse(Graphics g)
	{
		// Paint pulse
		int xOff = puzzle.startX + puzzle.cursorCol * puzzle.cellWidth;
		// The cursor box follows the 0-based cursor at the start corner, like the selection line.
		int yOff = puzzle.startY + puzzle.cursorRow * puzzle.cellHeight;
		
		// Phases 0 to 2 draw the box in one colour and phases 3 to 5 in black, a cycle of six
		// paints.
		if (blinkTimer <= 2)
		{
			g.setColor(2925278);
			GameCanvas.drawBox(g, xOff, yOff, puzzle.cellWidth, puzzle.cellHeight);
		}

		if (blinkTimer > 2 && blinkTimer <= 5)
		{
			g.setColor(0);
			GameCanvas.drawBox(g, xOff, yOff, puzzle.cellWidth, puzzle.cellHeight);
		}

		// At phase 5 the box is drawn and the phase wraps to 0. In state 10 the phase stays put,
		// so the pulse freezes under the message.
		if (blinkTimer < 5)
		{
			if (GameState.state != 10)
				blinkTimer++;
		}
		else
			blinkTimer = 0;
	}

	// Lays out the word list screen
	private void layoutWordList()
	{
		// Each time the word list opens it starts from the top.
		listTop = 0;
		// The word count is copied so the scroll limits do not depend on puzzle later.
		wordTotal = puzzle.wordTotal;
		lineHeight = canvas.textRenderer.getHeight();
		lineGap = lineHeight >> 1;

		// Smaller screens keep a tighter gap around the scroll arrows.
		if (WordHuntCanvas.screenHeight <= 320)
			arrowMargin = 6;
		else
			arrowMargin = 30;

		// Screen height less two and a half lines: height 320 and lineHeight 12 give 290, rounded
		// down to even.
		listHeight = WordHuntCanvas.screenHeight - ((lineHeight << 1) + (lineHeight >> 1));

		if (listHeight % 2 != 0)
			listHeight--;

		// Each word takes one line plus half a line of gap.
		int step = lineHeight + lineGap;
		listFullHeight = wordTotal * step;

		// When the list is too tall, four arrow margins are removed and as many words as fit are
		// shown: 290 - 24 = 266 at a step of 18 gives 14 words.
		if (listFullHeight > listHeight)
		{
			listHeight -= arrowMargin << 2;
			listScrollable = true;
			visibleWords = listHeight / step;
			return;
		}

		// A short list shows every word without scrolling.
		visibleWords = wordTotal;
	}

	private void drawWordList(Graphics g)
	{
		GameCanvas.drawImage(g, bgImage, WordHuntCanvas.centerX - (bgImage.getWidth() >> 1),
				WordHuntCanvas.centerY - (bgImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
		canvas.textRenderer.setGlyphs(WordHuntCanvas.mainTiles);
		int titleWidth = canvas.textRenderer.stringWidth(WordHuntCanvas.strings.getString(81).toUpperCase());
		canvas.textRenderer.drawText(g, WordHuntCanvas.strings.getString(81).toUpperCase(),
				WordHuntCanvas.centerX - (titleWidth >> 1), lineHeight >> 1, Graphics.TOP | Graphics.LEFT);

		// A list that fits is centred on its own height; a scrolling one is centred on the visible
		// height. Either way it is lowered half a line.
		int startY;

		if (listFullHeight < listHeight)
			startY = (WordHuntCanvas.screenHeight - listFullHeight >> 1) + (lineHeight >> 1);
		else
			startY = (WordHuntCanvas.screenHeight - listHeight >> 1) + (lineHeight >> 1);

		int y = startY;

		// The key handler keeps listTop within 0..wordTotal - visibleWords, so this loop stays
		// inside wordList.
		for (int i = listTop; i < listTop + visibleWords; i++)
		{
			// Found words use the letterTiles glyphs and unfound words the wordTiles glyphs.
			if (canvas.foundWords[i])
				canvas.textRenderer.setGlyphs(WordHuntCanvas.letterTiles);
			else
				canvas.textRenderer.setGlyphs(WordHuntCanvas.wordTiles);

			// Words are centred on the screen's middle, and the strike line below is computed to
			// match that centre.
			canvas.textRenderer.drawText(g, puzzle.wordList[i], WordHuntCanvas.screenWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);

			// Strike through found words
			if (canvas.foundWords[i])
			{
				canvas.textRenderer.setGlyphs(WordHuntCanvas.letterTiles);
				g.setColor(0);
				int textWidth = canvas.textRenderer.stringWidth(puzzle.wordList[i]);
				int left = WordHuntCanvas.screenWidth - textWidth >> 1;
				int right = left + textWidth;
				// Half the text height, rounded down to even, puts the strike line through the
				// middle of the letters.
				int half = canvas.textRenderer.getHeight() >> 1;

				if (half % 2 != 0)
					half--;

				int lineY = y + half;
				g.drawLine(left, lineY, right, lineY);
			}

			// Words are spaced by a line plus a gap, the same step layoutWordList used for
			// visibleWords.
			y += lineHeight + lineGap;
		}

		// Scroll arrows
		if (listScrollable)
		{
			// Both arrows are five-row triangles: the one above the list points up and the one
			// below points down.
			int upX = WordHuntCanvas.screenWidth / 2 - (GameState.fontHeight >> 1);
			int upY = (WordHuntCanvas.screenHeight - listHeight >> 1) - arrowMargin;
			int downY = (WordHuntCanvas.screenHeight - listHeight >> 1) + listHeight + arrowMargin;
			int downX = WordHuntCanvas.screenWidth / 2 - (GameState.fontHeight >> 1);

			// The up arrow shows only when words are hidden above, and the down arrow only when
			// words are hidden below.
			if (listTop > 0)
			{
				g.setColor(0);
				g.fillRect(upX + 1, upY - 1, 9, 1);
				g.fillRect(upX + 2, upY - 2, 7, 1);
				g.fillRect(upX + 3, upY - 3, 5, 1);
				g.fillRect(upX + 4, upY - 4, 3, 1);
				g.fillRect(upX + 5, upY - 5, 1, 1);
			}

			if (listTop < wordTotal - visibleWords)
			{
				g.setColor(0);
				g.fillRect(downX + 1, downY + 1, 9, 1);
				g.fillRect(downX + 2, downY + 2, 7, 1);
				g.fillRect(downX + 3, downY + 3, 5, 1);
				g.fillRect(downX + 4, downY + 4, 3, 1);
				g.fillRect(downX + 5, downY + 5, 1, 1);
			}
		}

		// Word list soft keys.
		gameState.paintSoftKeys(-1, 1, g);
	}
	
	/**
	 * Draws the time bar track and its filled part, the top band with the time left and level
	 * number, and the bottom band with the scrolling word ticker.
	 */
	private void drawHud(Graphics gfx)
	{
		// Left end of the time bar track
        WordHuntCanvas.spriteTiles[3].draw(gfx, WordHuntCanvas.spriteTiles[0].width - GameState.timeBarInsetX, WordHuntCanvas.spriteTiles[1].height + GameState.timeBarOffsetY, Sprite.TRANS_NONE);

        // Room between the left cap and the right end pieces, filled with repeated middle track
        // tiles.
        int availableWidth = WordHuntCanvas.screenWidth - ((WordHuntCanvas.spriteTiles[5].width << 1) +
                             (WordHuntCanvas.spriteTiles[0].width - (GameState.timeBarInsetX - WordHuntCanvas.spriteTiles[3].width)));

        // Middle of the track
        for (int pos = 0; pos < availableWidth; pos += WordHuntCanvas.spriteTiles[4].width) {
            WordHuntCanvas.spriteTiles[4].draw(gfx, WordHuntCanvas.spriteTiles[0].width - GameState.timeBarInsetX + pos, WordHuntCanvas.spriteTiles[1].height + GameState.timeBarOffsetY, Sprite.TRANS_NONE);
        }

        // Right end of the track
        WordHuntCanvas.spriteTiles[4].draw(gfx, WordHuntCanvas.screenWidth - (WordHuntCanvas.spriteTiles[5].width << 1) - WordHuntCanvas.spriteTiles[4].width, WordHuntCanvas.spriteTiles[1].height + GameState.timeBarOffsetY, Sprite.TRANS_NONE);
        WordHuntCanvas.spriteTiles[5].draw(gfx, WordHuntCanvas.screenWidth - (WordHuntCanvas.spriteTiles[5].width << 1), WordHuntCanvas.spriteTiles[1].height + GameState.timeBarOffsetY, Sprite.TRANS_NONE);

        // Full pixel length of the filled bar when no time has passed.
        int barAvailableWidth = WordHuntCanvas.screenWidth - (
            (WordHuntCanvas.spriteTiles[5].width << 1) + (WordHuntCanvas.spriteTiles[0].width - GameState.timeBarInsetX)
        );

        // Stays 0, drawing no fill, if the difficulty matches none of the three.
        int progressLength = 0;

        // MenuScreen.difficulty is refreshed from the difficulty on every game-screen paint. The
        // time-limit checks in updateGame and the completion bonus in drawBoard read it.
        if (canvas.difficulty.equals("Elementary")) {
            MenuScreen.difficulty = 0;
        } else if (canvas.difficulty.equals("Intermediate")) {
            MenuScreen.difficulty = 1;
        } else if (canvas.difficulty.equals("Expert")) {
            MenuScreen.difficulty = 2;
        }

        // Bar length is the share of time left
        if (MenuScreen.difficulty == canvas.elementaryDifficulty) {
            // Multiplying before dividing keeps precision: width 200, limit 180 and elapsedSeconds 45
            // give 200 * 135 / 180 = 150 pixels.
            progressLength = barAvailableWidth * (canvas.elementaryTimeLimit - canvas.elapsedSeconds) / canvas.elementaryTimeLimit;
        } else if (MenuScreen.difficulty == canvas.intermediateDifficulty) {
            progressLength =
                barAvailableWidth * (canvas.intermediateTimeLimit - canvas.elapsedSeconds) / canvas.intermediateTimeLimit;
        } else if (MenuScreen.difficulty == canvas.expertDifficulty) {
            progressLength =
                barAvailableWidth * (canvas.expertTimeLimit - canvas.elapsedSeconds) / canvas.expertTimeLimit;
        }

        // Offset down from the track top for the next stripe.
        int verticalOffset = 0;

        // scrollY held the intro caption's blink count. Here it is the height of the three colour
        // stripes, which with the two edge stripes fill the track: (8 - 2 * 1) / 3 = 2.
        GameState.scrollY = (WordHuntCanvas.spriteTiles[3].height - (GameState.bottomBarHeight << 1)) / 3;

        // Color bands of the bar, top to bottom
        gfx.setColor(7741);
        gfx.fillRect(
            WordHuntCanvas.spriteTiles[0].width - GameState.timeBarInsetX,
            WordHuntCanvas.spriteTiles[1].height + GameState.timeBarOffsetY + verticalOffset,
            progressLength,
            GameState.bottomBarHeight
        );

        // Five stripes are stacked from the top: an edge stripe of bottomBarHeight, three of
        // scrollY, then a second edge stripe.
        verticalOffset += GameState.bottomBarHeight;

        gfx.setColor(42470);
        gfx.fillRect(
            WordHuntCanvas.spriteTiles[0].width - GameState.timeBarInsetX,
            WordHuntCanvas.spriteTiles[1].height + GameState.timeBarOffsetY + verticalOffset,
            progressLength,
            GameState.scrollY
        );

        verticalOffset += GameState.scrollY;

        gfx.setColor(37289);
        gfx.fillRect(
            WordHuntCanvas.spriteTiles[0].width - GameState.timeBarInsetX,
            WordHuntCanvas.spriteTiles[1].height + GameState.timeBarOffsetY + verticalOffset,
            progressLength,
            GameState.scrollY
        );

        verticalOffset += GameState.scrollY;

        gfx.setColor(454143);
        gfx.fillRect(
            WordHuntCanvas.spriteTiles[0].width - GameState.timeBarInsetX,
            WordHuntCanvas.spriteTiles[1].height + GameState.timeBarOffsetY + verticalOffset,
            progressLength,
            GameState.scrollY
        );

        verticalOffset += GameState.scrollY;

        gfx.setColor(7741);
        gfx.fillRect(
            WordHuntCanvas.spriteTiles[0].width - GameState.timeBarInsetX,
            WordHuntCanvas.spriteTiles[1].height + GameState.timeBarOffsetY + verticalOffset,
            progressLength,
            GameState.bottomBarHeight
        );

        // End cap of the bar
        WordHuntCanvas.spriteTiles[6].draw(
            gfx,
            WordHuntCanvas.spriteTiles[0].width - GameState.timeBarInsetX + progressLength,
            WordHuntCanvas.spriteTiles[1].height + GameState.timeBarOffsetY,
            Sprite.TRANS_NONE
        );
        // The end cap is drawn twice at the bar's right end, once plain and once mirrored.
        WordHuntCanvas.spriteTiles[6].draw(
            gfx,
            WordHuntCanvas.spriteTiles[0].width - GameState.timeBarInsetX + progressLength,
            WordHuntCanvas.spriteTiles[1].height + GameState.timeBarOffsetY,
            Sprite.TRANS_MIRROR
        );

        // Draw top-left corner 
        WordHuntCanvas.spriteTiles[0].draw(gfx, 0, 0, Sprite.TRANS_NONE);

        // Fill top band
        for (int drawX = 0; drawX < WordHuntCanvas.screenWidth - WordHuntCanvas.spriteTiles[0].width; drawX += WordHuntCanvas.spriteTiles[1].width) {
            WordHuntCanvas.spriteTiles[1].draw(gfx, WordHuntCanvas.spriteTiles[0].width + drawX, 0, Sprite.TRANS_NONE);
        }

        // Draw top-right corner 
        WordHuntCanvas.spriteTiles[2].draw(gfx, WordHuntCanvas.screenWidth - WordHuntCanvas.spriteTiles[2].width, 0, Sprite.TRANS_NONE);

        // The top band's text uses the altTiles glyphs.
        canvas.textRenderer.setGlyphs(WordHuntCanvas.altTiles);

        // Remaining time
        if (MenuScreen.difficulty == canvas.elementaryDifficulty) {
            canvas.textRenderer.drawText(
                gfx,
                WordHuntCanvas.strings.getString(90) + "  " + (canvas.elementaryTimeLimit - canvas.elapsedSeconds),
                GameState.centerX,
                GameState.cellY + ((GameState.cellHeight >> 1) - (canvas.textRenderer.getHeight() >> 1)),
                Graphics.TOP | Graphics.LEFT
            );
        }
        // Each of these blocks shows the same label followed by the limit less elapsedSeconds, for
        // the matching difficulty.
        if (MenuScreen.difficulty == canvas.intermediateDifficulty) {
            canvas.textRenderer.drawText(
                gfx,
                WordHuntCanvas.strings.getString(90) + "  " + (canvas.intermediateTimeLimit - canvas.elapsedSeconds),
                GameState.centerX,
                GameState.cellY + ((GameState.cellHeight >> 1) - (canvas.textRenderer.getHeight() >> 1)),
                Graphics.TOP | Graphics.LEFT
            );
        }
        if (MenuScreen.difficulty == canvas.expertDifficulty) {
            canvas.textRenderer.drawText(
                gfx,
                WordHuntCanvas.strings.getString(90) + "  " + (canvas.expertTimeLimit - canvas.elapsedSeconds),
                GameState.centerX,
                GameState.cellY + ((GameState.cellHeight >> 1) - (canvas.textRenderer.getHeight() >> 1)),
                Graphics.TOP | Graphics.LEFT
            );
        }
        
        // Level number
        canvas.textRenderer.stringWidth(WordHuntCanvas.strings.getString(45) + canvas.puzzleIndex);
        // Half the height of 'R', rounded up to even, centres the level text in the top band.
        int yOffset = (canvas.textRenderer.charHeight('R') >> 1);
        if (yOffset % 2 != 0) {
			yOffset++;
		}
        // canvas.puzzleIndex is 0-based, so the first level shows as 1.
        canvas.textRenderer.drawText(gfx, WordHuntCanvas.strings.getString(45) + " " + (canvas.puzzleIndex + 1), WordHuntCanvas.centerX, (WordHuntCanvas.spriteTiles[2].height >> 1) - yOffset, Graphics.TOP | Graphics.LEFT);

        // Draw bottom-left corner 
        WordHuntCanvas.backgroundTiles[0].draw(gfx, 0, WordHuntCanvas.screenHeight - WordHuntCanvas.backgroundTiles[0].height, Sprite.TRANS_NONE);

        // Fill bottom band
        int tileX = WordHuntCanvas.backgroundTiles[0].width;
        // Middle tiles run from one tile in up to two tiles short of the right edge, where the
        // right corner pieces start.
        for (; tileX < WordHuntCanvas.screenWidth - (WordHuntCanvas.backgroundTiles[0].width * 2); tileX += WordHuntCanvas.backgroundTiles[0].width) {
            WordHuntCanvas.backgroundTiles[1].draw(gfx, tileX, WordHuntCanvas.screenHeight - WordHuntCanvas.backgroundTiles[1].height, Sprite.TRANS_NONE);
        }

        // Draw bottom-right corner
        WordHuntCanvas.backgroundTiles[1].draw(gfx, WordHuntCanvas.screenWidth - (WordHuntCanvas.backgroundTiles[1].width << 1), WordHuntCanvas.screenHeight - WordHuntCanvas.backgroundTiles[1].height, Sprite.TRANS_NONE);
        // The mirrored corner is placed at the right edge of the screen.
        WordHuntCanvas.backgroundTiles[0].draw(gfx, WordHuntCanvas.screenWidth, WordHuntCanvas.screenHeight - WordHuntCanvas.backgroundTiles[0].height, Sprite.TRANS_MIRROR);

        // The ticker spans the whole bottom band, so the clip is reset before it is drawn.
        gfx.setClip(0, 0, WordHuntCanvas.screenWidth, WordHuntCanvas.screenHeight);

        // Drawing also moves the ticker three pixels left, so each HUD paint advances the scroll.
        drawWordTicker(gfx);
        
        gfx.setColor(2925278);

		// Redraw the bottom corners over the ticker text
		gfx.fillRect(WordHuntCanvas.screenWidth - (WordHuntCanvas.backgroundTiles[0].width >> 1), WordHuntCanvas.screenHeight - WordHuntCanvas.backgroundTiles[0].height, WordHuntCanvas.backgroundTiles[0].width >> 1, WordHuntCanvas.backgroundTiles[0].height);
		// Clipped to the right half-tile so the corner redraw covers only the ticker text that ran
		// into it.
		gfx.setClip(WordHuntCanvas.screenWidth - (WordHuntCanvas.backgroundTiles[0].width >> 1), WordHuntCanvas.screenHeight - WordHuntCanvas.backgroundTiles[0].height, WordHuntCanvas.backgroundTiles[0].width >> 1, WordHuntCanvas.backgroundTiles[0].height);

		WordHuntCanvas.backgroundTiles[0].draw(gfx, WordHuntCanvas.screenWidth, WordHuntCanvas.screenHeight - WordHuntCanvas.backgroundTiles[0].height, Sprite.TRANS_MIRROR);
		gfx.setClip(0, 0, WordHuntCanvas.screenWidth, WordHuntCanvas.screenHeight);

		// The left half-tile corner is covered and redrawn the same way.
		gfx.fillRect(0, WordHuntCanvas.screenHeight - WordHuntCanvas.backgroundTiles[0].height, WordHuntCanvas.backgroundTiles[0].width >> 1, WordHuntCanvas.backgroundTiles[0].height);
		gfx.setClip(0, WordHuntCanvas.screenHeight - WordHuntCanvas.backgroundTiles[0].height, WordHuntCanvas.backgroundTiles[0].width >> 1, WordHuntCanvas.backgroundTiles[0].height);

		WordHuntCanvas.backgroundTiles[0].draw(gfx, 0, WordHuntCanvas.screenHeight - WordHuntCanvas.backgroundTiles[0].height, Sprite.TRANS_NONE);
		gfx.setClip(0, 0, WordHuntCanvas.screenWidth, WordHuntCanvas.screenHeight);

	}
	
	/**
	 * Drawn on top of the game screen in state 5.
	 */
	private void drawTimeUpScreen(Graphics g)
	{
		// Loaded on first use; retry and back drop it again.
		if (timeUpImage == null)
			timeUpImage = ResourceLoader.loadImage(46080);
		
		GameCanvas.drawImage(g, bgImage, WordHuntCanvas.screenWidth - bgImage.getWidth() >> 1, 
				WordHuntCanvas.screenHeight - bgImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);	
		// The image is centred one text line above the screen's middle.
		GameCanvas.drawImage(g, timeUpImage, WordHuntCanvas.screenWidth >> 1,
				WordHuntCanvas.screenHeight - (canvas.textRenderer.getHeight() << 1) >> 1,
				Graphics.HCENTER | Graphics.VCENTER);
		
		int textWidth = canvas.textRenderer.stringWidth(WordHuntCanvas.strings.getString(108));
		// Example: height 320, centerY 160, image height 100 and mainLineHeight 20 give spaceBelow
		// 100, areaTop 190 and offset 40, so the text starts at y 230.
		int spaceBelow = WordHuntCanvas.screenHeight - (WordHuntCanvas.centerY + (timeUpImage.getHeight() >> 1) + (GameState.mainLineHeight >> 1));
		int areaTop = (WordHuntCanvas.screenHeight - spaceBelow) - (GameState.mainLineHeight + (GameState.mainLineHeight >> 1));
		int offset = spaceBelow - GameState.mainLineHeight >> 1;
		
		// Draw text BG
		g.setColor(0);
		// A black box one pixel wider than the text sits behind it so the text reads over the
		// board.
		g.fillRect((WordHuntCanvas.centerX - (textWidth >> 1)) - 1, areaTop + offset, textWidth + 1,
				canvas.textRenderer.charHeight('R') + 1);
		canvas.textRenderer.drawText(g, WordHuntCanvas.strings.getString(108),
				WordHuntCanvas.centerX - (textWidth >> 1), areaTop + offset, Graphics.TOP | Graphics.LEFT);
		
		// Soft keys for the time-up screen; the select key retries and back returns to the main
		// menu.
		gameState.paintSoftKeys(100, 33, g);
	}

	/**
	 * Paints the box and the text that drawBoard laid out into scoreBoard with showMessage.
	 */
	private void drawMessage(Graphics g)
	{
		// Text height plus a line above and below.
		int boxHeight = (GameState.mainLineHeight << 1) + WordHuntCanvas.scoreBoard.getHeight();
		int top = WordHuntCanvas.centerY - (boxHeight >> 1);
		// Text width plus a line each side.
		int boxWidth = WordHuntCanvas.scoreBoard.width + (GameState.mainLineHeight << 1);

		// Frame colours follow paletteIndex 0, 1 or 2. Any other value draws no frame.
		if (WordHuntCanvas.paletteIndex == 0)
		{
			WordHuntCanvas.drawFrame(g, boxWidth, boxHeight, Palette.defaultPalette);
		} else if (WordHuntCanvas.paletteIndex == 1)
		{
			WordHuntCanvas.drawFrame(g, boxWidth, boxHeight, Palette.highlightPalette);
		} else if (WordHuntCanvas.paletteIndex == 2)
		{
			WordHuntCanvas.drawFrame(g, boxWidth, boxHeight, Palette.alternatePalette);
		}
		// The message text uses the main glyphs.
		canvas.textRenderer.setGlyphs(WordHuntCanvas.mainTiles);
		WordHuntCanvas.scoreBoard.draw(g, WordHuntCanvas.screenWidth - WordHuntCanvas.scoreBoard.width >> 1,
				top + canvas.textRenderer.getHeight(), Graphics.HCENTER | Graphics.TOP);
	}
	
	/**
	 * A valid download shows three lines of text in a frame; an invalid one shows two mirrored
	 * icons around invalidImage.
	 */
	private void drawEndScreen(Graphics g)
	{
		if (!WordHuntCanvas.invalidDownload)
		{
			canvas.textRenderer.setGlyphs(WordHuntCanvas.mainTiles);
			// Example: boardLineHeight 12 and mainLineHeight 20 give (12 + 40) << 1 = 104.
			int frameHeight = GameState.boardLineHeight + (GameState.mainLineHeight << 1) << 1;
			int frameWidth = canvas.textRenderer.stringWidth(WordHuntCanvas.strings.getString(83)) + (GameState.mainLineHeight << 1);

			if (WordHuntCanvas.paletteIndex == 0)
			{
				WordHuntCanvas.drawFrame(g, frameWidth, frameHeight, Palette.defaultPalette);
			} else if (WordHuntCanvas.paletteIndex == 1)
			{
				WordHuntCanvas.drawFrame(g, frameWidth, frameHeight, Palette.highlightPalette);
			} else if (WordHuntCanvas.paletteIndex == 2)
			{
				WordHuntCanvas.drawFrame(g, frameWidth, frameHeight, Palette.alternatePalette);
			}

			// String 82 is centred on the screen's middle; string 70 sits above it and string 83
			// below, each a line and a half away.
			int middleY = WordHuntCanvas.centerY - (canvas.textRenderer.getHeight() >> 1);
			int textHeight = canvas.textRenderer.getHeight();
			int messageWidth = canvas.textRenderer.stringWidth(WordHuntCanvas.strings.getString(82));
			canvas.textRenderer.drawText(g, WordHuntCanvas.strings.getString(82),
					WordHuntCanvas.centerX - (messageWidth >> 1), middleY, Graphics.TOP | Graphics.LEFT);
					
			canvas.textRenderer.setGlyphs(WordHuntCanvas.mainTiles);
			int lineWidth = canvas.textRenderer.stringWidth(WordHuntCanvas.strings.getString(70));
			canvas.textRenderer.drawText(g, WordHuntCanvas.strings.getString(70),
					WordHuntCanvas.centerX - (lineWidth >> 1),
					middleY - ((canvas.textRenderer.getHeight() >> 1) + textHeight), 
					Graphics.TOP | Graphics.LEFT);
			
			canvas.textRenderer.setGlyphs(WordHuntCanvas.mainTiles);
			lineWidth = canvas.textRenderer.stringWidth(WordHuntCanvas.strings.getString(83));
			canvas.textRenderer.drawText(g, WordHuntCanvas.strings.getString(83),
					WordHuntCanvas.centerX - (lineWidth >> 1),
					middleY + (textHeight + (canvas.textRenderer.getHeight() >> 1)), 
					Graphics.TOP | Graphics.LEFT);

			// Soft keys for the end screen.
			gameState.paintSoftKeys(48, 27, g);
		} else
		{
			// Loaded on first use for the invalid-download screen.
			if (invalidImage == null)
				invalidImage = ResourceLoader.loadImage(48128);
			
			// Two copies of the icon, the second mirrored, flank the screen's centre.
			WordHuntCanvas.iconTiles[0].draw(g,
					WordHuntCanvas.centerX - WordHuntCanvas.iconTiles[0].width,
					WordHuntCanvas.centerY - (WordHuntCanvas.iconTiles[0].height >> 1), Sprite.TRANS_NONE);
			WordHuntCanvas.iconTiles[0].draw(g,
					WordHuntCanvas.centerX + WordHuntCanvas.iconTiles[0].width,
					WordHuntCanvas.centerY - (WordHuntCanvas.iconTiles[0].height >> 1), Sprite.TRANS_MIRROR);
			
			GameCanvas.drawImage(g, invalidImage, WordHuntCanvas.screenWidth >> 1,
					WordHuntCanvas.screenHeight - (canvas.textRenderer.getHeight() << 1) >> 1,
					Graphics.HCENTER | Graphics.VCENTER);

			// Only the second soft key is drawn in this case.
			gameState.paintSoftKeys(-1, 33, g);
		}
	}
	
	/**
	 * Draws a 128-pixel table of five 16-pixel rows with labels in a 60-pixel left column and
	 * values centred in a 68-pixel right column. The rows are time, completion bonus, time bonus,
	 * level score and total points.
	 */
	private void drawStatsScreen(Graphics g)
	{
		WordHuntCanvas.drawBorder(g);
		canvas.drawLabel(g, 84);

		int labelX = 0;
		int top;

		// Taller screens use the larger top padding.
		if (WordHuntCanvas.screenHeight > 140)
			top = GameState.padding;
		else
			top = GameState.shadowOffset;

		// The table starts two lines below the top, then moves down further below.
		int tableY = top + (GameState.boardLineHeight << 1);
		canvas.textRenderer.setGlyphs(WordHuntCanvas.mainTiles);
						
		// Width of the title plus two spaces and the 1-based level number, used to centre the
		// title.
		int textWidth = canvas.textRenderer.stringWidth(WordHuntCanvas.strings.getString(57).toUpperCase())
			   + canvas.textRenderer.stringWidth("  " + (canvas.puzzleIndex + 1));
			   
		canvas.textRenderer.drawText(g,
					WordHuntCanvas.strings.getString(57).toUpperCase() + "  " + (canvas.puzzleIndex + 1),
					WordHuntCanvas.centerX - (textWidth >> 1), top
							+ GameState.boardLineHeight + (GameState.boardLineHeight >> 1), Graphics.TOP | Graphics.LEFT);

		int tableX = 0;
		canvas.textRenderer.setGlyphs(WordHuntCanvas.wordTiles);
		// The table is pushed toward the middle of the space left above the title image height,
		// then raised 40 pixels.
		tableY += (WordHuntCanvas.screenHeight - tableY - WordHuntCanvas.titleImage.getHeight() >> 1) - 40;
		// The 128-pixel table is centred on centerX and held at 0 on narrow screens.
		tableX = WordHuntCanvas.centerX - 64;

		if (tableX < 0)
			tableX = 0;

		// The two column backgrounds take their colours from paletteIndex; any other value leaves
		// them unfilled.
		if (WordHuntCanvas.paletteIndex == 0)
		{
			g.setColor(11124457);
			g.fillRect(tableX, tableY, 60, 80);
			g.setColor(12244733);
			g.fillRect(tableX + 59, tableY, 68, 80);
		} else if (WordHuntCanvas.paletteIndex == 1)
		{
			g.setColor(14410669);
			g.fillRect(tableX, tableY, 60, 80);
			g.setColor(15267520);
			g.fillRect(tableX + 59, tableY, 68, 80);
		} else if (WordHuntCanvas.paletteIndex == 2)
		{
			g.setColor(11071905);
			g.fillRect(tableX, tableY, 60, 80);
			g.setColor(12581060);
			g.fillRect(tableX + 59, tableY, 68, 80);
		}

		// Black grid lines: the outer box, four row dividers and the column divider.
		g.setColor(0);
		g.drawRect(tableX, tableY, 127, 80);
		g.drawRect(tableX, tableY + 16, 127, 16);
		g.drawRect(tableX, tableY + 32, 127, 16);
		g.drawRect(tableX, tableY + 48, 127, 16);
		g.drawRect(tableX, tableY + 64, 127, 16);
		g.drawRect(tableX + 59, tableY, 68, 80);

		int rowHeight = 16;
		// Text is placed inside the first row; a text height of 12 gives tableY + 4.
		int rowY = tableY + 4 + (6 - (canvas.textRenderer.getHeight() >> 1));
		labelX = tableX + 2;
		canvas.textRenderer.drawText(g, WordHuntCanvas.strings.getString(92).toUpperCase(),
				labelX, rowY, Graphics.TOP | Graphics.LEFT);

		// Elapsed time with the unit from string 105.
		textWidth = canvas.textRenderer.stringWidth(" " + canvas.elapsedSeconds) + 
			 canvas.textRenderer.stringWidth(WordHuntCanvas.strings.getString(105));
		
		// Values are centred in the 68-pixel right column, whose centre is 94 pixels from tableX (60 +
		// 34).
		canvas.textRenderer.drawText(g, canvas.elapsedSeconds + " " + WordHuntCanvas.strings.getString(105),
				tableX + 128 - 68 + (34 - (textWidth >> 1)), rowY, Graphics.TOP | Graphics.LEFT);
		rowY += rowHeight;

		// Completion bonus row.
		textWidth = canvas.textRenderer.stringWidth(canvas.completionBonus + "");
		canvas.textRenderer.drawText(g, WordHuntCanvas.strings.getString(96).toUpperCase(),
				labelX, rowY, Graphics.TOP | Graphics.LEFT);
		canvas.textRenderer.drawText(g, canvas.completionBonus + "",
				tableX + 128 - 68 + (34 - (textWidth >> 1)), rowY, Graphics.TOP | Graphics.LEFT);
		rowY += rowHeight;

		canvas.textRenderer.drawText(g, WordHuntCanvas.strings.getString(98).toUpperCase(),
				labelX, rowY, Graphics.TOP | Graphics.LEFT);

		if (canvas.difficulty.equals("Elementary"))
			MenuScreen.difficulty = 0;
		else if (canvas.difficulty.equals("Intermediate"))
			MenuScreen.difficulty = 1;
		else if (canvas.difficulty.equals("Expert"))
			MenuScreen.difficulty = 2;

		// A time bonus of 0 shows a plain 0; otherwise the row shows the working, such as 80 x 10
		// = 800 for 80 seconds left at a rate of 10.
		if (canvas.timeBonus == 0)
		{
			textWidth = canvas.textRenderer.stringWidth("0");
			canvas.textRenderer.drawText(g, "0",
					tableX + 128 - 68 + (34 - (textWidth >> 1)), rowY, Graphics.TOP | Graphics.LEFT);
		} else
		{
			switch (MenuScreen.difficulty)
			{
				case 0:
				
					textWidth = canvas.textRenderer.stringWidth((canvas.elementaryTimeLimit 
													  - canvas.elapsedSeconds) + " x " 
													  + canvas.elementaryTimeBonusRate + "=" 
													  + canvas.timeBonus);
													  
					canvas.textRenderer.drawText(g, (canvas.elementaryTimeLimit - canvas.elapsedSeconds) + " x "
							+ canvas.elementaryTimeBonusRate + " = " + canvas.timeBonus,
							tableX + 128 - 68 + (34 - (textWidth >> 1)), rowY, Graphics.TOP | Graphics.LEFT);
					break;
					
				case 1:
				
					textWidth = canvas.textRenderer.stringWidth((canvas.intermediateTimeLimit 
													  - canvas.elapsedSeconds) + " x " 
													  + canvas.intermediateTimeBonusRate + "=" 
													  + canvas.timeBonus);
													  
					canvas.textRenderer.drawText(g, (canvas.intermediateTimeLimit - canvas.elapsedSeconds) + " x "
								+ canvas.intermediateTimeBonusRate + " = " + canvas.timeBonus,
								 tableX + 128 - 68 + (34 - (textWidth >> 1)),
								 rowY, Graphics.TOP | Graphics.LEFT);
					break;
					
				case 2:
				
					textWidth = canvas.textRenderer.stringWidth((canvas.expertTimeLimit 
													  - canvas.elapsedSeconds) + " x " 
													  + canvas.expertTimeBonusRate + "=" 
													  + canvas.timeBonus);
													  
					canvas.textRenderer.drawText(g, (canvas.expertTimeLimit - canvas.elapsedSeconds) + " x "
								+ canvas.expertTimeBonusRate + " = " + canvas.timeBonus,
								tableX + 128 - 68 + (34 - (textWidth >> 1)), 
								rowY, Graphics.TOP | Graphics.LEFT);
					break;
			}
		}

		rowY += rowHeight;

		// Level score row.
		textWidth = canvas.textRenderer.stringWidth(canvas.levelScore + "");
		canvas.textRenderer.drawText(g, WordHuntCanvas.strings.getString(30).toUpperCase(),
				labelX, rowY, Graphics.TOP | Graphics.LEFT);
		canvas.textRenderer.drawText(g, canvas.levelScore + "",
				tableX + 128 - 68 + (34 - (textWidth >> 1)), rowY, Graphics.TOP | Graphics.LEFT);
		rowY += rowHeight;

		// Total points summed over the three stored difficulty scores in drawBoard.
		textWidth = canvas.textRenderer.stringWidth(canvas.menu.totalPoints + "");
		canvas.textRenderer.drawText(g, WordHuntCanvas.strings.getString(54).toUpperCase(),
				labelX, rowY, Graphics.TOP | Graphics.LEFT);
		canvas.textRenderer.drawText(g, canvas.menu.totalPoints + "",
				tableX + 128 - 68 + (34 - (textWidth >> 1)), rowY, Graphics.TOP | Graphics.LEFT);

		// Soft keys for the stats screen; select moves on from here.
		gameState.paintSoftKeys(27, 33, g);
	}
	
	/**
	 * Shows the title from string 72 and the scrolled text from string 71 in the menu's layout
	 * area.
	 */
	private void drawNameEntry(Graphics g)
	{
		WordHuntCanvas.drawBorder(g);
		// Same layout bounds that openMenu sets for the text page.
		menu.layout.setBounds(GameState.cellHeight, GameState.cellWidth, WordHuntCanvas.screenWidth - GameState.cellHeight,
				WordHuntCanvas.screenHeight - (GameState.cellWidth << 1));
				
		canvas.textRenderer.setGlyphs(WordHuntCanvas.mainTiles);
		int titleWidth = canvas.textRenderer.stringWidth(WordHuntCanvas.strings.getString(72).toUpperCase());
		int titleX = WordHuntCanvas.centerX - (titleWidth >> 1);
		int titleY = menu.layout.top;
		canvas.textRenderer.drawText(g, WordHuntCanvas.strings.getString(72).toUpperCase(), titleX,
				titleY, Graphics.TOP | Graphics.LEFT);
		String text = WordHuntCanvas.strings.getString(71);
		// Lines that fit below two title lines: a height of 280, mainLineHeight 20 and
		// wordLineHeight 20 give 12.
		int lines = (menu.layout.height -
			 (GameState.mainLineHeight << 1)) /
			 GameState.wordLineHeight;
			 
		// Draw List
		canvas.textScroller.setText(text, lines);
		// The text starts two lines below the top of the layout.
		canvas.textScroller.paint(g, menu.layout.top + (GameState.mainLineHeight << 1));
		// The scroller may leave a clip set, so it is reset before the soft keys.
		g.setClip(0, 0, WordHuntCanvas.screenWidth, WordHuntCanvas.screenHeight);
		
		// Soft keys for this screen.
		gameState.paintSoftKeys(27, 1, g);
	}

	// Scrolling list of words along the bottom bar
	private void drawWordTicker(Graphics g)
	{
		// Draws seven words in a row, starting with tickerIndex. tickerOffset moves 3 pixels per
		// paint, so the scroll speed follows the frame rate.
		puzzle.tickerCount = 7;
		puzzle.tickerOffset -= 3;
		puzzle.tickerX = puzzle.tickerOffset;
		puzzle.tickerDrawIndex = puzzle.tickerIndex;
		canvas.textRenderer.setGlyphs(WordHuntCanvas.wordTiles);
		// The ticker text is centred vertically in the bottom band.
		int y = WordHuntCanvas.screenHeight - WordHuntCanvas.backgroundTiles[0].height
				+ ((WordHuntCanvas.backgroundTiles[0].height >> 1) - (canvas.textRenderer.charHeight('R') >> 1));

		for (int i = 0; i < puzzle.tickerCount; i++)
		{
			// The index wraps, so seven words are always drawn even with fewer words: with three
			// words the order is 0, 1, 2, 0, 1, 2, 0.
			if (puzzle.tickerDrawIndex >= puzzle.wordList.length)
				puzzle.tickerDrawIndex = 0;

			// Found words use the letterTiles glyphs and unfound words the wordTiles glyphs.
			if (!canvas.foundWords[puzzle.tickerDrawIndex])
			{
				canvas.textRenderer.setGlyphs(WordHuntCanvas.wordTiles);
				canvas.textRenderer.drawText(g, puzzle.wordList[puzzle.tickerDrawIndex], puzzle.tickerX, y, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				canvas.textRenderer.setGlyphs(WordHuntCanvas.letterTiles);
				canvas.textRenderer.drawText(g, puzzle.wordList[puzzle.tickerDrawIndex], puzzle.tickerX, y, Graphics.TOP | Graphics.LEFT);
			}

			// Each word starts right after the previous one plus tickerGap pixels, the same step
			// updateGame uses when dropping a word.
			puzzle.tickerX = puzzle.tickerX + measureText(puzzle.wordList[puzzle.tickerDrawIndex]) + puzzle.tickerGap;
			// The draw index only moves locally; updateGame moves tickerIndex once the first word
			// has left the screen.
			puzzle.tickerDrawIndex++;
		}
	}

	/**
	 * Width of the whole string in the current renderer.
	 */
	private int measureText(String s)
	{
		int width = 0;

		// charIndex never returns a negative value, so any non-empty string gets the full string
		// width and an empty string gets 0.
		for (int i = 0; i < s.length(); i++)
		{
			if (charIndex(s.charAt(i)) >= 0)
				width = canvas.textRenderer.stringWidth(s, 0, s.length());
		}

		// The result feeds both the ticker step and the word-dropping check in updateGame.
		return width;
	}

	// Glyph index of a character in the tile font
	private static int charIndex(char ch)
	{
		// Any character not covered below keeps this value.
		int index = 83;

		if (ch >= '(' && ch <= '9')
			index = ch - 40;

		// Ranges come first and later single-character checks override them: '(' gives 0, '9'
		// gives 17, 'a' gives 18 and 'z' gives 43.
		if (ch >= 'a' && ch <= 'z')
			index = ch - 97 + 18;

		// 'A' gives 45 here.
		if (ch >= '@' && ch <= '[')
			index = ch - 64 + 44;

		// '@' falls inside the range above, and this later check replaces that value with 71.
		if (ch == '@')
			index = 71;

		if (ch == '`')
			index = 72;

		if (ch == ':')
			index = 73;

		if (ch == ';')
			index = 76;

		if (ch == '\'')
			index = 77;

		if (ch == '"')
			index = 78;

		if (ch == '_')
			index = 79;

		if (ch == '&')
			index = 80;

		if (ch == '!')
			index = 81;

		if (ch == '%')
			index = 82;

		if (ch == ' ')
			index = 83;

		if (ch == '$')
			index = 75;

		if (ch == '#')
			index = 74;

		// '?' lies outside every range and is given its own index.
		if (ch == '?')
			index = 44;

		// Single characters later in the chain take precedence over earlier matches.
		return index;
	}

	/**
	 * Loads the images used by the game screens.
	 */
	private void loadImages()
	{
		// Releasing first means bgImage is always reloaded here.
		releaseImages();

		if (bgImage == null)
			bgImage = ResourceLoader.loadImage(21504);

		// The title image is replaced on every call; the stats screen reads its height.
		WordHuntCanvas.titleImage = ResourceLoader.loadImage(34816);
	}

	/**
	 * Drops the static background so it can be reloaded on the next load.
	 */
	private static void releaseImages()
	{
		bgImage = null;
	}

	/**
	 * Draws the screen for the current state; states 5 and 10 draw their overlay on top of the
	 * game screen.
	 */
	private void paintState(Graphics g)
	{
		switch (GameState.state)
		{
			case 1:
				drawLoading(g);
				return;

			// The menu page in menuIndex is painted over a solid fill.
			case 2:
				g.setColor(5674474);
				GameCanvas.fillBox(g, 0, 0, WordHuntCanvas.screenWidth, WordHuntCanvas.screenHeight);
				menu.paintItem(g, menuIndex);
				break;

			case 3:
				drawGameScreen(g);
				return;

			// The board stays visible behind the time-up overlay.
			case 5:
				drawGameScreen(g);
				drawTimeUpScreen(g);
				return;

			case 6:
				drawStatsScreen(g);
				return;

			case 7:
				drawWordList(g);
				return;

			case 8:
				drawEndScreen(g);
				return;

			case 9:
				drawNameEntry(g);
				return;

			case 10:
				drawGameScreen(g);
				drawMessage(g);
				return;

			// States such as 0 and 4 draw nothing.
			default:
				break;
		}
	}

	/**
	 * Shows menu page index. -1 is treated as page 0 with a reset, and resetSelection rewinds that
	 * page's option.
	 */
	private void openMenu(int index, boolean resetSelection)
	{
		// A page index of -1 falls back to page 0.
		if (index == -1)
		{
			index = 0;
			this.menuIndex = 0;
			resetSelection = true;
		}

		// Every page gets the common settings first; pages other than 0, 2 and 3 get nothing more.
		this.menuIndex = index;
		menu.setVisibleRows(6);
		menu.setMode(0);

		// The selected option is reset only when asked, so returning to the same page keeps its
		// position.
		if (resetSelection)
			menu.options[index].reset();

		// Centres the menu layout before the page is filled in.
		menu.centerLayout(5);

		switch (index)
		{
			case 0:
			{
				// The second item's id is GameState.soundOptionId, which onSelect swaps between 6
				// and 7.
				int[] ids = {16, GameState.soundOptionId, 56, 18};
				// Targets are opened by onSelect when an item is chosen: the third item opens page
				// 2 and the fourth page 3. The second entry stays 0.
				int[] targets = new int[4];
				targets[0] = -1;
				targets[2] = 2;
				targets[3] = 3;
				int length = ids.length;
				// The option data and layout are built from the four text ids.
				menu.setOptionData(index, ids, targets, -1, -1, length, -1, -1, 0, -1);
				menu.layoutOptions(index, ids, length);
				return;
			}

			case 2:
			{
				// The text page uses the same bounds as drawNameEntry.
				menu.layout.setBounds(GameState.cellHeight, GameState.cellWidth, WordHuntCanvas.screenWidth - GameState.cellHeight,
						WordHuntCanvas.screenHeight - (GameState.cellWidth << 1));
				// Lines that fit below two title lines, used to split the text into pages.
				int lines = (menu.layout.height - (GameState.mainLineHeight << 1)) / GameState.wordLineHeight;
				canvas.textScroller.setTextById(20, lines);
				menu.setOptionData(index, null, null, 56, -1, 0, -1, 0, -1, 1);
				break;
			}

			case 3:
			{
				// Page 3 lays out string 32 at screen width before centring it.
				WordHuntCanvas.scoreBoard.layout(canvas.textRenderer, WordHuntCanvas.strings.getString(32), WordHuntCanvas.screenWidth);
				int textHeight = WordHuntCanvas.scoreBoard.getHeight();
				// Centres the text in the screen height less GameState.mainLineHeight. Height 320, mainLineHeight 20
				// and text height 100 give (300 - 100) / 2 = 100.
				SelectionMenu.footerOffset = WordHuntCanvas.screenHeight - GameState.mainLineHeight - textHeight >> 1;
				// Page 3's option data.
				menu.setOptionData(index, null, null, -1, -1, 0, -1, 0, 2, 3);
				return;
			}

			// Other pages only get the common settings.
			default:
				break;
		}
	}

	// Handles the select keys in each state
	private void onSelect()
	{
		// Each state treats the select key differently.
		switch (GameState.state)
		{
			case 2:
				switch (menuIndex)
				{
					case 0:
						// The value of the selected item picks the action; -1 and -2 do nothing.
						if (menu.menuItems[menu.options[menuIndex].index].value != -1
								&& menu.menuItems[menu.options[menuIndex].index].value != -2)
						{
							switch (menu.menuItems[menu.options[menuIndex].index].value)
							{
								// Sound on becomes off: the item is switched to id 7 and the
								// setting is saved.
								case 6:
									GameState.soundOptionId = 7;
									WordHuntCanvas.soundOn = false;
									GameState.saveStore.saveAll();
									break;

								// Sound off becomes on: it is saved and a sound plays to confirm.
								case 7:
									GameState.soundOptionId = 6;
									WordHuntCanvas.soundOn = true;
									GameState.saveStore.saveAll();
									canvas.playEffect((byte) 1);
									break;

								// Resume: play continues with the clock from where it stopped.
								case 16:
									GameState.state = 3;
									break;

								default:
									break;
							}
						}
						break;

					// Page 3 frees the game tiles and images and returns to the main menu.
					case 3:
						WordHuntCanvas.instance.freeGameTiles();
						releaseImages();
						MenuScreen.currentMenu = 0;
						GameState.menuSelection = 0;
						GameScreen.dispatchEvent(1, true);
						break;

					default:
						break;
				}

				// When the chosen item opens another page, the selection there is reset only if
				// that page differs from this one.
				if (menu.hasSelectTarget(menuIndex))
				{
					int next = menu.selectTargetAt(menuIndex);
					boolean changed;

					if (next != menuIndex)
						changed = true;
					else
						changed = false;

					openMenu(next, changed);
					return;
				}
				break;

			// Retry after the time ran out
			case 5:
			{
				// timeUpImage is released and gets reloaded the next time the time-up screen shows.
				timeUpImage = null;
				// The ticker starts 40 pixels in from the left with the first word.
				puzzle.tickerOffset = 40;
				puzzle.tickerDrawIndex = 0;
				puzzle.tickerIndex = 0;

				// Clears the hint and found-word grids; startLevel clears them again when not
				// resuming.
				for (int row = 0; row < 10; row++)
				{
					for (int col = 0; col < 10; col++)
					{
						hintCells[row][col] = false;
						markedCells[row][col] = false;
					}
				}

				startSelected = false;
				endSelected = false;
				// The same level is rebuilt from scratch.
				startLevel(canvas.puzzleIndex, false);
				// The clock restarts so the retry begins at zero time.
				timer.reset();
				ticks = 0;
				seconds = 0;
				minutes = 0;
				GameState.state = 3;
				return;
			}

			// Next level
			case 6:
			{
				// Progress is saved before any move away from the stats screen.
				GameState.saveStore.saveAll();

				// Reaching the score target goes to the end screen instead of the next level.
				if (canvas.scores[MenuScreen.difficulty] >= scoreTarget)
				{
					GameState.state = 8;
					return;
				}

				// Moves to the next level; the checks below decide if it can be played.
				canvas.puzzleIndex = canvas.puzzleIndex + 1;
				int levels = canvas.getPuzzleCount(canvas.difficulty);

				// When isLevelComplete is true, a valid download goes to menu 18 with string 34
				// laid out, otherwise to the end screen.
				if (canvas.isLevelComplete(canvas.difficulty))
				{
					if (!WordHuntCanvas.invalidDownload)
					{
						MenuScreen.currentMenu = 18;
						canvas.menu.menuSection = 18;
						WordHuntCanvas.scoreBoard.layout(canvas.textRenderer, WordHuntCanvas.strings.getString(34), WordHuntCanvas.screenWidth);
						int textHeight = WordHuntCanvas.scoreBoard.getHeight();
						SelectionMenu.footerOffset = WordHuntCanvas.screenHeight - GameState.mainLineHeight - textHeight >> 1;
						GameScreen.dispatchEvent(1, true);
						return;
					}

					GameState.state = 8;
					return;
				}

				// Past the last level: a valid download shows menu 18, otherwise the level list
				// opens at the first unsolved level.
				if (canvas.puzzleIndex > levels - 1)
				{
					if (!WordHuntCanvas.invalidDownload)
					{
						MenuScreen.currentMenu = 18;
						canvas.menu.menuSection = 18;
						WordHuntCanvas.scoreBoard.layout(canvas.textRenderer, WordHuntCanvas.strings.getString(34), WordHuntCanvas.screenWidth);
						int textHeight = WordHuntCanvas.scoreBoard.getHeight();
						SelectionMenu.footerOffset = WordHuntCanvas.screenHeight - GameState.mainLineHeight - textHeight >> 1;
						GameScreen.dispatchEvent(1, true);
						return;
					}

					// The level list, section 4, is shown with its row count taken from
					// countWordsInList.
					canvas.menu.menuSection = 4;
					MenuScreen.currentMenu = 4;
					// The row count for that section.
					canvas.menu.visibleRows = canvas.menu.countWordsInList(canvas.menu.menuSection);
					canvas.menu.selectedRow = 0;
					canvas.menu.levelNumberBase = 1;

					int solved;

					// Counts consecutive levels from level 1 for which isPuzzleSolved returns
					// true, stopping at the first that returns false.
					for (solved = 0; solved < levels && canvas.isPuzzleSolved(canvas.menu.levelNumberBase + solved - 1, canvas.difficulty); solved++) {}

					// Picks the page of ten that holds that level and places it in one of five
					// visible rows. A count of 7 gives levelNumberBase 1, selectedRow 4 and
					// listOffset 3. A count of 23 gives levelNumberBase 21, selectedRow 3 and listOffset 0.
					canvas.menu.levelNumberBase = solved / 10 * 10 + 1;
					int pageRow;

					if ((pageRow = solved % 10) < 5)
					{
						canvas.menu.selectedRow = pageRow;
						canvas.menu.listOffset = 0;
					}
					else if (pageRow == 10)
					{
						canvas.menu.selectedRow = 4;
						canvas.menu.listOffset = 5;
					}
					else
					{
						canvas.menu.selectedRow = 4;
						canvas.menu.listOffset = pageRow - 4;
					}

					GameScreen.dispatchEvent(1, true);
					return;
				}

				// When isPuzzleSolved returns true for the next level, state 9 is shown instead
				// of starting that level.
				if (canvas.isPuzzleSolved(canvas.puzzleIndex, canvas.difficulty))
				{
					GameState.state = 9;
					return;
				}

				// Clearing finished lets startLevel load puzzle data again.
				canvas.finished = false;

				// Built-in levels are filled here with the difficulty's codes.
				if (canvas.puzzleIndex < puzzle.builtInLevels)
				{
					puzzle.fillBoard(canvas.puzzleIndex, difficultyHighCode());
					puzzle.loadSolution(difficultyLowCode());
				}

				// The next level starts with the clock reset to zero.
				startLevel(canvas.puzzleIndex, false);
				timer.reset();
				ticks = 0;
				seconds = 0;
				minutes = 0;
				GameState.state = 3;
				return;
			}

			case 8:
				// Only a valid download leaves the end screen with select.
				if (!WordHuntCanvas.invalidDownload)
				{
					// The next end screen needs twice the score.
					scoreTarget *= 2;
					canvas.menu.selectedRow = 0;
					// Returns to menu 2 with retryFlag and the downloader's trial flag set.
					MenuScreen.retryFlag = true;
					MenuScreen.currentMenu = 2;
					GameScreen.dispatchEvent(1, true);
					canvas.menu.menuSection = 2;
					canvas.menu.visibleRows = canvas.menu.countWordsInList(canvas.menu.menuSection);
					MenuScreen.downloader.trial = true;
					return;
				}
				// With an invalid download, select does nothing here.
				break;

			case 9:
				// When GameState.running is off, menu 5 shows string 47 in a text page, saving the
				// list position first.
				if (!GameState.running)
				{
					canvas.textScroller.reset();
					// The list page and row are saved for section 4 so onBack can restore them.
					canvas.menu.savedDifficulties[canvas.menu.menuSection] = canvas.menu.levelNumberBase;
					canvas.menu.savedSelections[canvas.menu.menuSection] = canvas.menu.selectedRow;
					MenuScreen.currentMenu = 5;
					GameScreen.dispatchEvent(1, true);
					canvas.menu.menuController.layout.reset();
					canvas.menu.menuController.layout.setBounds(GameState.cellHeight, GameState.cellWidth, WordHuntCanvas.screenWidth - GameState.cellHeight,
							WordHuntCanvas.screenHeight - (GameState.cellWidth << 1));
					String text = WordHuntCanvas.strings.getString(47);
					// Lines that fit below two title lines, as in drawNameEntry.
					int lines = (canvas.menu.menuController.layout.height - (GameState.mainLineHeight << 1)) / GameState.wordLineHeight;
					canvas.textScroller.setText(text, lines);
					// Option data for the text page.
					canvas.menu.menuController.setOptionData(MenuScreen.currentMenu, null, null, 46, -1, 0, -1, 4, 27, 1);
					return;
				}

				// With running set, the game goes back through loading from page 0.
				GameState.state = 1;
				// Loading restarts from page 0, so pages 1 to 3 run again and rebuild the menu,
				// images and level.
				GameScreen.dispatchEvent(2, true);
				// Page counting starts over from 0.
				GameState.loadStep = 0;
				return;

			case 10:
				GameState.state = 3;
				return;

			default:
				break;
		}
	}

	/**
	 * Back key: leaves each state for the screen before it.
	 */
	private void onBack()
	{
		// In play, back opens the word list unless every word is already found.
		if (GameState.state == 3)
		{
			if (wordsFound == puzzle.wordTotal)
				return;

			// The layout is recomputed each time, since the word count changes per level.
			layoutWordList();
			GameState.state = 7;
			return;
		}

		// The word list returns to play.
		if (GameState.state == 7)
		{
			GameState.state = 3;
			return;
		}

		// States 5 and 6 skip to the main-menu return at the end; the others are handled here.
		if (GameState.state != 5 && GameState.state != 6)
		{
			if (GameState.state == 9)
			{
				// From state 9 the level list reopens at the saved page.
				canvas.menu.menuSection = 4;
				MenuScreen.currentMenu = 4;
				canvas.menu.visibleRows = canvas.menu.countWordsInList(canvas.menu.menuSection);
				canvas.menu.selectedRow = canvas.menu.savedSelections[canvas.menu.menuSection];
				canvas.menu.levelNumberBase = canvas.menu.savedDifficulties[canvas.menu.menuSection];

				int solved;

				// Counts the solved levels from the start of the saved page of ten. With base 11
				// and levels 11 to 17 solved, solved is 7, giving selectedRow 4 and listOffset 3.
				for (solved = 0; solved < 10 && canvas.isPuzzleSolved(canvas.menu.levelNumberBase + solved - 1, canvas.difficulty); solved++) {}

				// Five rows are visible: counts below 5 select that row, and higher counts select
				// row 4 and scroll the list.
				if (solved < 5)
				{
					canvas.menu.selectedRow = solved;
					canvas.menu.listOffset = 0;
				}
				else if (solved == 10)
				{
					canvas.menu.selectedRow = 4;
					canvas.menu.listOffset = 5;
				}
				else
				{
					canvas.menu.selectedRow = 4;
					canvas.menu.listOffset = solved - 4;
				}

				GameScreen.dispatchEvent(1, true);
				return;
			}

			if (GameState.state == 8)
			{
				// An invalid download returns to the main menu with effects stopped.
				if (WordHuntCanvas.invalidDownload)
				{
					canvas.stopEffects();
					MenuScreen.currentMenu = 0;
					canvas.menu.menuSection = 0;
					canvas.menu.visibleRows = canvas.menu.countWordsInList(canvas.menu.menuSection);
					canvas.menu.selectedRow = canvas.menu.savedSelections[canvas.menu.menuSection];
					canvas.menu.levelNumberBase = canvas.menu.savedDifficulties[canvas.menu.menuSection];
					GameState.menuSelection = 0;
					GameScreen.dispatchEvent(1, true);
					return;
				}

				// A solved level saves and opens menu 19 on the level list.
				if (canvas.isPuzzleSolved(canvas.puzzleIndex, canvas.difficulty))
				{
					GameState.saveStore.saveAll();
					MenuScreen.currentMenu = 19;
					canvas.menu.menuSection = 4;
					canvas.menu.visibleRows = canvas.menu.countWordsInList(canvas.menu.menuSection);
					canvas.menu.selectedRow = canvas.menu.savedSelections[canvas.menu.menuSection];
					canvas.menu.levelNumberBase = canvas.menu.savedDifficulties[canvas.menu.menuSection];
					GameScreen.dispatchEvent(1, true);
					return;
				}
				else
				{
					// An unsolved level is scored now and the target doubled.
					recordLevelStats();
					scoreTarget *= 2;
				}

				// The current level is marked solved before moving on.
				canvas.markPuzzleSolved(canvas.puzzleIndex, canvas.difficulty);
				canvas.puzzleIndex = canvas.puzzleIndex + 1;
				int levels = canvas.getPuzzleCount(canvas.difficulty);

				if (canvas.isLevelComplete(canvas.difficulty))
				{
					MenuScreen.currentMenu = 18;
					canvas.menu.menuSection = 18;
					WordHuntCanvas.scoreBoard.layout(canvas.textRenderer, WordHuntCanvas.strings.getString(34), WordHuntCanvas.screenWidth);
					int textHeight = WordHuntCanvas.scoreBoard.getHeight();
					SelectionMenu.footerOffset = WordHuntCanvas.screenHeight - GameState.mainLineHeight - textHeight >> 1;
					GameScreen.dispatchEvent(1, true);
					return;
				}

				// Past the last level, the index wraps to the first.
				if (canvas.puzzleIndex > levels - 1)
					canvas.puzzleIndex = 0;

				// A solved next level goes to state 9 instead of starting.
				if (canvas.isPuzzleSolved(canvas.puzzleIndex, canvas.difficulty))
				{
					GameState.state = 9;
					return;
				}

				canvas.finished = false;

				if (canvas.puzzleIndex < puzzle.builtInLevels)
				{
					puzzle.fillBoard(canvas.puzzleIndex, difficultyHighCode());
					puzzle.loadSolution(difficultyLowCode());
				}

				startLevel(canvas.puzzleIndex, false);
				timer.reset();
				ticks = 0;
				seconds = 0;
				minutes = 0;
				GameState.state = 3;
				return;
			}

			// Other states, including the menu, open the page given by the menu's back target.
			if (menu.hasBackTarget(menuIndex))
				openMenu(menu.backTargetAt(menuIndex), false);

			return;
		}

		// States 5 and 6 release their images and return to the main menu.
		if (timeUpImage != null)
			timeUpImage = null;

		if (bgImage != null)
			bgImage = null;

		// Sound effects stop and the main menu is restored to its saved row and page.
		canvas.stopEffects();
		MenuScreen.currentMenu = 0;
		canvas.menu.menuSection = 0;
		canvas.menu.visibleRows = canvas.menu.countWordsInList(canvas.menu.menuSection);
		canvas.menu.selectedRow = canvas.menu.savedSelections[canvas.menu.menuSection];
		canvas.menu.levelNumberBase = canvas.menu.savedDifficulties[canvas.menu.menuSection];
		GameState.menuSelection = 0;
		GameScreen.dispatchEvent(1, true);
	}

	/**
	 * Key handler. Key 21 confirms, 27 and 29 are the two soft keys, and 18, 20, 22 and 24 move
	 * like the arrow keys.
	 */
	public final void onKeyEvent(int key)
	{
		// Keys are ignored while effects[0] animates, except in the menu, and in state 10 every
		// key but 21 is ignored.
		if (effects[0].animating && GameState.state != 2 || GameState.state == 10 && key != 21)
			return;

		switch (GameState.state)
		{
			case 1:
				switch (key)
				{
					// Left and right move the loading selection, held within 0 to
					// loadingOptionCount - 1.
					case Canvas.LEFT:
					case 20:
						if (WordHuntCanvas.loadingSelection > 0)
						{
							WordHuntCanvas.loadingSelection--;
							return;
						}
						WordHuntCanvas.loadingSelection = 0;
						return;

					case Canvas.RIGHT:
					case 22:
						if (WordHuntCanvas.loadingSelection < canvas.loadingOptionCount - 1)
						{
							WordHuntCanvas.loadingSelection++;
							return;
						}
						WordHuntCanvas.loadingSelection = canvas.loadingOptionCount - 1;
						return;

					// Key 29 leaves loading for state 0.
					case 29:
						GameState.state = 0;
						break;

					default:
						break;
				}
				return;

			case 2:
				switch (key)
				{
					case Canvas.UP:
					case 18:
						// On page 2 up scrolls the text; elsewhere it moves the selection.
						if (menuIndex == 2)
						{
							canvas.textScroller.scroll(true);
							return;
						}
						menu.selectPrevious(menuIndex);
						return;

					case Canvas.DOWN:
					case 24:
						if (menuIndex == 2)
						{
							canvas.textScroller.scroll(false);
							return;
						}
						menu.selectNext(menuIndex);
						return;

					// Key 21 selects on every page but 3.
					case 21:
						if (menuIndex != 3)
						{
							onSelect();
							return;
						}
						return;

					// Key 27 always selects.
					case 27:
						onSelect();
						return;

					// Key 29 goes back.
					case 29:
						onBack();
						break;

					default:
						break;
				}
				return;

			// Cursor movement wraps around the grid
			case 3:
				switch (key)
				{
					case Canvas.UP:
					case 18:
						// cursorRow and puzzle.cursorRow move and wrap together, so cursorRow stays
						// equal to puzzle.cursorRow + 1 (1..10 against 0..9). The word match depends on
						// this.
						if (canvas.cursorRow > 1)
							canvas.cursorRow--;
						else
							canvas.cursorRow = 10;

						if (puzzle.cursorRow > 0)
						{
							puzzle.cursorRow--;
							return;
						}
						puzzle.cursorRow = 9;
						return;

					case Canvas.LEFT:
					case 20:
						if (canvas.cursorCol > 1)
							canvas.cursorCol--;
						else
							canvas.cursorCol = 10;

						if (puzzle.cursorCol > 0)
						{
							puzzle.cursorCol--;
							return;
						}
						puzzle.cursorCol = 9;
						return;

					// Key 3 asks for hints only when GameState.cheatActive is set.
					case 3:
						if (GameState.cheatActive)
						{
							showHints = true;
							return;
						}
						break;

					case Canvas.RIGHT:
					case 22:
						if (canvas.cursorCol < 10)
							canvas.cursorCol++;
						else
							canvas.cursorCol = 1;

						if (puzzle.cursorCol < 9)
						{
							puzzle.cursorCol++;
							return;
						}
						puzzle.cursorCol = 0;
						return;

					case Canvas.DOWN:
					case 24:
						if (canvas.cursorRow < 10)
							canvas.cursorRow++;
						else
							canvas.cursorRow = 1;

						if (puzzle.cursorRow < 9)
						{
							puzzle.cursorRow++;
							return;
						}
						puzzle.cursorRow = 0;
						return;

					// Key 10 with GameState.cheatActive skips the current level: it is marked
					// solved and the next starts with a fresh clock, unless this is the last
					// level.
					case 10:
					{
						int levels = canvas.getPuzzleCount(canvas.difficulty);

						if (GameState.cheatActive && canvas.puzzleIndex < levels - 1)
						{
							canvas.markPuzzleSolved(canvas.puzzleIndex, canvas.difficulty);
							canvas.puzzleIndex = canvas.puzzleIndex + 1;
							startLevel(canvas.puzzleIndex, false);
							timer.reset();
							ticks = 0;
							seconds = 0;
							minutes = 0;
							GameState.state = 3;
							return;
						}
						break;
					}

					// First press picks the start cell, second the end cell
					case 21:
						// Grid position is kept twice. puzzle.cursorCol and puzzle.cursorRow hold the cursor
						// column and row from 0. canvas.cursorCol and canvas.cursorRow hold the same
						// position from 1. The first press takes the cursor as the start cell and
						// the second press records the end cell. The match itself runs on the next
						// updateGame.
						if (!startSelected)
						{
							startSelected = true;
							puzzle.startCol = puzzle.cursorCol;
							puzzle.startRow = puzzle.cursorRow;
							// The start cell is stored 1-based: startRow gets the row and
							// startCol the column. The end press puts the row in endRow and the
							// column in endCol. isLineEndpointPair and markLine read exactly
							// these four fields.
							canvas.startRow = canvas.cursorRow;
							canvas.startCol = canvas.cursorCol;
							return;
						}

						// The second press records the end cell. The match runs in the next
						// updateGame, which then clears both flags.
						if (startSelected && !endSelected)
						{
							endSelected = true;
							canvas.endRow = canvas.cursorRow;
							canvas.endCol = canvas.cursorCol;
						}
						// A press after both cells are set does nothing until the match has run.
						break;

					// Key 27 pauses into the menu and saves progress.
					case 27:
						GameState.state = 2;
						GameState.saveStore.saveAll();
						return;

					case 29:
						onBack();
						return;

					default:
						break;
				}
				break;

			case 5:
				switch (key)
				{
					// Select retries the level.
					case Canvas.FIRE:
					case 27:
						onSelect();
						return;

					// Back returns to the main menu.
					case 29:
						onBack();
						break;

					default:
						break;
				}
				return;

			case 6:
			case 8:
			case 9:
				switch (key)
				{
					case Canvas.FIRE:
					case 21:
					case 27:
						onSelect();
						return;

					case 29:
						onBack();
						break;

					default:
						break;
				}
				return;

			case 7:
				switch (key)
				{
					case Canvas.UP:
					case 18:
						// Up scrolls the list by one word, held at 0.
						if (listScrollable)
						{
							if (listTop > 0)
							{
								listTop--;
								return;
							}
							listTop = 0;
							return;
						}
						return;

					case Canvas.DOWN:
					case 24:
						if (listScrollable)
						{
							// Down scrolls by one word, held at wordTotal - visibleWords.
							if (listTop < wordTotal - visibleWords)
							{
								listTop++;
								return;
							}
							listTop = wordTotal - visibleWords;
							return;
						}
						return;

					// Confirm keys do nothing on the word list.
					case 21:
						return;

					case 27:
						return;

					case 29:
						onBack();
						break;

					default:
						break;
				}
				return;

			case 10:
				switch (key)
				{
					// Key 21 makes the next updateGame end the message at once.
					case 21:
						messageDelay = GameState.messageFrames;
						break;

					default:
						break;
				}
				return;

			default:
				break;
		}
	}

}
