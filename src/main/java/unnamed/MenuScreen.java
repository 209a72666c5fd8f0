/*
 * Drives the game's front-end screens: the main menu, the difficulty, level-block and word lists,
 * text pages, the stats panel and the confirmation and message screens, each identified by the
 * integer in currentMenu. The constructor reads the word lists from a resource and creates the
 * SelectionMenu controller. onFocusChanged then calls showMenu to build the option layout for the
 * current screen. onKeyEvent sends keys to row navigation, text scrolling, the two key-sequence
 * checks, handleAction or handleBack, which move between screens by changing currentMenu,
 * menuSection and the shared list state (selectedRow, scrollOffset, listOffset, levelNumberBase,
 * visibleRows). The paint methods read that state together with static values on GameState,
 * WordHuntCanvas and SelectionMenu.footerOffset, which showMenu and handleBack set before a
 * message screen is drawn, and paint also polls the puzzle downloader while screen 13 is shown.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import main.WordHuntMIDlet;

// menu screens: main menu, difficulty and puzzle lists, stats and message screens
public final class MenuScreen extends GameScreen {

    /**
     * Shared GameState obtained in the constructor; it is passed to SelectionMenu and used to
     * paint the soft keys.
     */
    public GameState gameState;
    /**
     * Id of the screen now shown. It selects the case in showMenu, onKeyEvent, handleAction and
     * handleBack, and paint checks it for the download screen 13.
     */
    public static int currentMenu;
    /**
     * Starts true. handleAction case 24 clears it, and showMenu case 0 reads it and sets it back
     * to true.
     */
    public static boolean playMenuTune = true;
    /**
     * Set to the old currentMenu at the start of every showMenu call. Case 6 reads it so that
     * effects stop only when the sound screen is entered from menu 0.
     */
    public int previousMenu;
    public WordHuntCanvas canvas;

    // level/menu state
    public int[] levelStarts = { 1, 11, 21, 31, 41, 51, 61, 71, 81, 91 };
    /**
     * Index into levelStarts of the top row shown on level-block screen 3. levelStarts holds the
     * first level number of each block of ten (row i covers levelStarts[i] to levelStarts[i] + 9),
     * and DOWN keeps this offset between 0 and levelStarts.length - visibleRows.
     */
    public int scrollOffset = 0;
    /**
     * Offset of the top row within the ten levels of a block on word-list screen 4. DOWN caps it
     * at 5, so five visible rows reach the block's tenth level.
     */
    public int listOffset = 0;
    /**
     * On screen 4, the first level number of the block shown. handleAction case 4 replaces it with
     * the chosen level number before play, and handleBack restores it from savedDifficulties.
     */
    public int levelNumberBase = 1;
    public int unlockedLevel;

    /**
     * Difficulty index 0, 1 or 2. It picks the flag array that grows in prepareLevels and the
     * entry of saveStore.selected used to count level blocks.
     */
    public static int difficulty = 0;
    /**
     * Number of list rows drawn and navigated. It is usually set from countWordsInList for the
     * current section. It is capped at levelStarts.length on screen 3, and paintWordList forces it
     * to 5.
     */
    public int visibleRows;
    /**
     * Section of wordLists that the lists read. It is also the slot used in savedDifficulties and
     * savedSelections, and it is mostly kept equal to currentMenu.
     */
    public int menuSection;
    /**
     * Highlighted row counted from the top visible row, from 0 to visibleRows - 1.
     */
    public int selectedRow;
    /**
     * wordLists[section][row] as parsed by loadWordLists. Rows past a section's last line stay
     * null.
     */
    public String[][] wordLists;

    /**
     * Per-section values that handleBack restores. Slot 2 holds the difficulty index, but slots 3
     * and 4 hold a levelNumberBase, because handleAction cases 3 and 4 store the base there.
     */
    public int[] savedDifficulties = new int[6];
    /**
     * Highlighted row saved per section when a list is left forward, so that back returns to the
     * same row.
     */
    public int[] savedSelections = new int[6];

    // download / upsell state
    public static boolean retryFlag;
    /**
     * Column shown on the stats panel. LEFT and RIGHT on screen 10 step it through 0, 1 and 2 with
     * wrap-around.
     */
    public int statsDifficulty = 0;
    /**
     * Sum of the three difficulty scores, computed when the stats screen is opened from menu 0.
     */
    public int totalPoints;
    /**
     * Thread that runs the downloader. It is created anew each time screen 22 is confirmed.
     */
    public Thread worker;
    /**
     * Loader shared through a static field. paint reads its finished, success and statusMessage
     * fields while screen 13 is shown.
     */
    public static PuzzleLoader downloader;
    /**
     * Action id of the upsell entry on menu 0: 66, 67 or 68, chosen in the constructor from
     * moreGamesText. handleAction treats all three the same way.
     */
    public static int moreGamesActionId;
    public SelectionMenu menuController;

    // stats storage
    public int[] gamesPlayed;
    /**
     * Per-difficulty stats with three entries each. gamesPlayed, scores and bestTimes start as
     * placeholder 8s and are replaced by the save store's arrays when stats open. averageTimes is
     * written in place.
     */
    public int[] scores;
    public int[] bestTimes;
    public int[] averageTimes;

    // hidden key sequences and their input history
    public int[] firstSequence;
    /**
     * The histories hold the last keys pressed on screen 7, oldest first. A match of firstSequence
     * turns GameState.cheatActive on, and a match of secondSequence turns it off.
     */
    public int[] firstInputHistory;
    public int[] secondSequence;
    public int[] secondInputHistory;

    /**
     * Builds the controller, word lists, downloader and fixed arrays. The screen content itself is
     * built later by onFocusChanged.
     */
    public MenuScreen() {
        gameState = (GameState) getSharedObject();
        // Frame delay and sound flag are set on the inherited options object before any screen is
        // built.
        options.frameDelay = 70L;
        options.soundEnabled = true;
        canvas = WordHuntCanvas.instance;

        // reset score on entry
        GameState.menuSelection = 0;

        // Must exist before onFocusChanged, which calls allocate on it and then showMenu, which
        // fills it.
        menuController = new SelectionMenu(gameState);

        // loadWordLists returns null if the resource can't be read. countWordsInList dereferences
        // the result, so this resource must load for the list screens to work.
        wordLists = loadWordLists(10240);

        // One loader is reused. handleAction case 22 calls reset on it before starting each new
        // thread.
        downloader = new PuzzleLoader(canvas);
        retryFlag = false;

        // The id is only reassigned when the upsell is on. Otherwise the static field keeps its
        // earlier value, which is 0 if it was never set.
        if (WordHuntMIDlet.upsellEnabled) {
            // An exact match of either spelling of the first text gives 67, either spelling of the
            // generic text gives 68, and any other label gives 66.
            if (WordHuntMIDlet.moreGamesText.equals("MORE ACME GAMES") || WordHuntMIDlet.moreGamesText.equals("More Acme Games")) {
                moreGamesActionId = 67;
            } else if (WordHuntMIDlet.moreGamesText.equals("MORE GAMES") || WordHuntMIDlet.moreGamesText.equals("More Games")) {
                moreGamesActionId = 68;
            } else {
                moreGamesActionId = 66;
            }
        }

        // Placeholders with one entry per difficulty. handleAction case 0 (option 79) replaces the
        // first three with the save store's arrays before the stats panel reads them.
        gamesPlayed = new int[] { 8, 8, 8 };
        scores = new int[] { 8, 8, 8 };
        bestTimes = new int[] { 8, 8, 8 };
        averageTimes = new int[] { 8, 8, 8 };

        // Four-key sequences built from the Canvas game-action constants. The zero-filled
        // histories can't match until four keys have been pressed.
        firstSequence = new int[] { Canvas.UP, Canvas.RIGHT, Canvas.DOWN, Canvas.LEFT };
        firstInputHistory = new int[firstSequence.length];

        secondSequence = new int[] { Canvas.UP, Canvas.LEFT, Canvas.DOWN, Canvas.RIGHT };
        secondInputHistory = new int[secondSequence.length];
    }

    // parse word lists from resource: sections split by '%', lines by '\n', ended by '~'
    private static String[][] loadWordLists(int resId) {
        // Kept outside the try block so the catch can close it. If openStream itself throws, the
        // close in the catch fails on null and that failure is ignored.
        DataInputStream dis = null;
        try {
            dis = ResourceLoader.openStream(resId);
            StringBuffer sb = new StringBuffer();
            // Starts at 1 because the text before the first '%' forms section 0; each '%' adds one
            // more section.
            int sections = 1;
            int lines = 0;
            int maxLines = 0;
            char ch;
            // first pass: count sections and the longest section
            while ((ch = (char) dis.read()) != '~') {
                // The resource must contain a '~'; the read loops have no other way out.
                if (ch == '%') {
                    sections++;
                    lines = 0;
                    // Both passes skip the one character that follows each '%' without counting
                    // it, so the two passes stay in step.
                    dis.read();
                    continue;
                }
                // Counts newlines per section and keeps the largest count.
                if (ch == '\n' && ++lines > maxLines) {
                    maxLines = lines;
                }
            }
            // Example: the stream "A\nB\n%\nC\n~" counts 2 sections with at most 2 lines each, so
            // this allocates [2][2]. The second pass stores "A" and "B" in section 0 and "C" in
            // section 1, and [1][1] stays null.
            String[][] lists = new String[sections][maxLines];
            dis.close();
            // The stream is opened again to read from the start, since the first pass has already
            // consumed it.
            dis = ResourceLoader.openStream(resId);
            int section = 0;
            int row = 0;
            // second pass: fill the lists
            while (true) {
                if ((ch = (char) dis.read()) == '~') {
                    dis.close();
                    return lists;
                }
                switch (ch) {
                // A line is stored only when its text ends with '\n'. Text that runs straight into
                // '%' or '~' is not stored at that point.
                case '\n':
                    // Blank lines take no row. A line of spaces is stored as an empty string after
                    // trim.
                    if (sb.length() > 0) {
                        lists[section][row] = sb.toString().trim();
                        row++;
                        sb.delete(0, sb.length());
                    }
                    continue;
                case '%':
                    section++;
                    row = 0;
                    dis.read();
                    continue;
                default:
                    sb.append(ch);
                    continue;
                }
            }
        } catch (Exception e) {
            // Any read or index failure makes the whole load return null, and errors while closing
            // are ignored.
            try {
                dis.close();
            } catch (Exception closeError) {
            }
            return null;
        }
    }

    // count filled words in list
    public final int countWordsInList(int section) {
        // Counts the non-null entries in a row of wordLists. The second pass fills each section
        // from row 0 without gaps, so this equals the number of lines stored. For the example at
        // allocation, section 1 gives 1.
        int count = 0;
        for (int i = 0; i < wordLists[section].length; i++) {
            if (wordLists[section][i] != null)
                count++;
        }
        return count;
    }

    // builds the option layout of a menu screen
    private void showMenu(int menuId, boolean forceReset) {
        // Debug trace of the screen id and the upsell flag.
        System.out.println("curr_menu=" + menuId + " showGetMoreGames=" + WordHuntMIDlet.upsellEnabled);

        // Unless a redraw was requested (handleAction case 20 sets redraw), the row-spread values
        // go back to 25. onKeyEvent ignores screen 20 while rowSpread is above zero.
        if (!GameState.redraw) {
            GameState.rowSpread = 25;
            GameState.rowSpreadStart = 25;
        }

        // -1 asks for the main menu with its option state reset, and previousMenu is also cleared.
        if (menuId == -1) {
            previousMenu = 0;
            currentMenu = 0;
            menuId = 0;
            forceReset = true;
        }

        // The old id must be copied before currentMenu is overwritten, because case 6 tests
        // previousMenu.
        previousMenu = currentMenu;
        currentMenu = menuId;

        // Defaults for a six-row list in mode 0. Cases with options then centre the layout again
        // for their own option count.
        menuController.setVisibleRows(6);
        menuController.setMode(0);

        // When true, the screen's stored option state is reset. handleAction passes true only when
        // the select target is a different screen.
        if (forceReset)
            menuController.options[menuId].reset();

        menuController.centerLayout(6);

        // Each case passes option ids, targets and navigation data to setOptionData in a fixed
        // order; the last arguments are the back target and the select target. Keep
        // actionIds and targets the same length, because
        // numOptions is taken from actionIds.
        switch (menuId) {
        // Main menu. Both variants clear redraw, mark the game over and copy rowSpreadStart into
        // rowSpread before the option data is set.
        case 0:
            if (WordHuntMIDlet.upsellEnabled) {
                GameState.isGameOver = true;
                GameState.redraw = false;
                GameState.rowSpread = GameState.rowSpreadStart;
                // Targets pair with actionIds by position: 99 opens 20, 56 opens 7 and 12 opens 8.
                // The -1 entries (the upsell id and 79) have no target screen and are handled
                // directly in handleAction case 0.
                int[] actionIds = { 8, moreGamesActionId, 99, 56, 12, 79 };
                // Only the first target changes between the two states of
                // WordHuntCanvas.invalidDownload. The ids and layout are otherwise the same.
                if (WordHuntCanvas.invalidDownload) {
                    int[] targets = { 2, -1, 20, 7, 8, -1 };
                    int numOptions = actionIds.length;
                    menuController.centerLayout(numOptions);
                    menuController.setOptionData(menuId, actionIds, targets, -1, -1, numOptions, -1, -1, 0, 93);
                    menuController.layoutOptions(menuId, actionIds, numOptions);
                } else {
                    int[] targets = { 1, -1, 20, 7, 8, -1 };
                    int numOptions = actionIds.length;
                    menuController.centerLayout(numOptions);
                    menuController.setOptionData(menuId, actionIds, targets, -1, -1, numOptions, -1, -1, 0, 93);
                    menuController.layoutOptions(menuId, actionIds, numOptions);
                }
            } else {
                GameState.isGameOver = true;
                GameState.redraw = false;
                GameState.rowSpread = GameState.rowSpreadStart;
                // Without the upsell entry the list has five options, and every target shifts one
                // place to the left.
                int[] actionIds = { 8, 99, 56, 12, 79 };
                if (WordHuntCanvas.invalidDownload) {
                    int[] targets = { 2, 20, 7, 8, -1 };
                    int numOptions = actionIds.length;
                    menuController.centerLayout(numOptions);
                    menuController.setOptionData(menuId, actionIds, targets, -1, -1, numOptions, -1, -1, 0, 93);
                    menuController.layoutOptions(menuId, actionIds, numOptions);
                } else {
                    int[] targets = { 1, 20, 7, 8, -1 };
                    int numOptions = actionIds.length;
                    menuController.centerLayout(numOptions);
                    menuController.setOptionData(menuId, actionIds, targets, -1, -1, numOptions, -1, -1, 0, 93);
                    menuController.layoutOptions(menuId, actionIds, numOptions);
                }
            }
            // playMenuTune is false only after the upsell link was opened (case 24 of handleAction).
            // In that case the return to menu 0 stops effects instead of replaying effect 0, then
            // sets the flag back to true.
            if (playMenuTune) {
                // Debug trace of the tune flag.
                System.out.println("IF  " + playMenuTune);
                canvas.playEffect((byte) 0);
            } else {
                System.out.println("Else    " + playMenuTune);
                canvas.stopEffects();
                playMenuTune = true;
            }
            break;

        // Sets activeLevel to 0, which case 2 reads to choose its parent screen. Option 37 leads
        // to the difficulty list 2 and option 38 to screen 11.
        case 1: {
            WordHuntCanvas.activeLevel = 0;
            GameState.redraw = false;
            canvas.stopEffects();
            int[] actionIds = { 37, 38 };
            int[] targets = { 2, 11 };
            int numOptions = actionIds.length;
            menuController.centerLayout(numOptions);
            menuController.setOptionData(menuId, actionIds, targets, -1, -1, numOptions, -1, 0, 0, 1);
            menuController.layoutOptions(menuId, actionIds, numOptions);
            break;
        }

        // menuSection 2 makes the list and saved-row slots refer to the difficulty list.
        case 2: {
            menuSection = 2;
            canvas.stopEffects();
            int[] actionIds = { 40, 41, 42 };
            int[] targets = { -1, -1, -1 };
            int numOptions = actionIds.length;
            menuController.centerLayout(numOptions);
            // Only the eighth argument differs between the three calls. Its value (0, 1 or 11) is
            // the screen that leads here: menu 0 when invalidDownload is set, menu 1 otherwise,
            // and screen 11 after it sets activeLevel to 1.
            if (WordHuntCanvas.activeLevel == 0) {
                if (WordHuntCanvas.invalidDownload)
                    menuController.setOptionData(menuId, actionIds, targets, -1, -1, numOptions, -1, 0, 0, 1);
                else
                    menuController.setOptionData(menuId, actionIds, targets, -1, -1, numOptions, -1, 1, 0, 1);
            } else {
                menuController.setOptionData(menuId, actionIds, targets, -1, -1, numOptions, -1, 11, 0, 1);
            }
            menuController.layoutOptions(menuId, actionIds, numOptions);
            break;
        }

        // Sound screen. Effects stop only when it is entered from the main menu.
        case 6: {
            if (previousMenu == 0)
                canvas.stopEffects();
            // soundOptionId is 6 or 7 and is swapped in handleAction case 6. Because the target is
            // 6 itself, the select-target step rebuilds this screen so its label shows the new id.
            int[] actionIds = { GameState.soundOptionId };
            int[] targets = { 6 };
            int numOptions = actionIds.length;
            menuController.centerLayout(numOptions);
            menuController.setOptionData(menuId, actionIds, targets, -1, -1, numOptions, -1, 0, 0, 1);
            menuController.layoutOptions(menuId, actionIds, numOptions);
            break;
        }

        // Instructions page. No options are set here; the text scroller shows string 20.
        case 7: {
            GameState.redraw = false;
            canvas.stopEffects();

            // The layout is reset before setBounds, so the row count below is computed from this
            // screen's bounds.
            menuController.layout.reset();
            menuController.layout.setBounds(GameState.cellHeight, GameState.cellWidth,
                    WordHuntCanvas.screenWidth - GameState.cellHeight, WordHuntCanvas.screenHeight - (GameState.cellWidth << 1));

            // The number of text rows that fit is the usable height minus twice GameState.mainLineHeight,
            // divided by GameState.wordLineHeight. The same formula is used for every scrolling text
            // screen below.
            int availableRows = (menuController.layout.height - (GameState.mainLineHeight << 1)) / GameState.wordLineHeight;
            String instructions = WordHuntCanvas.strings.getString(20);
            // Example: a layout height of 200, mainLineHeight 12 and wordLineHeight 16 give (200 -
            // 24) / 16 = 11 rows.
            canvas.textScroller.setText(instructions, availableRows);

            // The fourth argument, 56, is the main-menu action id whose target is this screen.
            // Cases 8, 10 and 12 likewise pass 12, 79 and 61.
            menuController.setOptionData(menuId, null, null, 56, -1, 0, -1, 0, -1, 1);
            break;
        }

        case 8: {
            GameState.redraw = false;
            canvas.stopEffects();

            menuController.layout.setBounds(GameState.cellHeight, GameState.cellWidth,
                    WordHuntCanvas.screenWidth - GameState.cellHeight, WordHuntCanvas.screenHeight - (GameState.cellWidth << 1));

            // Title, strings 23, 24 and 25 and a version label, separated by blank lines;
            // textScroller wraps the result into availableRows rows.
            String aboutText = "" + WordHuntMIDlet.appTitle + "\n" + "\n" + WordHuntCanvas.strings.getString(23)
                    + "1.0.0" + "\n" + "\n" + WordHuntCanvas.strings.getString(24) + "\n" + "\n"
                    + WordHuntCanvas.strings.getString(25);

            // Uses the same row formula as the instructions page.
            int availableRows = (menuController.layout.height - (GameState.mainLineHeight << 1)) / GameState.wordLineHeight;
            System.out.println("maxLines=" + availableRows);

            canvas.textScroller.setText(aboutText, availableRows);

            menuController.setOptionData(menuId, null, null, 12, -1, 0, -1, 0, -1, 1);
            break;
        }

        // Quit confirmation. handleBack has already laid out string 19 and set footerOffset before
        // it opens this screen, and handleAction case 9 calls quit.
        case 9:
            GameState.redraw = false;
            canvas.stopEffects();
            menuController.setOptionData(menuId, null, null, -1, -1, 0, -1, -1, 2, 3);
            break;

        // Stats screen. It has no options; LEFT and RIGHT change statsDifficulty.
        case 10:
            canvas.stopEffects();
            menuController.setOptionData(menuId, null, null, 79, -1, 0, -1, 0, -1, 1);
            break;

        // Sets activeLevel to 1, so the difficulty list built next uses 11 as its parent. Option
        // 59 sets retryFlag in handleAction and leads to screen 2.
        case 11:
            WordHuntCanvas.activeLevel = 1;
            // Option 61, which leads to text screen 12, is added only when partnerEnabled is set.
            if (WordHuntMIDlet.partnerEnabled) {
                int[] actionIds = { 59, 61 };
                int[] targets = { 2, 12 };
                int numOptions = actionIds.length;
                menuController.centerLayout(numOptions);
                menuController.setOptionData(menuId, actionIds, targets, -1, -1, numOptions, -1, 1, 0, 1);
                menuController.layoutOptions(menuId, actionIds, numOptions);
            } else {
                int[] actionIds = { 59 };
                int[] targets = { 2 };
                int numOptions = actionIds.length;
                menuController.centerLayout(numOptions);
                menuController.setOptionData(menuId, actionIds, targets, -1, -1, numOptions, -1, 1, 0, 1);
                menuController.layoutOptions(menuId, actionIds, numOptions);
            }
            break;

        case 12: {
            canvas.stopEffects();
            // top and height are assigned before setBounds is called. availableRows below is
            // computed from layout.height as it stands after setBounds.
            menuController.layout.reset();
            menuController.layout.top = 100;
            menuController.layout.height = WordHuntCanvas.screenHeight - menuController.layout.top;

            menuController.layout.setBounds(GameState.cellHeight, GameState.cellWidth,
                    WordHuntCanvas.screenWidth - GameState.cellHeight, WordHuntCanvas.screenHeight - (GameState.cellWidth << 1));

            int availableRows = (menuController.layout.height - (GameState.mainLineHeight << 1)) / GameState.wordLineHeight;
            // This screen's text is fetched by id 58 instead of being passed as a string.
            canvas.textScroller.setTextById(58, availableRows);

            menuController.setOptionData(menuId, null, null, 61, -1, 0, -1, 11, -1, 1);
            break;
        }

        // Sound toggle plus option 17, which opens the reset confirmation 21.
        case 20: {
            int[] actionIds = { GameState.soundOptionId, 17 };
            int[] targets = { 20, 21 };
            int numOptions = actionIds.length;
            menuController.centerLayout(numOptions);
            menuController.setOptionData(menuId, actionIds, targets, -1, -1, numOptions, -1, 0, 0, 1);
            menuController.layoutOptions(menuId, actionIds, numOptions);
            // Effects stop here only while isGameOver is set. Switching sound on in handleAction
            // case 20 clears isGameOver, so that redisplay doesn't stop the effect it has just
            // played.
            if (GameState.isGameOver)
                canvas.stopEffects();
            break;
        }

        // Reset confirmation. The message comes from string 102 and is drawn by paintMessage at
        // footerOffset.
        case 21: {
            WordHuntCanvas.scoreBoard.layout(canvas.textRenderer, WordHuntCanvas.strings.getString(102), WordHuntCanvas.screenWidth);
            // Example: a screen height of 320, mainLineHeight 20 and a message height of 100 give
            // footerOffset = (320 - 20 - 100) >> 1 = 100.
            int messageHeight = WordHuntCanvas.scoreBoard.getHeight();
            // Centres the message block vertically: half of screen height minus mainLineHeight minus block
            // height. The operator order means (H - mainLineHeight - messageHeight) >> 1. The same applies to every
            // footerOffset below.
            SelectionMenu.footerOffset = (WordHuntCanvas.screenHeight - GameState.mainLineHeight) - messageHeight >> 1;
            // The last two values, 2 and 3, are the same soft-key pair that paintMessage passes to
            // paintSoftKeys.
            menuController.setOptionData(menuId, null, null, -1, -1, 0, 20, 20, 2, 3);
            break;
        }

        // Message screen built from string 101. handleAction case 22 starts the download from
        // here.
        case 22: {
            WordHuntCanvas.scoreBoard.layout(canvas.textRenderer, WordHuntCanvas.strings.getString(101), WordHuntCanvas.screenWidth);
            int messageHeight = WordHuntCanvas.scoreBoard.getHeight();
            SelectionMenu.footerOffset = (WordHuntCanvas.screenHeight - GameState.mainLineHeight) - messageHeight >> 1;
            menuController.setOptionData(menuId, null, null, -1, -1, 0, 13, 2, 2, 3);
            break;
        }

        // Upsell message built from string 109. Key code 21 is ignored on this screen, so only key
        // code 27 reaches handleAction case 24.
        case 24: {
            System.out.println(" IN MORE GAME" + playMenuTune);
            WordHuntCanvas.scoreBoard.layout(canvas.textRenderer, WordHuntCanvas.strings.getString(109), WordHuntCanvas.screenWidth);
            int messageHeight = WordHuntCanvas.scoreBoard.getHeight();
            SelectionMenu.footerOffset = (WordHuntCanvas.screenHeight - GameState.mainLineHeight) - messageHeight >> 1;
            menuController.setOptionData(menuId, null, null, -1, -1, 0, -1, 0, 2, 3);
            break;
        }

        default:
            break;
        }
    }

    // paint level list
    public final void paintLevelList(Graphics g) {
        // Draws screen 3, one row for each block of ten levels, starting at scrollOffset.
        WordHuntCanvas.drawBorder(g);
        canvas.drawLabel(g, 43);

        canvas.textRenderer.setGlyphs(WordHuntCanvas.mainTiles);

        int rows = visibleRows;
        int lineH = canvas.textRenderer.getHeight();
        int gap = lineH >> 1;
        // The block spans visibleRows line heights plus half-height gaps, cut down to an even
        // number. Example: 5 rows with lineH 15 give gap 7 and 75 + 28 = 103, which becomes 102.
        int totalH = rows * lineH + (rows - 1) * gap;
        if (totalH % 2 != 0)
            totalH--;

        // baseY starts two line heights below the padding (or below shadowOffset on screens 140
        // pixels tall or less), then moves down to centre the block in the rest of the screen
        // minus two more lines. Example: height 320, padding 10 and lineH 14 with totalH 98 give
        // 38, then 38 + (282 - 28 - 98) / 2 = 116.
        int baseY = WordHuntCanvas.screenHeight > 140 ? GameState.padding + (lineH << 1)
                : GameState.shadowOffset + (lineH << 1);
        int usableH = WordHuntCanvas.screenHeight - baseY;
        baseY += (usableH - (lineH << 1) - totalH) >> 1;

        int drawY = baseY;
        for (int i = 0; i < visibleRows; i++) {
            // Example: the entry 31 gives the label "31 - 40".
            String label = String.valueOf(levelStarts[scrollOffset + i]) + " - "
                    + String.valueOf(levelStarts[scrollOffset + i] + 9);
            int tw = canvas.textRenderer.stringWidth(label);
            int tx = WordHuntCanvas.centerX - (tw >> 1);

            // The highlight width comes from string 11, not from the label, so every highlight has
            // the same width. It is made even so that both halves around centerX match.
            if (i == selectedRow) {
                // selected highlight
                canvas.textRenderer.setGlyphs(WordHuntCanvas.tilesCopy);
                int boxW = canvas.textRenderer
                        .stringWidth(WordHuntCanvas.strings.getString(11));
                if (boxW % 2 != 0)
                    boxW++;
                int boxX = WordHuntCanvas.centerX - (boxW >> 1);
                // Lifts the highlight so that its half-height lines up with half the height of
                // 'R'. The value is made even.
                int yoff = GameState.highlightHalfHeight - (canvas.textRenderer.charHeight('R') >> 1);
                if (yoff % 2 != 0)
                    yoff--;

                // Highlight made of a left cap tile, the middle tile repeated across boxW, and a
                // right cap tile at boxX + boxW.
                WordHuntCanvas.fontTiles[0].draw(g, boxX - WordHuntCanvas.fontTiles[0].width, drawY - yoff, 0);
                for (int xo = 0; xo < boxW; xo += WordHuntCanvas.fontTiles[1].width)
                    WordHuntCanvas.fontTiles[1].draw(g, boxX + xo, drawY - yoff, 0);
                WordHuntCanvas.fontTiles[2].draw(g, boxX + boxW, drawY - yoff, 0);

                canvas.textRenderer.drawText(g, String.valueOf(levelStarts[scrollOffset + i]) + " - "
                        + String.valueOf(levelStarts[scrollOffset + i] + 9), tx, drawY, Graphics.TOP | Graphics.LEFT);
            } else {
                canvas.textRenderer.setGlyphs(WordHuntCanvas.mainTiles);
                if (!(i < 1 && scrollOffset == 0)) {
                    canvas.textRenderer.drawText(g, String.valueOf(levelStarts[scrollOffset + i])
                            + " - " + String.valueOf(levelStarts[scrollOffset + i] + 9),
                            tx, drawY, Graphics.TOP | Graphics.LEFT);
                } else {
                    canvas.textRenderer.drawText(g, String.valueOf(levelStarts[scrollOffset + i])
                            + " - " + String.valueOf(levelStarts[scrollOffset + i] + 9),
                            tx, drawY, Graphics.TOP | Graphics.LEFT);
                }
            }

            // draw arrows above and below the list if it can scroll
            int pad = WordHuntCanvas.screenHeight <= 320 ? 4 : 30;
            // pad is 4 on screens up to 320 pixels tall and 30 on taller ones. The arrows sit that
            // far outside the block.
            int upMarkX = WordHuntCanvas.screenWidth / 2 - (GameState.fontHeight >> 1);
            int upMarkY = baseY - pad - 2;
            int downMarkY = baseY + totalH + pad;
            int downMarkX = WordHuntCanvas.screenWidth / 2 - (GameState.fontHeight >> 1);

            // The up triangle (rows 7, 5, 3 and 1 pixels wide) appears while any block lies above
            // the selection.
            if (selectedRow + scrollOffset > 0) {
                g.setColor(0);
                g.fillRect(upMarkX + 2, upMarkY - 2, 7, 1);
                g.fillRect(upMarkX + 3, upMarkY - 3, 5, 1);
                g.fillRect(upMarkX + 4, upMarkY - 4, 3, 1);
                g.fillRect(upMarkX + 5, upMarkY - 5, 1, 1);
            }
            // The down triangle appears until the selection reaches the last block,
            // levelStarts.length - 1.
            if (selectedRow + scrollOffset < levelStarts.length - 1) {
                g.setColor(0);
                g.fillRect(downMarkX + 2, downMarkY + 2, 7, 1);
                g.fillRect(downMarkX + 3, downMarkY + 3, 5, 1);
                g.fillRect(downMarkX + 4, downMarkY + 4, 3, 1);
                g.fillRect(downMarkX + 5, downMarkY + 5, 1, 1);
            }

            // Moves one line plus one gap to the next row.
            drawY += lineH + gap;
        }

        // Soft-key pair 0 and 1 is used by both list screens.
        gameState.paintSoftKeys(0, 1, g);
    }

    // paint simple message screen
    public final void paintMessage(Graphics g) {
        // Draws the message that showMenu or handleBack laid out into scoreBoard.
        WordHuntCanvas.drawBorder(g);
        canvas.textRenderer.setGlyphs(WordHuntCanvas.altTiles);

        // Draws the text block prepared by scoreBoard.layout at the footerOffset worked out when
        // the menu was shown.
        WordHuntCanvas.scoreBoard.draw(g, 0, SelectionMenu.footerOffset, Graphics.TOP | Graphics.HCENTER);
        gameState.paintSoftKeys(2, 3, g);
        // Effects are stopped on each paint of a message screen.
        canvas.stopEffects();
    }

    // paint message screen over a mirrored icon
    public final void paintSplash(Graphics g) {
        // The icon is drawn twice, once normally and once mirrored beside it, centred on
        // centerX. logoY is clamped so a tall icon still starts on screen.
        int logoY = WordHuntCanvas.centerY - (WordHuntCanvas.iconTiles[0].height >> 1);
        // Example: centerY 80 with an icon 200 pixels tall gives -20, which is clamped to 0.
        if (logoY < 0)
            logoY = 0;
        WordHuntCanvas.iconTiles[0].draw(g, WordHuntCanvas.centerX - WordHuntCanvas.iconTiles[0].width, logoY, Sprite.TRANS_NONE);
        WordHuntCanvas.iconTiles[0].draw(g, WordHuntCanvas.centerX + WordHuntCanvas.iconTiles[0].width, logoY, Sprite.TRANS_MIRROR);

        canvas.textRenderer.setGlyphs(WordHuntCanvas.altTiles);
        WordHuntCanvas.scoreBoard.draw(g, 0, SelectionMenu.footerOffset, Graphics.TOP | Graphics.HCENTER);
    }

    // paint stats panel
    public final void paintStatsPanel(Graphics g) {

        // Draws the stats screen 10: a difficulty title with side arrows, then a table of five
        // rows.
        GameState.redraw = false;
        WordHuntCanvas.drawBorder(g);
        canvas.drawLabel(g, 79);
        // Uses the same top edge rule as the lists, padding on screens taller than 140 pixels and
        // shadowOffset otherwise.
        int startY = WordHuntCanvas.screenHeight > 140 ? GameState.padding : GameState.shadowOffset;
        int contentY = startY + (GameState.boardLineHeight << 1);

        canvas.textRenderer.setGlyphs(WordHuntCanvas.mainTiles);

        // draw title
        switch (statsDifficulty) {
        // Each difficulty draws its own upper-case title string (40, 41 or 42), centred on
        // centerX, one and a half board lines below startY.
        case 0: {
            int tw = canvas.textRenderer.stringWidth(WordHuntCanvas.strings.getString(40).toUpperCase());
            canvas.textRenderer.drawText(g, WordHuntCanvas.strings.getString(40).toUpperCase(), WordHuntCanvas.centerX
                    - (tw >> 1), startY + GameState.boardLineHeight + (GameState.boardLineHeight >> 1), Graphics.TOP | Graphics.LEFT);
            break;
        }
        case 1: {
            int tw = canvas.textRenderer.stringWidth(WordHuntCanvas.strings.getString(41).toUpperCase());
            canvas.textRenderer.drawText(g, WordHuntCanvas.strings.getString(41).toUpperCase(), WordHuntCanvas.centerX
                    - (tw >> 1), startY + GameState.boardLineHeight + (GameState.boardLineHeight >> 1), Graphics.TOP | Graphics.LEFT);
            break;
        }
        case 2: {
            int tw = canvas.textRenderer.stringWidth(WordHuntCanvas.strings.getString(42).toUpperCase());
            canvas.textRenderer.drawText(g, WordHuntCanvas.strings.getString(42).toUpperCase(), WordHuntCanvas.centerX
                    - (tw >> 1), startY + GameState.boardLineHeight + (GameState.boardLineHeight >> 1), Graphics.TOP | Graphics.LEFT);
            break;
        }
        default:
            break;
        }

        // arrows
        int tw = canvas.textRenderer.stringWidth(WordHuntCanvas.strings.getString(41).toUpperCase());
        // The arrow positions come from the width of string 41 in every column, so the arrows stay
        // put when the title changes. Example: width 60 and centerX 120 give leftArrowX 78 and
        // rightArrowX 120 - 30 + 72 - 4 = 158.
        int leftArrowX = WordHuntCanvas.centerX - (tw >> 1) - 12;
        int arrowY = startY + GameState.boardLineHeight + (GameState.boardLineHeight >> 1) + 4;
        int rightArrowY = startY + GameState.boardLineHeight + (GameState.boardLineHeight >> 1) + 4;
        int rightArrowX = WordHuntCanvas.centerX - (tw >> 1) + (tw + 12) - 4;
        g.setColor(0);
        // Columns 7, 5, 3 and 1 pixels tall form a left-pointing triangle; the right arrow uses
        // the same columns in mirrored order.
        g.fillRect(leftArrowX - 2, arrowY - 3, 1, 7);
        g.fillRect(leftArrowX - 3, arrowY - 2, 1, 5);
        g.fillRect(leftArrowX - 4, arrowY - 1, 1, 3);
        g.fillRect(leftArrowX - 5, arrowY, 1, 1);
        g.setColor(0);
        g.fillRect(rightArrowX + 6, rightArrowY, 1, 1);
        g.fillRect(rightArrowX + 5, rightArrowY - 1, 1, 3);
        g.fillRect(rightArrowX + 4, rightArrowY - 2, 1, 5);
        g.fillRect(rightArrowX + 3, rightArrowY - 3, 1, 7);

        canvas.textRenderer.setGlyphs(WordHuntCanvas.wordTiles);
        // The shift applies only to the bracketed difference, so this is contentY + ((H - contentY
        // - titleHeight) >> 1) - 40. Example: contentY 40, H 320 and a title 60 pixels tall give
        // 40 + 110 - 40 = 110.
        int panelY = contentY + (WordHuntCanvas.screenHeight - contentY - WordHuntCanvas.titleImage.getHeight() >> 1)
                - 40;
        // The panel is 128 pixels wide, labels in the left 72 and values centred in the right 56.
        // The coloured fills start at panelX and 71 pixels to its right.
        int panelX = WordHuntCanvas.centerX - 64;
        // Screens narrower than 128 pixels pin the panel to the left edge.
        if (panelX < 0)
            panelX = 0;

        // Each palette index fills the label column and the value column in its own pair of
        // colours. A palette outside 0 to 2 leaves the panel unfilled.
        switch (WordHuntCanvas.paletteIndex) {
        case 0:
            g.setColor(11124457);
            g.fillRect(panelX, panelY, 72, 80);
            g.setColor(12244733);
            g.fillRect(panelX + 71, panelY, 56, 80);
            break;
        case 1:
            g.setColor(14410669);
            g.fillRect(panelX, panelY, 72, 80);
            g.setColor(15267520);
            g.fillRect(panelX + 71, panelY, 56, 80);
            break;
        case 2:
            g.setColor(11071905);
            g.fillRect(panelX, panelY, 72, 80);
            g.setColor(12581060);
            g.fillRect(panelX + 71, panelY, 56, 80);
            break;
        default:
            break;
        }

        g.setColor(0);
        // The outline is 80 pixels tall, ruled every 16 pixels into five rows, with the value
        // column divider at panelX + 71.
        g.drawRect(panelX, panelY, 127, 80);
        g.drawRect(panelX, panelY + 16, 127, 16);
        g.drawRect(panelX, panelY + 32, 127, 16);
        g.drawRect(panelX, panelY + 48, 127, 16);
        g.drawRect(panelX, panelY + 64, 127, 16);
        g.drawRect(panelX + 71, panelY, 56, 80);

        int textY = panelY + 4;
        // Text starts at panelY + 10 minus half the glyph height, and each later row adds 16.
        textY += 6 - (canvas.textRenderer.getHeight() >> 1);
        canvas.textRenderer.drawText(g, WordHuntCanvas.strings.getString(50).toUpperCase(), panelX + 2,
                textY, Graphics.TOP | Graphics.LEFT);
        int valueWidth = canvas.textRenderer.stringWidth(String.valueOf(gamesPlayed[statsDifficulty]));
        // Values are centred on panelX + 100, the middle of the 56-pixel column that starts at
        // panelX + 72. Example: a value 14 pixels wide starts at panelX + 93.
        canvas.textRenderer.drawText(g, String.valueOf(gamesPlayed[statsDifficulty]), panelX + 128 - 56
                + (28 - (valueWidth >> 1)), textY, Graphics.TOP | Graphics.LEFT);
        textY += 16;
        valueWidth = canvas.textRenderer.stringWidth(String.valueOf(scores[statsDifficulty]));
        canvas.textRenderer.drawText(g, WordHuntCanvas.strings.getString(51).toUpperCase(), panelX + 2,
                textY, Graphics.TOP | Graphics.LEFT);
        canvas.textRenderer.drawText(g, String.valueOf(scores[statsDifficulty]), panelX + 128 - 56
                + (28 - (valueWidth >> 1)), textY, Graphics.TOP | Graphics.LEFT);
        textY += 16;
        canvas.textRenderer.drawText(g, WordHuntCanvas.strings.getString(52).toUpperCase(), panelX + 2,
                textY, Graphics.TOP | Graphics.LEFT);
        valueWidth = canvas.textRenderer.stringWidth(String.valueOf(bestTimes[statsDifficulty]));
        canvas.textRenderer.drawText(g, String.valueOf(bestTimes[statsDifficulty]), panelX + 128 - 56
                + (28 - (valueWidth >> 1)), textY, Graphics.TOP | Graphics.LEFT);
        textY += 16;
        canvas.textRenderer.drawText(g, WordHuntCanvas.strings.getString(53).toUpperCase(), panelX + 2,
                textY, Graphics.TOP | Graphics.LEFT);
        // An average of 0 (no games played) is shown as " - ".
        if (averageTimes[statsDifficulty] == 0) {
            valueWidth = canvas.textRenderer.stringWidth(" - ");
            canvas.textRenderer.drawText(g, " - ", panelX + 128 - 56 + (28 - (valueWidth >> 1)), textY, Graphics.TOP | Graphics.LEFT);
        } else {
            valueWidth = canvas.textRenderer.stringWidth(String.valueOf(averageTimes[statsDifficulty]));
            canvas.textRenderer.drawText(g, String.valueOf(averageTimes[statsDifficulty]), panelX + 128
                    - 56 + (28 - (valueWidth >> 1)), textY, Graphics.TOP | Graphics.LEFT);
        }
        textY += 16;
        // The last row shows totalPoints, which is computed when the stats screen opens.
        valueWidth = canvas.textRenderer.stringWidth(String.valueOf(totalPoints));
        canvas.textRenderer.drawText(g, WordHuntCanvas.strings.getString(54).toUpperCase(), panelX + 2,
                textY, Graphics.TOP | Graphics.LEFT);
        canvas.textRenderer.drawText(g, String.valueOf(totalPoints), panelX + 128 - 56 + (28 - (valueWidth >> 1)),
                textY, Graphics.TOP | Graphics.LEFT);

    }

    // paint word list with markers / locks
    public final void paintWordList(Graphics g) {
        // The images are loaded on demand. handleAction case 4 and handleBack from screen 4 set
        // them to null, so they are loaded again on the next paint.
        if (canvas.backImage == null)
            canvas.backImage = ResourceLoader.loadImage(45057);
        if (canvas.frameImage == null)
            canvas.frameImage = ResourceLoader.loadImage(45056);

        WordHuntCanvas.drawBorder(g);
        canvas.drawLabel(g, 44);

        canvas.textRenderer.setGlyphs(WordHuntCanvas.mainTiles);
        int charH = canvas.textRenderer.getHeight();

        // Fixed at five rows on every paint, and onKeyEvent's DOWN limit on screen 4 reads this
        // value.
        visibleRows = 5;
        int rows = visibleRows;
        int rowH = canvas.textRenderer.getHeight();
        int gap = rowH >> 1;
        int totalH = rows * rowH + (rows - 1) * gap;
        if (totalH % 2 != 0)
            totalH--;

        int baseY = WordHuntCanvas.screenHeight > 140 ? GameState.padding + (charH << 1)
                : GameState.shadowOffset + (charH << 1);
        int usableH = WordHuntCanvas.screenHeight - baseY;
        baseY += (usableH - (charH << 1) - totalH) >> 1;

        int drawY = baseY;
        for (int i = 0; i < visibleRows; i++) {
            // This label is used only to measure tx. The text actually drawn uses the word from
            // wordLists in its place.
            String wordLabel = new StringBuffer(String.valueOf(WordHuntCanvas.strings.getString(45).toUpperCase()))
                    .append(" ").append(levelNumberBase + i + listOffset).toString();
            int tw = canvas.textRenderer.stringWidth(wordLabel);
            int tx = WordHuntCanvas.centerX - (tw >> 1);

            if (i == selectedRow) {
                canvas.textRenderer.setGlyphs(WordHuntCanvas.tilesCopy);
                int boxW = canvas.textRenderer.stringWidth(WordHuntCanvas.strings.getString(11).toUpperCase());
                if (boxW % 2 != 0)
                    boxW++;
                int boxX = WordHuntCanvas.centerX - (boxW >> 1);
                int yoff = GameState.highlightHalfHeight - (canvas.textRenderer.charHeight('R') >> 1);
                if (yoff % 2 != 0)
                    yoff--;
                WordHuntCanvas.fontTiles[0].draw(g, boxX - WordHuntCanvas.fontTiles[0].width, drawY - yoff, 0);
                for (int xo = 0; xo < boxW; xo += WordHuntCanvas.fontTiles[1].width)
                    WordHuntCanvas.fontTiles[1].draw(g, boxX + xo, drawY - yoff, 0);
                WordHuntCanvas.fontTiles[2].draw(g, boxX + boxW, drawY - yoff, 0);
            } else {
                canvas.textRenderer.setGlyphs(WordHuntCanvas.mainTiles);
                canvas.textRenderer.drawText(g, "   ", tx - 20, drawY, Graphics.TOP | Graphics.LEFT);
            }

            // Zero-based index of the level shown in row i. Example: levelNumberBase 11, i 2 and
            // listOffset 3 give index 15, shown with the number 16.
            int currentLevelIndex = (levelNumberBase + i - 1 + listOffset);
            // Solved levels get backImage to the left of the text. Rows after the first whose
            // previous level is unsolved get frameImage, raised by an eighth of its height. Other
            // rows get text only.
            if (canvas.isPuzzleSolved(currentLevelIndex, canvas.difficulty)) {
                if (levelNumberBase > 10) {
                    // The image x is tx minus one and a half image widths; a width of 16 puts it
                    // 24 pixels left of the text.
                    GameCanvas.drawImage(g, canvas.backImage, tx - ((canvas.backImage.getWidth() << 1) - (canvas.backImage.getWidth() >> 1)), drawY, Graphics.TOP | Graphics.LEFT);
                    // The word is taken from row i of the section, independent of listOffset,
                    // while the number includes listOffset.
                    canvas.textRenderer.drawText(g, new StringBuffer(String.valueOf(wordLists[menuSection][i].toUpperCase()))
                    .append(" ").append(levelNumberBase + i + listOffset).toString(), tx, drawY, Graphics.TOP | Graphics.LEFT);
                } else {
                    GameCanvas.drawImage(g, canvas.backImage, tx - ((canvas.backImage.getWidth() << 1) - (canvas.backImage.getWidth() >> 1)), drawY, Graphics.TOP | Graphics.LEFT);
                    canvas.textRenderer.drawText(g, new StringBuffer(String.valueOf(wordLists[menuSection][i].toUpperCase()))
                    .append(" ").append(levelNumberBase + i + listOffset).toString(), tx, drawY, Graphics.TOP | Graphics.LEFT);
                }
            } else if (i != 0 && !canvas.isPuzzleSolved(currentLevelIndex - 1, canvas.difficulty)) {
                if (levelNumberBase > 10) {
                    GameCanvas.drawImage(g, canvas.frameImage, tx - ((canvas.frameImage.getWidth() << 1) - (canvas.frameImage.getWidth() >> 1)), drawY - (canvas.frameImage.getHeight() >> 3), Graphics.TOP | Graphics.LEFT);
                    canvas.textRenderer.drawText(g, new StringBuffer(String.valueOf(wordLists[menuSection][i].toUpperCase()))
                    .append(" ").append(levelNumberBase + i + listOffset).toString(), tx, drawY, Graphics.TOP | Graphics.LEFT);
                } else {
                    GameCanvas.drawImage(g, canvas.frameImage, tx - ((canvas.frameImage.getWidth() << 1) - (canvas.frameImage.getWidth() >> 1)), drawY - (canvas.frameImage.getHeight() >> 3), Graphics.TOP | Graphics.LEFT);
                    canvas.textRenderer.drawText(g, new StringBuffer(String.valueOf(wordLists[menuSection][i].toUpperCase()))
                    .append(" ").append(levelNumberBase + i + listOffset).toString(), tx, drawY, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                if (levelNumberBase > 10) {
                    canvas.textRenderer.drawText(g, new StringBuffer(String.valueOf(wordLists[menuSection][i].toUpperCase()))
                    .append(" ").append(levelNumberBase + i + listOffset).toString(), tx, drawY, Graphics.TOP | Graphics.LEFT);
                } else {
                    canvas.textRenderer.drawText(g, new StringBuffer(String.valueOf(wordLists[menuSection][i].toUpperCase()))
                    .append(" ").append(levelNumberBase + i + listOffset).toString(), tx, drawY, Graphics.TOP | Graphics.LEFT);
                }
            }

            drawY += rowH + gap;
        }

        // Same index rule as the rows, applied to the selected row, for the arrow test below.
        int currentLevelIndex = (levelNumberBase + selectedRow - 1 + listOffset);
        int pad = WordHuntCanvas.screenHeight <= 320 ? 4 : 30;
        int upMarkX = WordHuntCanvas.screenWidth / 2 - (GameState.fontHeight >> 1);
        int upMarkY = baseY - pad - 2;
        int downMarkY = baseY + totalH + pad;
        int downMarkX = WordHuntCanvas.screenWidth / 2 - (GameState.fontHeight >> 1);
        if (selectedRow + listOffset > 0) {
            g.setColor(0);
            g.fillRect(upMarkX + 2, upMarkY - 2, 7, 1);
            g.fillRect(upMarkX + 3, upMarkY - 3, 5, 1);
            g.fillRect(upMarkX + 4, upMarkY - 4, 3, 1);
            g.fillRect(upMarkX + 5, upMarkY - 5, 1, 1);
        }
        // The down arrow appears only while the selection is below the tenth level of the block
        // and the selected level is solved, which matches the DOWN lock in onKeyEvent.
        if (selectedRow + listOffset < 9
                && canvas.isPuzzleSolved(currentLevelIndex, canvas.difficulty)) {
            g.setColor(0);
            g.fillRect(downMarkX + 2, downMarkY + 2, 7, 1);
            g.fillRect(downMarkX + 3, downMarkY + 3, 5, 1);
            g.fillRect(downMarkX + 4, downMarkY + 4, 3, 1);
            g.fillRect(downMarkX + 5, downMarkY + 5, 1, 1);
        }

        gameState.paintSoftKeys(0, 1, g);
    }

    // lifecycle: called with false when the screen is entered and true when the game pauses
    public final void onFocusChanged(boolean paused) {
        // On entry the controller gets 6 and 25 from allocate before showMenu fills it. The saved
        // GameState.menuSelection then becomes the highlighted option.
        if (!paused) {
            menuController.allocate(6, 25);
            showMenu(currentMenu, false);
            menuController.options[currentMenu].index = GameState.menuSelection;
        }
    }

    // paints the current menu and follows the puzzle download
    public final void paint(Graphics g) {
        // Clears the whole screen before the controller draws the current menu.
        g.setColor(0, 255, 255);
        g.fillRect(0, 0, WordHuntCanvas.screenWidth, WordHuntCanvas.screenHeight);
        menuController.paintMenu(g, currentMenu);

        // special case: puzzle download screen
        if (currentMenu == 13) {
            // While downloader.finished is false, success moves to screen 14. Otherwise the status
            // text "Puzzles not available" lays out string 78 and moves to screen 17, and any
            // other failure moves to screen 15.
            if (!downloader.finished) {
                if (downloader.success) {
                    System.out.println("PUZZLE_DOWNLOADED partyyyyyyyyy");
                    currentMenu = menuSection = 14;
                } else {
                    System.out.println("DOWNLOAD_FAILED_SCREEN :((((( :'((((( :(((())))");
                    if (downloader.statusMessage.equals("Puzzles not available")) {
                        WordHuntCanvas.scoreBoard.layout(canvas.textRenderer, WordHuntCanvas.strings.getString(78), WordHuntCanvas.screenWidth);
                        int messageHeight = WordHuntCanvas.scoreBoard.getHeight();
                        SelectionMenu.footerOffset = (WordHuntCanvas.screenHeight - GameState.mainLineHeight) - messageHeight >> 1;
                        currentMenu = menuSection = 17;
                    } else {
                        currentMenu = menuSection = 15;
                    }
                }
            }
        }
    }

    // hidden key sequences
    private void checkFirstCode(int key) {
        // The history is set to null after a match, so it is rebuilt with zeros here.
        if (firstInputHistory == null)
            firstInputHistory = new int[firstSequence.length];
        // Shifts the history one place to the left and appends the key. A match needs the last
        // four keys to equal the sequence in order, for example UP, RIGHT, DOWN, LEFT.
        for (int i = 0; i < firstSequence.length - 1; i++)
            firstInputHistory[i] = firstInputHistory[i + 1];
        firstInputHistory[firstSequence.length - 1] = key;
        boolean ok = true;
        for (int i = 0; i < firstSequence.length; i++)
            if (firstSequence[i] != firstInputHistory[i])
                ok = false;
        // A match resets cheatMessageFrames to 0, which makes onKeyEvent ignore keys for the next
        // 20 frames, and clears both histories.
        if (ok) {
            GameState.cheatActive = true;
            menuController.cheatMessageFrames = 0;
            firstInputHistory = null;
            secondInputHistory = null;
        }
    }
    /**
     * Same sliding match as checkFirstCode against secondSequence, but a match turns cheatActive
     * off.
     */
    private void checkSecondCode(int key) {
        if (secondInputHistory == null)
            secondInputHistory = new int[secondSequence.length];
        for (int i = 0; i < secondSequence.length - 1; i++)
            secondInputHistory[i] = secondInputHistory[i + 1];
        secondInputHistory[secondSequence.length - 1] = key;
        boolean ok = true;
        for (int i = 0; i < secondSequence.length; i++)
            if (secondSequence[i] != secondInputHistory[i])
                ok = false;
        if (ok) {
            GameState.cheatActive = false;
            menuController.cheatMessageFrames = 0;
            firstInputHistory = null;
            secondInputHistory = null;
        }
    }

    // key events (routes to menu navigation / hidden combos)
    public final void onKeyEvent(int key) {
        // Ignores keys until the menu intro has run 20 frames. A code match sets cheatMessageFrames back
        // to 0, so input stops briefly after a match.
        if (menuController.cheatMessageFrames < 20)
            return;
        // Both sequences are checked only on screen 7, and both checks see each key, ahead of the
        // normal handling of that key.
        if (currentMenu == 7)
            checkFirstCode(key);
        if (currentMenu == 7)
            checkSecondCode(key);

        // Input on menu 20 is held off while the menu is sliding or rowSpread is still above zero.
        if (menuController.slideOffset > 0 || GameState.rowSpread > 0) {
            // The hold-off blocks only screen 20; other screens keep taking keys while the menu
            // slides.
            if (currentMenu == 20)
                return;
        }

        switch (key) {
        // Key code 18 is treated the same as Canvas.UP.
        case Canvas.UP:
        case 18:
            switch (currentMenu) {
            case 3:
                // On the block list, UP moves the highlight and scrolls the list once it reaches
                // the top row; screen 4 does the same with listOffset.
                if (selectedRow > 0)
                    selectedRow--;
                else {
                    selectedRow = 0;
                    if (scrollOffset > 0)
                        scrollOffset--;
                }
                break;
            case 4:
                if (selectedRow > 0)
                    selectedRow--;
                else {
                    selectedRow = 0;
                    if (listOffset > 0)
                        listOffset--;
                }
                break;
            default:
                break;
            }
            // Text pages 5, 7, 8 and 12 scroll their text. Every other screen, lists included,
            // also moves the controller's selection.
            if (currentMenu == 7 || currentMenu == 8 || currentMenu == 5 || currentMenu == 12)
                canvas.textScroller.scroll(true);
            else
                menuController.selectPrevious(currentMenu);
            break;

        case Canvas.LEFT:
        case 20:
            switch (currentMenu) {
            case 10:
                // Wraps from 0 to 2. RIGHT wraps the other way, from 2 to 0.
                if (statsDifficulty > 0) {
                    statsDifficulty--;
                } else {
                    statsDifficulty = 2;
                }
                break;
            default:
                break;
            }
            break;

        case Canvas.RIGHT:
        case 22:
            switch (currentMenu) {
            case 10:
                if (statsDifficulty < 2) {
                    statsDifficulty++;
                } else {
                    statsDifficulty = 0;
                }
                break;
            default:
                break;
            }
            break;

        case Canvas.DOWN:
        case 24:
            switch (currentMenu) {
            case 3:
                if (selectedRow < visibleRows - 1) {
                    selectedRow++;
                } else {
                    selectedRow = visibleRows - 1;
                    // Example: 10 blocks and 5 visible rows let scrollOffset reach 5, which shows
                    // blocks 5 to 9.
                    if (scrollOffset < levelStarts.length - visibleRows)
                        scrollOffset++;
                }
                break;
            case 4:
                // check lock
                canvas.puzzleIndex = levelNumberBase + selectedRow + listOffset - 1;
                if (!canvas.isPuzzleSolved(canvas.puzzleIndex, canvas.difficulty)) {
                    return;
                }
                if (selectedRow < visibleRows - 1)
                    selectedRow++;
                else {
                    selectedRow = visibleRows - 1;
                    // The cap of 5 with 5 rows lets the bottom row reach the tenth level of the
                    // block.
                    if (listOffset < 5)
                        listOffset++;
                }
                break;
            default:
                break;
            }
            if (currentMenu == 7 || currentMenu == 8 || currentMenu == 5 || currentMenu == 12)
                canvas.textScroller.scroll(false);
            else
                menuController.selectNext(currentMenu);
            break;

        case 21:
            // Key code 21 does nothing on confirmation and message screens 9, 18, 21, 22 and 24;
            // key code 27 reaches handleAction on every screen.
            if (currentMenu == 9 || currentMenu == 21 || currentMenu == 22
                    || currentMenu == 24 || currentMenu == 18)
                break;
            handleAction();
            break;

        case 27:
            handleAction();
            break;

        case 29:
            // Key code 29 is the back key.
            handleBack();
            break;

        default:
            break;
        }
    }

    // back key: returns to the parent screen
    private void handleBack() {
        // Back on the quit confirmation returns to the main menu.
        if (currentMenu == 9) {
            currentMenu = 0;
            showMenu(currentMenu, false);
        } else if (currentMenu == 0) {
            // Back on the main menu opens the quit confirmation. The message and its offset must
            // be ready before screen 9 is shown.
            WordHuntCanvas.scoreBoard.layout(canvas.textRenderer, WordHuntCanvas.strings.getString(19), WordHuntCanvas.screenWidth);
            int messageHeight = WordHuntCanvas.scoreBoard.getHeight();
            SelectionMenu.footerOffset = (WordHuntCanvas.screenHeight - GameState.mainLineHeight) - messageHeight >> 1;
            currentMenu = 9;
            showMenu(currentMenu, false);
        } else if (currentMenu == 15) {
            // Back on download-failed screen 15 reloads the save store, selects option 0 and
            // returns to the main menu through dispatchEvent(1, true).
            GameState.saveStore.loadAll();
            selectedRow = 1;
            menuSection = 0;
            currentMenu = 0;
            visibleRows = countWordsInList(menuSection);
            GameState.menuSelection = 0;
            dispatchEvent(1, true);
        } else if (currentMenu == 3) {
            // Back from the block list goes to the difficulty list and restores the difficulty
            // index and row saved in slot 2.
            menuSection = 2;
            currentMenu = 2;
            visibleRows = countWordsInList(menuSection);
            dispatchEvent(1, true);
            visibleRows = countWordsInList(menuSection);
            scrollOffset = 0;
            difficulty = savedDifficulties[menuSection];
            selectedRow = savedSelections[menuSection];
        } else if (currentMenu == 17) {
            menuSection = 0;
            currentMenu = 0;
            visibleRows = countWordsInList(menuSection);
            scrollOffset = 0;
            GameState.menuSelection = 0;
            dispatchEvent(1, true);
        } else if (currentMenu == 18) {
            menuSection = 0;
            currentMenu = 0;
            visibleRows = countWordsInList(menuSection);
            GameState.menuSelection = 0;
            dispatchEvent(1, true);
        } else if (currentMenu == 4) {
            // Back from the word list returns to the block list with the row and block base saved
            // in slot 3. frameImage is set to null so it is loaded again next time.
            canvas.frameImage = null;
            menuSection = 3;
            currentMenu = 3;
            visibleRows = countWordsInList(menuSection);
            scrollOffset = 0;
            if (visibleRows > levelStarts.length)
                visibleRows = levelStarts.length;
            selectedRow = savedSelections[menuSection];
            levelNumberBase = savedDifficulties[menuSection];
        } else if (currentMenu == 5) {
            // Back from resume page 5 returns to the word list with the block base saved in slot
            // 4, then highlights the first unsolved level, as handleAction case 3 does.
            menuSection = 4;
            currentMenu = 4;
            visibleRows = countWordsInList(menuSection);
            selectedRow = savedSelections[menuSection];
            levelNumberBase = savedDifficulties[menuSection];
            // find first incomplete segment
            int i = 0;
            // Example: in the block starting at 11 with its first seven levels solved, i stops at
            // 7. That gives row 4 and offset 3, and the highlight falls on level 18, the first
            // unsolved one. If all ten are solved, row 4 and offset 5 show the last level.
            while (i < 10 && canvas.isPuzzleSolved(levelNumberBase + i - 1, canvas.difficulty))
                i++;
            if (i < 5) {
                selectedRow = i;
                listOffset = 0;
            } else if (i == 10) {
                selectedRow = 4;
                listOffset = 5;
            } else {
                selectedRow = 4;
                listOffset = i - 4;
            }
        } else if (currentMenu == 19) {
            // Back from replay screen 19 follows the same steps as back from screen 5.
            menuSection = 4;
            currentMenu = 4;
            visibleRows = countWordsInList(menuSection);
            selectedRow = savedSelections[menuSection];
            levelNumberBase = savedDifficulties[menuSection];
            int i = 0;
            while (i < 10 && canvas.isPuzzleSolved(levelNumberBase + i - 1, canvas.difficulty))
                i++;
            if (i < 5) {
                selectedRow = i;
                listOffset = 0;
            } else if (i == 10) {
                selectedRow = 4;
                listOffset = 5;
            } else {
                selectedRow = 4;
                listOffset = i - 4;
            }
            System.out.println("selectedMenu :" + selectedRow + " puzzleListIndex:" + listOffset);
        } else if (menuController.hasBackTarget(currentMenu)) {
            // Any other screen goes to its back target as recorded by setOptionData.
            showMenu(menuController.backTargetAt(currentMenu), false);
        }
    }

    // rebuilds the level starts and grows the solved flags of the current difficulty by ten
    public final void prepareLevels() {
        // The block count is elementaryCount / 10 plus (selected + 1) / 10 for the current
        // difficulty. Example: 100 and 19 give 10 + 2 = 12 blocks, starting at 1, 11 and so on up
        // to 111.
        int[] newStarts = new int[canvas.elementaryCount / 10
                + (GameState.saveStore.selected[difficulty] + 1) / 10];
        for (int i = 0; i < newStarts.length; i++)
            newStarts[i] = i * 10 + 1;
        if (difficulty == 0) {
            // The solved flags of the current difficulty grow by ten zero bytes, and the old flags
            // are copied to the front.
            byte[] flags = new byte[canvas.elementaryFlags.length + 10];
            System.arraycopy(canvas.elementaryFlags, 0, flags, 0, canvas.elementaryFlags.length);
            canvas.elementaryFlags = flags;
        } else if (difficulty == 1) {
            byte[] flags = new byte[canvas.intermediateFlags.length + 10];
            System.arraycopy(canvas.intermediateFlags, 0, flags, 0, canvas.intermediateFlags.length);
            canvas.intermediateFlags = flags;
        } else if (difficulty == 2) {
            byte[] flags = new byte[canvas.expertFlags.length + 10];
            System.arraycopy(canvas.expertFlags, 0, flags, 0, canvas.expertFlags.length);
            canvas.expertFlags = flags;
        }
        levelStarts = null;
        levelStarts = newStarts;
    }

    // select key: acts on the highlighted option
    private void handleAction() {
        // gameStarted skips the select-target step at the end once a game has been started.
        boolean gameStarted = false;
        switch (currentMenu) {
        case 0: {
            // Option values -1 and -2 are ignored.
            if (menuController.menuItems[menuController.options[currentMenu].index].value != -1
                    && menuController.menuItems[menuController.options[currentMenu].index].value != -2) {
                // Any of the three upsell ids opens message screen 24.
                if (menuController.menuItems[menuController.options[currentMenu].index].value == 66
                        || menuController.menuItems[menuController.options[currentMenu].index].value == 68
                        || menuController.menuItems[menuController.options[currentMenu].index].value == 67) {
                    GameState.redraw = false;
                    canvas.stopEffects();
                    currentMenu = 24;
                    showMenu(currentMenu, false);
                }
                if (menuController.menuItems[menuController.options[currentMenu].index].value == 79) {
                    // Option 79 opens the stats screen after filling its arrays.
                    currentMenu = 10;
                    gamesPlayed = GameState.saveStore.gamesPlayed;
                    scores = GameState.saveStore.scores;
                    bestTimes = GameState.saveStore.times;
                    totalPoints = 0;
                    // Sums the scores into totalPoints. The average is computed only where games
                    // were played, to avoid dividing by zero. The first three arrays now point to
                    // the board's arrays, not copies.
                    for (int i = 0; i < 3; i++) {
                        // Example: totalTimes 600 over 4 games gives an average of 150. A
                        // difficulty with no games gets 0.
                        totalPoints += GameState.saveStore.scores[i];
                        if (gamesPlayed[i] != 0)
                            averageTimes[i] = GameState.saveStore.totalTimes[i] / gamesPlayed[i];
                        else
                            averageTimes[i] = 0;
                    }
                    showMenu(currentMenu, false);
                }
                // Option 9 starts the game. It sets state 1, dispatches event 2 and resets
                // loadStep.
                if (menuController.menuItems[menuController.options[currentMenu].index].value == 9) {
                    canvas.stopEffects();
                    gameStarted = true;
                    GameState.state = 1;
                    dispatchEvent(2, true);
                    GameState.loadStep = 0;
                }
            }
            break;
        }
        case 1:
            // Option 37 resets the list count, scroll position, retry flag and difficulty; the
            // select-target step then opens the difficulty list.
            if (menuController.menuItems[menuController.options[currentMenu].index].value == 37) {
                visibleRows = countWordsInList(menuSection);
                scrollOffset = 0;
                retryFlag = false;
                difficulty = 0;
            }
            break;
        case 2: {
            // The name string is stored on the canvas, and isPuzzleSolved receives it in the later
            // checks. The index drives prepareLevels and the block count.
            if (menuController.menuItems[menuController.options[currentMenu].index].value == 40) {
                canvas.difficulty = "Elementary";
                difficulty = 0;
            } else if (menuController.menuItems[menuController.options[currentMenu].index].value == 41) {
                canvas.difficulty = "Intermediate";
                difficulty = 1;
            } else if (menuController.menuItems[menuController.options[currentMenu].index].value == 42) {
                canvas.difficulty = "Expert";
                difficulty = 2;
            }
            // Normal path: save the difficulty and row in slot 2, rebuild levelStarts if the block
            // count changed, then open the block list at its top.
            if (!retryFlag) {
                savedDifficulties[menuSection] = difficulty;
                savedSelections[menuSection] = selectedRow;
                int levelCount = canvas.elementaryCount / 10
                        + (GameState.saveStore.selected[difficulty] + 1) / 10;
                if (levelCount != levelStarts.length) {
                    int[] newStarts = new int[levelCount];
                    for (int i = 0; i < newStarts.length; i++)
                        newStarts[i] = i * 10 + 1;
                    levelStarts = null;
                    levelStarts = newStarts;
                }
                menuSection = 3;
                currentMenu = 3;
                visibleRows = countWordsInList(menuSection);
                if (visibleRows > levelStarts.length)
                    visibleRows = levelStarts.length;
                levelNumberBase = 0;
                selectedRow = 0;
                break;
            }
            // Retry path: save the same values, then show download confirmation 22. The return
            // skips the select-target step.
            canvas.stopEffects();
            savedDifficulties[menuSection] = difficulty;
            savedSelections[menuSection] = selectedRow;
            menuSection = 22;
            currentMenu = 22;
            showMenu(currentMenu, false);
            return;
        }
        case 3: {
            // The old base and row go into slot 4 before levelNumberBase becomes the chosen
            // block's start. Example: scrollOffset 2 and selectedRow 1 pick levelStarts[3], which
            // is 31.
            menuSection = 4;
            currentMenu = 4;
            savedDifficulties[menuSection] = levelNumberBase;
            savedSelections[menuSection] = selectedRow;
            levelNumberBase = levelStarts[scrollOffset + selectedRow];
            visibleRows = countWordsInList(menuSection);
            // find first incomplete segment
            int i = 0;
            // Highlights the first unsolved level of the block, using the same rule as handleBack.
            while (i < 10 && canvas.isPuzzleSolved(levelNumberBase + i - 1, canvas.difficulty))
                i++;
            if (i < 5) {
                selectedRow = i;
                listOffset = 0;
            } else if (i == 10) {
                selectedRow = 4;
                listOffset = 5;
            } else {
                selectedRow = 4;
                listOffset = i - 4;
            }
            break;
        }
        case 4:
            // frameImage is set to null so the word list loads it again on its next paint.
            canvas.frameImage = null;
            // Zero-based level index. With a nonzero listOffset, selection is refused unless the
            // previous level is solved.
            canvas.puzzleIndex = levelNumberBase + selectedRow + listOffset - 1;
            if (listOffset != 0 && !canvas.isPuzzleSolved(canvas.puzzleIndex - 1, canvas.difficulty)) {
                return;
            }
            canvas.backImage = null;
            savedDifficulties[menuSection] = levelNumberBase;
            savedSelections[menuSection] = selectedRow;
            // Turns the block base into the one-based level number. Example: base 31, row 2 and
            // offset 1 give 34, whose solved check uses index 33.
            levelNumberBase = levelNumberBase + selectedRow + listOffset;
            canvas.stopEffects();
            // A solved level opens replay text 19 (string 71). An unsolved one opens resume text 5
            // (string 47) when no game is running, and otherwise starts play at once.
            if (canvas.isPuzzleSolved(levelNumberBase - 1, canvas.difficulty)) {
                currentMenu = 19;
                menuController.layout.setBounds(GameState.cellHeight, GameState.cellWidth, WordHuntCanvas.screenWidth - GameState.cellHeight, WordHuntCanvas.screenHeight - (GameState.cellWidth << 1));
                String levelMessage = WordHuntCanvas.strings.getString(71);
                int availableRows = (menuController.layout.height - (GameState.mainLineHeight << 1)) / GameState.wordLineHeight;
                canvas.textScroller.setText(levelMessage, availableRows);
                menuController.setOptionData(currentMenu, null, null, 72, -1, 0, -1, 4, 27, 1);
            } else {
                if (!GameState.running) {
                    currentMenu = 5;
                    menuController.layout.setBounds(GameState.cellHeight, GameState.cellWidth, WordHuntCanvas.screenWidth - GameState.cellHeight, WordHuntCanvas.screenHeight - (GameState.cellWidth << 1));
                    String resumeMessage = WordHuntCanvas.strings.getString(47);
                    int availableRows = (menuController.layout.height - (GameState.mainLineHeight << 1)) / GameState.wordLineHeight;
                    canvas.textScroller.setText(resumeMessage, availableRows);
                    menuController.setOptionData(currentMenu, null, null, 46, -1, 0, -1, 4, 27, 1);
                } else {
                    GameState.state = 1;
                    dispatchEvent(2, true);
                    GameState.loadStep = 0;
                }
            }
            break;
        case 5:
            // Confirming resume page 5 marks the game running and starts it.
            GameState.running = true;
            gameStarted = true;
            GameState.state = 1;
            dispatchEvent(2, true);
            GameState.loadStep = 0;
            break;
        case 6:
            if (menuController.menuItems[menuController.options[currentMenu].index].value != -1
                    && menuController.menuItems[menuController.options[currentMenu].index].value != -2) {
                switch (menuController.menuItems[menuController.options[currentMenu].index].value) {
                // Id 6 means sound is on, so choosing it turns sound off and shows id 7. Choosing
                // 7 turns sound on and plays effect 1.
                case 6:
                    GameState.soundOptionId = 7;
                    WordHuntCanvas.soundOn = false;
                    canvas.stopEffects();
                    break;
                case 7:
                    GameState.soundOptionId = 6;
                    WordHuntCanvas.soundOn = true;
                    canvas.stopEffects();
                    canvas.playEffect((byte) 1);
                    break;
                default:
                    break;
                }
            }
            break;
        case 9:
            // Confirming the quit screen exits.
            WordHuntCanvas.quit();
            break;
        case 11:
            if (menuController.menuItems[menuController.options[currentMenu].index].value == 59) {
                // Option 59 only sets retryFlag; the select-target step then opens the difficulty
                // list, which sends the player to screen 22.
                retryFlag = true;
            }
            break;
        case 14: {
            // Download success screen 14 grows the levels the same way prepareLevels does, then
            // opens the block list scrolled to its end.
            retryFlag = false;
            int[] newStarts = new int[canvas.elementaryCount / 10
                    + (GameState.saveStore.selected[difficulty] + 1) / 10];
            for (int i = 0; i < newStarts.length; i++)
                newStarts[i] = i * 10 + 1;
            if (difficulty == 0) {
                byte[] flags = new byte[canvas.elementaryFlags.length + 10];
                System.arraycopy(canvas.elementaryFlags, 0, flags, 0, canvas.elementaryFlags.length);
                canvas.elementaryFlags = flags;
            } else if (difficulty == 1) {
                byte[] flags = new byte[canvas.intermediateFlags.length + 10];
                System.arraycopy(canvas.intermediateFlags, 0, flags, 0, canvas.intermediateFlags.length);
                canvas.intermediateFlags = flags;
            } else if (difficulty == 2) {
                byte[] flags = new byte[canvas.expertFlags.length + 10];
                System.arraycopy(canvas.expertFlags, 0, flags, 0, canvas.expertFlags.length);
                canvas.expertFlags = flags;
            }
            levelStarts = null;
            levelStarts = newStarts;
            menuSection = 3;
            currentMenu = 3;
            visibleRows = countWordsInList(menuSection);
            if (visibleRows > levelStarts.length)
                visibleRows = levelStarts.length;
            // Example: 12 blocks and 5 rows give scrollOffset 7 and selectedRow 4, which
            // highlights block 11, the new one starting at 111.
            selectedRow = visibleRows - 1;
            scrollOffset = levelStarts.length - visibleRows;
            // The base comes from slot 3 of savedDifficulties.
            levelNumberBase = savedDifficulties[menuSection];
            break;
        }
        // Confirming screen 18 shows message 22 with the row reset. The return skips the
        // select-target step.
        case 18:
            selectedRow = 0;
            menuSection = 22;
            currentMenu = 22;
            showMenu(currentMenu, false);
            return;
        case 19:
            // Same as the unsolved branch of case 4, except that resume page 5 gets -1 in place of
            // 4.
            if (!GameState.running) {
                currentMenu = 5;
                menuController.layout.setBounds(GameState.cellHeight, GameState.cellWidth, WordHuntCanvas.screenWidth - GameState.cellHeight, WordHuntCanvas.screenHeight - (GameState.cellWidth << 1));
                String resumeMessage = WordHuntCanvas.strings.getString(47);
                int availableRows = (menuController.layout.height - (GameState.mainLineHeight << 1)) / GameState.wordLineHeight;
                canvas.textScroller.setText(resumeMessage, availableRows);
                menuController.setOptionData(currentMenu, null, null, 46, -1, 0, -1, -1, 27, 1);
            } else {
                GameState.state = 1;
                dispatchEvent(2, true);
                GameState.loadStep = 0;
            }
            break;
        case 20: {
            // Same toggle as screen 6, but it also sets redraw, so the next showMenu keeps the
            // row-spread values. Turning sound on clears isGameOver.
            if (menuController.menuItems[menuController.options[currentMenu].index].value == 6) {
                GameState.redraw = true;
                GameState.soundOptionId = 7;
                WordHuntCanvas.soundOn = false;
                canvas.stopEffects();
            }
            if (menuController.menuItems[menuController.options[currentMenu].index].value == 7) {
                GameState.redraw = true;
                GameState.soundOptionId = 6;
                WordHuntCanvas.soundOn = true;
                canvas.stopEffects();
                canvas.playEffect((byte) 1);
                GameState.isGameOver = false;
            }
            break;
        }
        case 21:
            // Confirming reset clears the current score and bonuses, the save store, and the score
            // slot of each difficulty, then returns to screen 20 with no game running.
            canvas.levelScore = 0;
            canvas.completionBonus = 0;
            canvas.timeBonus = 0;
            GameState.saveStore.resetAll();
            // Clears the score slot of every difficulty.
            for (short i = 0; i < GameState.difficultyCount; i++)
                canvas.scores[i] = 0;
            currentMenu = 20;
            showMenu(currentMenu, false);
            GameState.running = false;
            return;
        case 22:
            // Starts a fresh download on its own thread; paint polls the loader's result while
            // screen 13 is shown.
            downloader.reset();
            worker = new Thread(downloader);
            worker.start();
            break;
        case 24:
            // Opens the upsell link on a separate thread so the platform request doesn't block
            // this event, then asks the app to quit and returns to the main menu with playMenuTune
            // cleared.
            new Thread(new Runnable() {
                public final void run() {
                    try {
                        // Any exception from platformRequest is only printed.
                        canvas.midlet.platformRequest(WordHuntMIDlet.upsellUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            // quit is called before playMenuTune is cleared and the main menu rebuilt, so the next
            // build of menu 0 stops effects instead of playing the tune.
            WordHuntCanvas.quit();
            playMenuTune = false;
            currentMenu = 0;
            showMenu(currentMenu, false);
            break;
        default:
            break;
        }
        // Screens that reach this point show their option's target. The reset flag is true only
        // when the target differs from the current screen, so a self-target such as sound screen 6
        // keeps its highlighted option.
        if (!gameStarted) {
            if (menuController.hasSelectTarget(currentMenu)) {
                int next = menuController.selectTargetAt(currentMenu);
                showMenu(next, next != currentMenu);
            }
        }
    }
}
