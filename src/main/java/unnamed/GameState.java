/*
 * Holds the game's shared settings, layout sizes and flags, mostly as static fields that other
 * classes read and write directly. init must run first: it reads the "motokeys" application
 * property, creates the two frame timers and loads the string table into WordHuntCanvas.strings.
 * paintSoftKeys reads that table and WordHuntCanvas's fonts and images to draw the bottom bar: a
 * tiled background image, then an optional label and corner piece on each side. Because running
 * and redraw and the other flags are static, every GameState instance shares them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import main.WordHuntMIDlet;

public final class GameState
{
	/**
	 * Read once when the object is built, so this field keeps whatever WordHuntCanvas.instance
	 * held at that moment.
	 */
	public WordHuntCanvas canvas = WordHuntCanvas.instance;
	public static SaveStore saveStore;
    
	public static boolean running;
	public static boolean redraw;
    
	public static int startLevel = 1;
	public static int soundOptionId;
	public static int difficultyCount = 3;
	public static int menuSelection;
	public static int rowSpreadStart = 0;
    
	public static int timerSeconds = 10;
	public static int blinkPeriod = 10;
    
	public static byte mainLineHeight;
	public static byte boardLineHeight;
    
	public static boolean cheatActive;
	public static boolean isGameOver;
	public static boolean motoKeysEnabled;
    
	public static int highlightIndex = 0;
	public static int highlightHeight;
	public static int highlightHalfHeight;
    
	public static FrameTimer frameTimer;
	public static FrameTimer animationTimer;
	public static int timeBarOffsetY = 0;
	public static int cursor = 0;
	public static boolean ready = false;
    
	public static byte wordLineHeight;
	public static byte state;
    
	public static int timeBarInsetX = 8;
	public static int maxHints = 5;
	public static int boardOffsetY = 3;
	public static int difficulty = 1;
	public static int minWordLength = 6;
	public static int scrollY = 0;
	public static int centerX = 18;
	public static int cellHeight = 16;
	public static int cellWidth = 16;
	public static int marginX = 8;
	public static int messageFrames = 8;
	public static int levelEndFrames = 10;
	public static int padding = 6;
	public static int shadowOffset = 4;
	public static int stepDelay = 10;
	public static int fontHeight = 12;
	public static int bottomBarHeight = 1;
	public static int loadStep;
	public static int rowSpread;
	public static int listTop;
	public static int maxLayoutTop = 8;
	public static int cellY;
    
	public GameState()
	{
	}
    
	public final void init()
	{
		motoKeysEnabled = false;
		// Only the exact value "1" turns the swap on; a missing property, an empty one or any
		// other value leaves it off.
		if (WordHuntMIDlet.instance.getAppProperty("motokeys") != null && !WordHuntMIDlet.instance.getAppProperty("motokeys").equals("") && WordHuntMIDlet.instance.getAppProperty("motokeys").equals("1"))
		{
			motoKeysEnabled = true;
		}

		frameTimer = new FrameTimer();
		animationTimer = new FrameTimer();

        // Fills the shared string table that paintSoftKeys and TextScroller look up by id.
        WordHuntCanvas.strings = ResourceLoader.loadStrings(5120);
	}    

	/**
	 * Draws the soft-key bar. leftLabelId labels the left key and rightLabelId the right; -1 leaves
	 * that side empty.
	 */
	public final void paintSoftKeys(int leftLabelId, int rightLabelId, Graphics graphics)
    {
		int temp;
        graphics.setClip(0, 0, WordHuntCanvas.screenWidth, WordHuntCanvas.screenHeight);

        // Motorola key layout swaps the left and right labels
        if (motoKeysEnabled)
        {
            temp = leftLabelId;
            leftLabelId = rightLabelId;
            rightLabelId = temp;
        }

        // Half the height of 'S', rounded down to an even number: a height of 13 gives 6, and a
        // height of 14 gives 7, which becomes 6.
        int halfTextHeight = canvas.textRenderer.charHeight('S') >> 1;
        if (halfTextHeight % 2 != 0)
        {
            --halfTextHeight;
        }

        // Works out to screenHeight - halfTextHeight + letterFont[0].height / 2; with screenHeight
        // 208, halfTextHeight 6 and a font height of 20 this gives 212.
        int y = WordHuntCanvas.screenHeight - (halfTextHeight - (WordHuntCanvas.letterFont[0].height >> 1));
        // Switches glyphs before the labels are measured, so stringWidth and drawText use the same
        // set.
        canvas.textRenderer.setGlyphs(WordHuntCanvas.boardTiles);

        int x;
        // Tile the bar background across the full screen width
        if (WordHuntCanvas.titleImage != null)
        {
            int tileCount;
            // Rounds the tile count up: a screen 176 wide with 40-wide tiles gives 4, and because
            // 160 < 176 it becomes 5. The loop runs from 0 to tileCount inclusive, so it draws 6
            // tiles.
            if ((tileCount = WordHuntCanvas.screenWidth / WordHuntCanvas.titleImage.getWidth()) * WordHuntCanvas.titleImage.getWidth() < WordHuntCanvas.screenWidth)
            {
                ++tileCount;
            }

            for (x = 0; x <= tileCount; ++x)
            {
                GameCanvas.drawImage(graphics, WordHuntCanvas.titleImage, x * WordHuntCanvas.titleImage.getWidth(), WordHuntCanvas.screenHeight - WordHuntCanvas.titleImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }

        // If a label's string lookup returns null, that side stays blank, corner piece included.
        if (leftLabelId != -1)
        {
            if (WordHuntCanvas.strings.getString(leftLabelId) != null)
            {
                if (WordHuntCanvas.letterFont != null)
                {
                    WordHuntCanvas.letterFont[0].draw(graphics, 0, WordHuntCanvas.screenHeight - WordHuntCanvas.letterFont[0].height, 0);
                }

                // The label's left edge is centerX minus half its width: with centerX 18 and a
                // width of 24, x = 6.
                x = canvas.textRenderer.stringWidth(WordHuntCanvas.strings.getString(leftLabelId).toString());
                x = 0 + centerX - (x >> 1);
                // Centres the label on centerX from the left edge.
                canvas.textRenderer.drawText(graphics, WordHuntCanvas.strings.getString(leftLabelId), x, y, Graphics.BOTTOM | Graphics.LEFT);
            }
        }

        if (rightLabelId != -1)
        {
            if (WordHuntCanvas.strings.getString(rightLabelId) != null)
            {
                x = canvas.textRenderer.stringWidth(WordHuntCanvas.strings.getString(rightLabelId).toString());
                // x here is the gap from the right edge to the label's right anchor; with
                // screenWidth 176 and a width of 24, x = 6, so the label ends at 170.
                x = centerX - (x >> 1);
                if (WordHuntCanvas.letterFont != null)
                {
                    // Draws the left corner piece again with Sprite.TRANS_MIRROR, anchored at the
                    // right screen edge.
                    WordHuntCanvas.letterFont[0].draw(graphics, WordHuntCanvas.screenWidth - 0, WordHuntCanvas.screenHeight - WordHuntCanvas.letterFont[0].height, Sprite.TRANS_MIRROR);
                }

                // Mirrors the left label: centred on centerX measured from the right edge.
                canvas.textRenderer.drawText(graphics, WordHuntCanvas.strings.getString(rightLabelId), WordHuntCanvas.screenWidth - 0 - x, y, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }

    }
}
