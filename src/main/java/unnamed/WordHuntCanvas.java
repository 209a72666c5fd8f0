/*
 * Runs the word-hunt game's canvas. It loads resources over many repaints, then forwards key input
 * to a GameController and hands drawing to it or to its own screen painters. While loading is
 * true, each paintScreen call runs one runLoadStep stage and advances GameState.loadStep, building
 * gameState, gameFlow, menu, text heights, score board, effects and options in a fixed order until
 * step 24 activates controller state 0 and sets running. After that, update reads pressed and held
 * keys each frame and passes them to gameFlow. Glyph sets, screen size and centre live in static
 * fields shared with other classes. Per-difficulty byte arrays record which puzzles are marked
 * solved.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import main.WordHuntMIDlet;

public final class WordHuntCanvas extends GameCanvas {

    /**
     * Draws glyph text. Its measurements follow whichever glyph set was last passed to setGlyphs,
     * so callers set the glyphs before measuring or drawing.
     */
    public TextRenderer textRenderer;

    /**
     * Built at load step 4 and given its states at step 9, and null before then. This is why the
     * pause and resume calls in onStateChange are guarded by loading.
     */
    public GameController gameFlow;

    /**
     * Five-slot sound player, created lazily by initEffects.
     */
    private MidiPlayer effects;

    /**
     * Set only at load step 24. onStateChange opens the resume screen only once this is true.
     */
    private boolean started;

    /**
     * Set at load step 24. update ignores all input until then.
     */
    private boolean running;

    /**
     * Cleared at load step 24. paintScreen renders gameFlow only when running and not paused.
     */
    private boolean paused;

    public GameState gameState;

    /**
     * Load step 5 points mainTiles, altTiles, wordTiles and tilesCopy at one glyph array, so
     * choosing any of them gives the same glyphs.
     */
    public static Glyph[] mainTiles;
    public static Glyph[] altTiles;
    public static Glyph[] wordTiles;
    public static Glyph[] tilesCopy;
    public static Glyph[] letterTiles;
    /**
     * Loaded at step 5 and shared with letterTiles.
     */
    public static Glyph[] boardTiles;
    public static Glyph[] buttonTiles;
    /**
     * Loaded in the constructor only to read one glyph height and then released. loadAssets loads
     * it again.
     */
    public static Glyph[] fontTiles;
    public static Glyph[] letterFont;
    public static Glyph[] spriteTiles;
    public static Glyph[] backgroundTiles;
    public static Glyph[] iconTiles;
    public static Glyph[] menuTiles;

    public static ScoreBoard scoreBoard;

    public PackedSprite tileMap;

    public Animator animator;

    public static CompressedStringTable strings;

    public TextScroller textScroller;

    /**
     * True from construction until loadStep reaches 25. While true, paintScreen runs load steps
     * instead of rendering the game.
     */
    public boolean loading;

    /**
     * Derived from loadStep after each step and clamped at 100.
     */
    public int loadPercent;

    /**
     * While true, paintScreen shows only string 4 on white, and handlePressedKeys accepts nothing
     * but the select keys.
     */
    private boolean resumeMenuOpen;

    public GameOptions options;

    /**
     * Gates playEffect and logMenuState.
     */
    public static boolean soundOn;

    /**
     * Set by the constructor, so getInstance returns the most recently built canvas.
     */
    public static WordHuntCanvas instance;

    public int puzzleIndex = 0;

    public int elementaryTimeLimit = 120;

    public int intermediateTimeLimit = 200;

    public int expertTimeLimit = 240;

    public int elementaryDifficulty = 0;

    public int intermediateDifficulty = 1;

    public int expertDifficulty = 2;

    public int elapsedSeconds;

    public int completionBonus = 0;

    public int levelScore = 0;

    /**
     * Three entries copied from the save store at load step 24.
     */
    public int[] scores = new int[3];

    public int elementaryCompletionBonus = 100;

    /**
     * Recomputed on every load step and on state 0 from the canvas size, together with centerX and
     * centerY.
     */
    public static int screenWidth;

    public static int screenHeight;

    public int intermediateCompletionBonus = 300;

    public int expertCompletionBonus = 500;

    public int elementaryTimeBonusRate = 2;

    public int intermediateTimeBonusRate = 4;

    public int expertTimeBonusRate = 5;

    public int timeBonus = 0;

    public Image backImage;

    public Image frameImage;

    public static Image titleImage;

    public static int centerX;

    public static int centerY;

    public static int loadingSelection = 0;

    public int loadingOptionCount = 3;

    public static int paletteIndex = 0;

    public MenuScreen menu;

    /**
     * The puzzle lookup methods compare against the exact names Elementary, Intermediate and
     * Expert.
     */
    public String difficulty = "Elementary";

    public int cursorCol = 1;

    public int cursorRow = 1;

    public MIDlet midlet;

    /**
     * One byte per puzzle: 0 means not solved and any other value means solved. Sized in the
     * constructor from the puzzle count.
     */
    public byte[] elementaryFlags;

    public byte[] intermediateFlags;

    public byte[] expertFlags;

    public int elementaryCount = 0;

    public int intermediateCount = 0;

    public int expertCount = 0;

    /**
     * Copies of the flag array lengths, taken right after allocation.
     */
    public int elementaryLength;

    public int intermediateLength;

    public int expertLength;

    public int sessionCount;

    public boolean finished;

    public int startCol;

    public int endCol;

    public int startRow;

    public int endRow;

    public boolean[] foundWords;

    /**
     * Set at load step 9 when any of the checked app properties is missing or empty.
     */
    public static boolean invalidDownload = false;

    public static int activeLevel = 0;

    public int arrowBlinkFrame = 0;

    /**
     * Used only for the LOADING text drawn during loading.
     */
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

    public int animFrame;

    public int animTick = 0;

    public static WordHuntCanvas getInstance() {
        return instance;
    }

    /**
     * Sizes the flag arrays from the NO-OF-PUZZLES app property and measures the highlight height
     * before any load step runs.
     */
    public WordHuntCanvas(MIDlet midlet) {
        super(midlet);
        instance = this;
        this.midlet = midlet;
        paletteIndex = 0;
        loadingSelection = 0;
        String puzzleCount;
        // The NO-OF-PUZZLES property must be present, because equals is called on its value.
        // Values 1, 2 and 3 give 10, 20 and 30 puzzles per difficulty. Any other value leaves the
        // counts at 0 and the flag arrays empty.
        if ((puzzleCount = midlet.getAppProperty("NO-OF-PUZZLES")).equals("1")) {
            elementaryCount = 10;
            intermediateCount = 10;
            expertCount = 10;
        }
        if (puzzleCount.equals("2")) {
            elementaryCount = 20;
            intermediateCount = 20;
            expertCount = 20;
        }
        if (puzzleCount.equals("3")) {
            elementaryCount = 30;
            intermediateCount = 30;
            expertCount = 30;
        }
        elementaryFlags = new byte[elementaryCount];
        intermediateFlags = new byte[intermediateCount];
        expertFlags = new byte[expertCount];
        elementaryLength = elementaryFlags.length;
        intermediateLength = intermediateFlags.length;
        expertLength = expertFlags.length;
        loading = true;
        // Restarting at step 0 makes paintScreen run every load step from the beginning.
        GameState.loadStep = 0;
        if (fontTiles == null) {
            fontTiles = ResourceLoader.loadGlyphs(18432);
        }
        // The height comes from font glyph 1. The whole font set is released again right after
        // measuring.
        GameState.highlightHeight = fontTiles[1].height;
        // The height is rounded up to an even number so that halving it is exact. For example, a
        // height of 13 becomes 14, which gives highlightHalfHeight = 7.
        if ((GameState.highlightHeight % 2) != 0) {
            GameState.highlightHeight++;
        }
        fontTiles = null;
        GameState.highlightHalfHeight = GameState.highlightHeight >> 1;
    }

    /**
     * Reuses icon, font and letterFont glyphs that are already loaded, but loads the title image
     * again on every call.
     */
    private void loadAssets() {
        loadIconTiles();
        loadFontTiles();
        titleImage = ResourceLoader.loadImage(34816);
        if (letterFont == null) {
            letterFont = ResourceLoader.loadGlyphs(8192);
        }
    }

    /**
     * Clears every reference that loadAssets sets, so the next loadAssets call reads them all from
     * resources again.
     */
    private void unloadAssets() {
        iconTiles = null;
        fontTiles = null;
        titleImage = null;
        letterFont = null;
        freeIconTiles();
    }

    private static void loadFontTiles() {
        if (fontTiles == null) {
            fontTiles = ResourceLoader.loadGlyphs(18432);
        }
    }

    public static void loadIconTiles() {
        if (iconTiles == null) {
            iconTiles = ResourceLoader.loadGlyphs(14336);
        }
    }

    private static void freeIconTiles() {
        iconTiles = null;
    }

    /**
     * Button glyphs and the packed tile map load as a pair, both guarded by buttonTiles, and the
     * map is bound to the animator at sequence 0. Menu glyphs load once, while backgroundTiles,
     * letterFont and spriteTiles are loaded again on every call.
     */
    public final void loadGameTiles() {
        if (animator == null) {
            animator = new Animator();
        }
        if (buttonTiles == null) {
            buttonTiles = ResourceLoader.loadGlyphs(2049);
            tileMap = ResourceLoader.loadPackedSprite(2048);
            tileMap.glyphs = buttonTiles;
            animator.sprite = tileMap;
            animator.setSequence(0);
        }
        if (menuTiles == null) {
            menuTiles = ResourceLoader.loadGlyphs(40960);
        }
        backgroundTiles = ResourceLoader.loadGlyphs(35840);
        letterFont = ResourceLoader.loadGlyphs(8192);
        spriteTiles = ResourceLoader.loadGlyphs(20480);
    }

    /**
     * Clearing buttonTiles makes the next loadGameTiles call reload the tile map and bind it to
     * the animator again. letterFont and the animator are kept.
     */
    public final void freeGameTiles() {
        backgroundTiles = null;
        spriteTiles = null;
        buttonTiles = null;
        tileMap = null;
        menuTiles = null;
    }

    /**
     * Handles states 0, 1, 2 and 5 and then passes every state on to the superclass. State 0
     * caches size and centre. State 1 stops sound, pauses gameFlow and may open the resume screen.
     * State 2 resets input and resumes unless that screen is open. State 5 enables sound again and
     * logs the menu.
     */
    public final void onStateChange(int state) {
        if (state == 0) {
            screenWidth = super.canvasWidth;
            screenHeight = super.canvasHeight;
            // Each centre is half the size by right shift. For example, a 176 by 208 canvas gives
            // a centre of (88, 104).
            centerX = screenWidth >> 1;
            centerY = screenHeight >> 1;
        } else if (state == 1) {
            if (effects != null) {
                effects.stopPlayback();
                effects.setEnabled(false);
            }
            // Nothing is paused while loading or while state is 1, because gameFlow may not
            // exist yet during loading.
            if (!loading && GameState.state != 1) {
                gameFlow.pause();
            }
            // The resume screen opens only after startup has finished, and not when the controller
            // reports state 2.
            if (started && loading == false && GameState.state != 1) {
                resumeMenuOpen = true;
                if (gameFlow.getState() == 2) {
                    resumeMenuOpen = false;
                }
            }
            if ("NOKIA".equals("NOKIA") && loading) {
                ;
            }
        } else if (state == 2) {
            super.resetInput();
            // An open resume menu blocks automatic resume. Only the select keys in handlePressedKeys
            // close it.
            if (!resumeMenuOpen && loading == false && GameState.state != 1) {
                gameFlow.resume();
            }
        } else if (state == 5) {
            if (effects != null) {
                effects.setEnabled(true);
            }
            logMenuState();
        }
        super.onStateChange(state);
    }

    public final void update() {
        // Pressed keys are handled before held keys within one frame.
        if (running) {
            // When state is 1, input is skipped and the frame is only ended.
            if (GameState.state == 1) {
                super.endFrame();
            } else {
                super.beginFrame();
                handlePressedKeys();
                handleHeldKeys();
            }
        }
    }

    public static void quit() {
        // Ends the app through the MIDlet singleton, passing false.
        WordHuntMIDlet.getInstance().destroyApp(false);
    }

    /**
     * Performs one loading step per call, chosen by the current loadStep, which paintScreen
     * advances after each call. Later steps depend on objects built in earlier ones: step 7 needs
     * gameState from step 4, and step 9 needs options from step 8 and menu from step 4.
     */
    private void runLoadStep() {
        // The screen size is refreshed on every step, so steps 0 to 3 and 10 to 23 do nothing
        // else.
        screenWidth = super.canvasWidth;
        screenHeight = super.canvasHeight;
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
        if (GameState.loadStep == 4) {
            // Both flags are cleared before the controller and menu are built, so any earlier
            // resume state is dropped.
            started = false;
            resumeMenuOpen = false;
            gameState = new GameState();
            gameFlow = new GameController();
            gameFlow.init(3, gameState);
            menu = new MenuScreen();
        }
        if (GameState.loadStep == 5) {
            mainTiles = ResourceLoader.loadGlyphs(17408);
            tilesCopy = mainTiles;
            altTiles = tilesCopy;
            wordTiles = tilesCopy;
            boardTiles = ResourceLoader.loadGlyphs(25600);
            letterTiles = boardTiles;
        }
        if (GameState.loadStep == 6) {
            // Each setGlyphs call must come before its getHeight call, because the height read is
            // that of the current glyph set. The three heights are then cached as wordLineHeight, boardLineHeight
            // and mainLineHeight.
            textRenderer = new TextRenderer();
            textRenderer.setGlyphs(wordTiles);
            GameState.wordLineHeight = (byte) textRenderer.getHeight();
            textRenderer.setGlyphs(boardTiles);
            GameState.boardLineHeight = (byte) textRenderer.getHeight();
            textRenderer.setGlyphs(mainTiles);
            GameState.mainLineHeight = (byte) textRenderer.getHeight();
        }
        if (GameState.loadStep == 7) {
            scoreBoard = new ScoreBoard(this);
            gameState.init();
            textScroller = new TextScroller(this);
        }
        if (GameState.loadStep == 8) {
            initEffects();
            // Options start with sound and hints on and a frame delay of 70.
            options = new GameOptions();
            options.soundEnabled = true;
            options.hintEnabled = true;
            options.frameDelay = 70L;
        }
        if (GameState.loadStep >= 9 && GameState.loadStep < 23 && GameState.loadStep == 9) {
            // Controller states 0, 1 and 2 receive the start screen, the menu built at step 4 and
            // the puzzles screen. Only the start screen receives the options.
            gameFlow.registerState(0, new StartScreen(), options);
            gameFlow.registerState(1, menu, null);
            gameFlow.registerState(2, new Puzzles(), null);
            GameState.saveStore = SaveStore.getInstance();
            GameState.saveStore.loadExtra();
            // Unloading first forces loadAssets to read every asset again instead of reusing
            // loaded sets.
            unloadAssets();
            loadAssets();
            String downloadUrl = midlet.getAppProperty("DownloadURL");
            String validateUrl = midlet.getAppProperty("ValidateURL");
            String itemId = midlet.getAppProperty("Item_ID");
            String manufacturerName = midlet.getAppProperty("Manufacturer_Name");
            String priceId = midlet.getAppProperty("Price_ID");
            String id = midlet.getAppProperty("id");
            String opid = midlet.getAppProperty("opid");
            String server = midlet.getAppProperty("server");
            String callingLineId = midlet.getAppProperty("x-up-calling-line-id");
            String subNo = midlet.getAppProperty("x-up-subno");
            // Each of the ten properties must be non-null and non-empty. A single failure sets
            // invalidDownload, and loading continues either way.
            if (downloadUrl == null || downloadUrl.equals("") || validateUrl == null || validateUrl.equals("") || itemId == null || itemId.equals("") || manufacturerName == null || manufacturerName.equals("") || priceId == null || priceId.equals("") || id == null || id.equals("") || opid == null || opid.equals("") || server == null || server.equals("") || callingLineId == null || callingLineId.equals("") || subNo == null || subNo.equals("")) {
                WordHuntCanvas.invalidDownload = true;
            }
        }
        if (GameState.loadStep == 24) {
            int index = 0;
            // scores holds 3 entries, so difficultyCount must not exceed 3 here.
            while (index < GameState.difficultyCount) {
                scores[index] = GameState.saveStore.scores[index];
                index++;
            }
            // Activating controller state 0 and setting running are the last load actions. The
            // next repaint raises loadStep to 25 and ends loading.
            gameFlow.activate(0, true);
            paused = false;
            running = true;
            started = true;
        }
    }

    public final void paintScreen(Graphics g) {
        // Clips to the whole canvas. It then draws one of three things: the resume screen, the
        // controller's frame, or a loading step with its progress text.
        g.setClip(0, 0, getWidth(), getHeight());
        if (!loading) {
            if (resumeMenuOpen) {
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // mainTiles is chosen before drawing because the active glyph set is shared state
                // left by earlier painters.
                textRenderer.setGlyphs(mainTiles);
                // Because of operator precedence, the y value is (screenHeight - mainLineHeight) >> 1, which
                // centres text of height mainLineHeight vertically.
                textRenderer.drawText(g, strings.getString(4), screenWidth >> 1, screenHeight - GameState.mainLineHeight >> 1, Graphics.HCENTER | Graphics.TOP);
            } else if (running && !paused) {
                gameFlow.render(g);
            }
        } else {
            // While loading, each repaint runs one step and advances the page until it reaches 25.
            // Progress is loadStep * 100 / 25, so page 10 gives 40%.
            runLoadStep();
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // The cap bounds loadStep at 100, although loading already ends at 25.
            if (GameState.loadStep < 100) {
                GameState.loadStep++;
            }
            // Computed after the increment, so the last step gives 25 * 100 / 25 = 100.
            loadPercent = GameState.loadStep * 100 / 25;
            if (loadPercent >= 100) {
                loadPercent = 100;
            }
            g.setColor(0);
            g.setFont(font);
            int w = getWidth();
            int h = getHeight();
            // The width is measured from the longest text, so every variant starts at the same x
            // and the dots grow to the right.
            int strWidth = font.stringWidth("LOADING...");
            int strHeight = font.getHeight();
            // loadStep % 10 is 0 to 9. Values 0–1 draw no dot, 2–4 one dot, 5–7 two and 8–9 three.
            // For example, step 13 gives 3, which draws one dot.
            int dots = GameState.loadStep % 10;
            if (dots >= 0 && dots < 2) {
                g.drawString("LOADING", (w - strWidth) >> 1, (h - strHeight) >> 1, Graphics.LEFT | Graphics.TOP);
            } else if (dots >= 2 && dots < 5) {
                g.drawString("LOADING.", (w - strWidth) >> 1, (h - strHeight) >> 1, Graphics.LEFT | Graphics.TOP);
            } else if (dots >= 5 && dots < 8) {
                g.drawString("LOADING..", (w - strWidth) >> 1, (h - strHeight) >> 1, Graphics.LEFT | Graphics.TOP);
            } else if (dots >= 8 && dots <= 10) {
                g.drawString("LOADING...", (w - strWidth) >> 1, (h - strHeight) >> 1, Graphics.LEFT | Graphics.TOP);
            }
            if (GameState.loadStep >= 25) {
                loading = false;
            }
        }
    }

    public final void paintWaiting(Graphics g) {
        // Draws string 63 in capitals with zero to four trailing dots. Frames come in pairs, so
        // frames 4 and 5 both show two dots.
        drawBorder(g);
        textRenderer.setGlyphs(mainTiles);
        int strWidth = textRenderer.stringWidth(strings.getString(63).toUpperCase().toString());
        GameState.animationTimer.tick();
        // Elapsed time accumulates until it exceeds stepDelay. From then on the frame advances
        // on every paint until it wraps at 10, and only the wrap resets the timer.
        animTick += GameState.animationTimer.deltaTime;
        if (animTick > GameState.stepDelay) {
            animFrame++;
            if (animFrame >= 10) {
                animFrame = 0;
                animTick = 0;
            }
        }
        // The text sits half of boardLineHeight above centerY. Its x centres the text without
        // dots, so added dots extend to the right.
        int base = centerY - (GameState.boardLineHeight >> 1);
        switch (animFrame) {
            case 0:
            case 1:
                textRenderer.drawText(g, strings.getString(63).toUpperCase(), centerX - (strWidth >> 1), base, Graphics.LEFT | Graphics.TOP);
                break;
            case 2:
            case 3:
                textRenderer.drawText(g, new StringBuffer(String.valueOf(strings.getString(63).toUpperCase())).append(" .").toString(), centerX - (strWidth >> 1), base, Graphics.LEFT | Graphics.TOP);
                break;
            case 4:
            case 5:
                textRenderer.drawText(g, new StringBuffer(String.valueOf(strings.getString(63).toUpperCase())).append(" . .").toString(), centerX - (strWidth >> 1), base, Graphics.LEFT | Graphics.TOP);
                break;
            case 6:
            case 7:
                textRenderer.drawText(g, new StringBuffer(String.valueOf(strings.getString(63).toUpperCase())).append(" . . .").toString(), centerX - (strWidth >> 1), base, Graphics.LEFT | Graphics.TOP);
                break;
            case 8:
            case 9:
                textRenderer.drawText(g, new StringBuffer(String.valueOf(strings.getString(63).toUpperCase())).append(" . . . .").toString(), centerX - (strWidth >> 1), base, Graphics.LEFT | Graphics.TOP);
                break;
        }
    }

    public final void paintTitle(Graphics g) {
        // Draws string 62 in capitals centred on the screen over the border, then soft keys -1 and
        // 33.
        drawBorder(g);
        textRenderer.setGlyphs(mainTiles);
        int strWidth = textRenderer.stringWidth(strings.getString(62).toUpperCase().toString());
        textRenderer.drawText(g, strings.getString(62).toUpperCase(), centerX - (strWidth >> 1), centerY - (GameState.boardLineHeight >> 1), Graphics.LEFT | Graphics.TOP);
        gameState.paintSoftKeys(-1, 33, g);
    }

    public final void paintHelp(Graphics g) {
        // Draws the score board at SelectionMenu.footerOffset with the main glyphs, then soft keys
        // -1 and 33.
        drawBorder(g);
        textRenderer.setGlyphs(mainTiles);
        scoreBoard.draw(g, 0, SelectionMenu.footerOffset, Graphics.HCENTER | Graphics.TOP);
        gameState.paintSoftKeys(-1, 33, g);
    }

    public final void paintCredits(Graphics g) {
        // Same as paintHelp except that it uses altTiles, the same array as mainTiles after step
        // 5, and soft keys 2 and 3.
        drawBorder(g);
        textRenderer.setGlyphs(altTiles);
        scoreBoard.draw(g, 0, SelectionMenu.footerOffset, Graphics.HCENTER | Graphics.TOP);
        gameState.paintSoftKeys(2, 3, g);
    }

    public final void paintScore(Graphics g) {
        // Draws string 64 in capitals centred like paintTitle, then soft keys 27 and -1.
        drawBorder(g);
        textRenderer.setGlyphs(mainTiles);
        int strWidth = textRenderer.stringWidth(strings.getString(64).toUpperCase().toString());
        textRenderer.drawText(g, strings.getString(64).toUpperCase(), centerX - (strWidth >> 1), centerY - (GameState.boardLineHeight >> 1), Graphics.LEFT | Graphics.TOP);
        gameState.paintSoftKeys(27, -1, g);
    }

    public static void drawFrame(Graphics g, int w, int h, int[] palette) {
        // Draws five nested filled rectangles centred on the screen, so palette needs at least
        // five colours. The outer box is 6 pixels larger than w and h, and the layers inset by 2,
        // 2, 1 and 1 pixels. For w = 100 the widths are 106, 102, 98, 96 and 94.
        int outerW = w + 6;
        int outerH = h + 6;
        int x = screenWidth - outerW >> 1;
        int y = screenHeight - outerH >> 1;
        g.setColor(palette[0]);
        g.fillRect(x, y, outerW, outerH);
        g.setColor(palette[1]);
        g.fillRect(x + 2, y + 2, outerW - 4, outerH - 4);
        g.setColor(palette[2]);
        g.fillRect(x + 4, y + 4, outerW - 8, outerH - 8);
        g.setColor(palette[3]);
        g.fillRect(x + 5, y + 5, outerW - 10, outerH - 10);
        g.setColor(palette[4]);
        g.fillRect(x + 6, y + 6, outerW - 12, outerH - 12);
    }

    public static void drawBorder(Graphics g) {
        // Centres icon 0 vertically, clamped to 0 so that a tall icon is not drawn above the
        // screen. It is drawn twice, one width left and one width right of centre, the second copy
        // mirrored.
        int y = centerY - (iconTiles[0].height >> 1);
        if (y < 0) {
            y = 0;
        }
        iconTiles[0].draw(g, centerX - iconTiles[0].width, y, Sprite.TRANS_NONE);
        iconTiles[0].draw(g, centerX + iconTiles[0].width, y, Sprite.TRANS_MIRROR);
    }

    public final void drawLabel(Graphics g, int strId) {
        // Centres string strId in capitals. Screens taller than 140 pixels place it at
        // GameState.padding, shorter ones at GameState.shadowOffset.
        textRenderer.setGlyphs(mainTiles);
        String text = strings.getString(strId).toUpperCase();
        int strWidth = textRenderer.stringWidth(text.toString());
        int x = centerX - (strWidth >> 1);
        int y;
        if (screenHeight > 140) {
            y = GameState.padding;
        } else {
            y = GameState.shadowOffset;
        }
        textRenderer.drawText(g, strings.getString(strId).toUpperCase(), x, y, Graphics.LEFT | Graphics.TOP);
        textRenderer.setGlyphs(mainTiles);
    }

    public static void drawBorderAlt(Graphics g) {
        // Draws the same two icon copies as drawBorder, with the same clamp at 0.
        int y = centerY - (iconTiles[0].height >> 1);
        if (y < 0) {
            y = 0;
        }
        iconTiles[0].draw(g, centerX - iconTiles[0].width, y, Sprite.TRANS_NONE);
        iconTiles[0].draw(g, centerX + iconTiles[0].width, y, Sprite.TRANS_MIRROR);
    }

    // Forwards newly pressed keys to the game controller
    private void handlePressedKeys() {
        // Nothing is forwarded during loading, when gameFlow may not exist yet, or while the
        // resume screen is open.
        if (!loading && !resumeMenuOpen) {
            int code;
            // When motoKeysEnabled is set, codes 27 and 29 are swapped before forwarding, so each
            // key reaches the controller as the other.
            if (super.isPressed(27)) {
                code = 27;
                if (GameState.motoKeysEnabled) {
                    code = 29;
                }
                gameFlow.pressKey(code);
            }
            if (super.isPressed(29)) {
                code = 29;
                if (GameState.motoKeysEnabled) {
                    code = 27;
                }
                gameFlow.pressKey(code);
            }
            if (super.isPressed(UP)) {
                gameFlow.pressKey(UP);
            }
            if (super.isPressed(DOWN)) {
                gameFlow.pressKey(DOWN);
            }
            if (super.isPressed(LEFT)) {
                gameFlow.pressKey(LEFT);
            }
            if (super.isPressed(RIGHT)) {
                gameFlow.pressKey(RIGHT);
            }
            if (super.isPressed(16)) {
                gameFlow.pressKey(16);
            }
            if (super.isPressed(17)) {
                gameFlow.pressKey(17);
            }
            if (super.isPressed(18)) {
                gameFlow.pressKey(18);
            }
            if (super.isPressed(19)) {
                gameFlow.pressKey(19);
            }
            if (super.isPressed(20)) {
                gameFlow.pressKey(20);
            }
            // Key 21 and FIRE are both forwarded as 21.
            if (super.isPressed(21) || super.isPressed(FIRE)) {
                gameFlow.pressKey(21);
            }
            if (super.isPressed(22)) {
                gameFlow.pressKey(22);
            }
            if (super.isPressed(23)) {
                gameFlow.pressKey(23);
            }
            if (super.isPressed(24)) {
                gameFlow.pressKey(24);
            }
            if (super.isPressed(25)) {
                gameFlow.pressKey(25);
            }
            if (super.isPressed(3)) {
                gameFlow.pressKey(3);
            }
            if (super.isPressed(10)) {
                gameFlow.pressKey(10);
            }
            if (super.isPressed(4)) {
                gameFlow.pressKey(4);
            }
            // Key 26 is forwarded and then consumeKey(3) is called. Key 3 was already checked
            // earlier in this pass.
            if (super.isPressed(26)) {
                gameFlow.pressKey(26);
                super.consumeKey(3);
            }
        }
        // While the resume menu is open, all other keys are ignored. Either select key closes the
        // menu and resumes the game.
        if (resumeMenuOpen) {
            if (super.isPressed(21) || super.isPressed(FIRE)) {
                resumeMenuOpen = false;
                gameFlow.resume();
                logMenuState();
            }
        }
    }

    // Forwards held keys to the game controller
    private void handleHeldKeys() {
        // Unlike handlePressedKeys, this has no loading or resume-screen guard, and it forwards no
        // hold for keys 3, 10, 4 or 26. The 27/29 swap and the merging of 21 with FIRE match the
        // pressed path.
        int code;
        if (super.isHeld(27)) {
            code = 27;
            if (GameState.motoKeysEnabled) {
                code = 29;
            }
            gameFlow.holdKey(code);
        }
        if (super.isHeld(29)) {
            code = 29;
            if (GameState.motoKeysEnabled) {
                code = 27;
            }
            gameFlow.holdKey(code);
        }
        if (super.isHeld(UP)) {
            gameFlow.holdKey(UP);
        }
        if (super.isHeld(DOWN)) {
            gameFlow.holdKey(DOWN);
        }
        if (super.isHeld(LEFT)) {
            gameFlow.holdKey(LEFT);
        }
        if (super.isHeld(RIGHT)) {
            gameFlow.holdKey(RIGHT);
        }
        if (super.isHeld(16)) {
            gameFlow.holdKey(16);
        }
        if (super.isHeld(17)) {
            gameFlow.holdKey(17);
        }
        if (super.isHeld(18)) {
            gameFlow.holdKey(18);
        }
        if (super.isHeld(19)) {
            gameFlow.holdKey(19);
        }
        if (super.isHeld(20)) {
            gameFlow.holdKey(20);
        }
        if (super.isHeld(21) || super.isHeld(FIRE)) {
            gameFlow.holdKey(21);
        }
        if (super.isHeld(22)) {
            gameFlow.holdKey(22);
        }
        if (super.isHeld(23)) {
            gameFlow.holdKey(23);
        }
        if (super.isHeld(24)) {
            gameFlow.holdKey(24);
        }
        if (super.isHeld(25)) {
            gameFlow.holdKey(25);
        }
    }

    public final boolean isPuzzleSolved(int index, String difficulty) {
        // Returns true when the flag at index for the named difficulty is non-zero. An unknown
        // name gives false, and index must lie within that difficulty's array.
        if (difficulty.equals("Elementary")) {
            if (elementaryFlags[index] == 0) {
                return false;
            } else {
                return true;
            }
        }
        if (difficulty.equals("Intermediate")) {
            if (intermediateFlags[index] == 0) {
                return false;
            } else {
                return true;
            }
        }
        if (difficulty.equals("Expert")) {
            if (expertFlags[index] == 0) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    public final boolean markPuzzleSolved(int index, String difficulty) {
        // Sets the flag to 1 only if it is still 0, so marking the same puzzle twice changes
        // nothing. An unknown name also changes nothing.
        if (difficulty.equals("Elementary")) {
            if (elementaryFlags[index] == 0) {
                elementaryFlags[index] = 1;
                return false;
            }
        } else if (difficulty.equals("Intermediate")) {
            if (intermediateFlags[index] == 0) {
                intermediateFlags[index] = 1;
                return false;
            }
        } else if (difficulty.equals("Expert")) {
            if (expertFlags[index] == 0) {
                expertFlags[index] = 1;
                return false;
            }
        }
        return false;
    }

    public final int getPuzzleCount(String difficulty) {
        // Adds the save store's selected entry for that difficulty, plus one, to the base count.
        // For example, 10 puzzles with selected[0] = 2 gives 13. Unknown names give 0.
        int count = 0;
        if (difficulty.equals("Elementary")) {
            count = elementaryCount + GameState.saveStore.selected[0] + 1;
        } else if (difficulty.equals("Intermediate")) {
            count = intermediateCount + GameState.saveStore.selected[1] + 1;
        } else if (difficulty.equals("Expert")) {
            count = expertCount + GameState.saveStore.selected[2] + 1;
        }
        return count;
    }

    // Checks whether every puzzle of the given difficulty is marked
    public final boolean isLevelComplete(String difficulty) {
        // The difficulty must be one of the three names, since any other leaves flags null. A difficulty
        // with no puzzles counts as complete because the loop never runs.
        byte[] flags = null;
        if (difficulty.equals("Elementary")) {
            flags = elementaryFlags;
        } else if (difficulty.equals("Intermediate")) {
            flags = intermediateFlags;
        } else if (difficulty.equals("Expert")) {
            flags = expertFlags;
        }
        for (int index = 0; index < flags.length; index++) {
            if (flags[index] == 0) {
                return false;
            }
        }
        return true;
    }

    private void initEffects() {
        // Creates the five-slot player once and loads each of slots 0 to 4 only when that slot has
        // no data, so repeated calls load nothing twice. The resource cache is cleared after the
        // loads.
        if (effects == null) {
            effects = new MidiPlayer(this, 5);
        }
        if (effects.hasData(0) == false) {
            effects.load(0, 7168, 1, 1);
        }
        if (effects.hasData(1) == false) {
            effects.load(1, 6144, 1, 1);
        }
        if (effects.hasData(2) == false) {
            effects.load(2, 41984, 1, 1);
        }
        if (effects.hasData(3) == false) {
            effects.load(3, 44032, 1, 1);
        }
        if (effects.hasData(4) == false) {
            effects.load(4, 43008, 1, 1);
        }
        ResourceLoader.clearCache();
    }

    public final void playEffect(byte id) {
        // Sound plays only when soundOn is set. It is skipped while slot 0 is still playing.
        if (WordHuntCanvas.soundOn) {
            if (effects == null) {
                // The player is built here if an effect is requested before load step 8 has run
                // initEffects.
                initEffects();
            }
            if (effects.isPlaying(0) == false) {
                effects.setEnabled(true);
                effects.play(id);
            }
        }
    }

    public final void stopEffects() {
        // Stops playback and disables the player, as state 1 of onStateChange does. Before the
        // player exists it does nothing.
        if (effects != null) {
            effects.stopPlayback();
            effects.setEnabled(false);
        }
    }

    // Prints the current menu while the menu state is active
    private void logMenuState() {
        // Called on state 5 and when the resume screen is dismissed. It prints only when sound is
        // on, no resume screen is open and the controller is in state 1.
        if (WordHuntCanvas.soundOn && !resumeMenuOpen && gameFlow.getState() == 1) {
            System.out.println(new StringBuffer("CMenu.current_menu =").append(MenuScreen.currentMenu).toString());
        }
    }
}
