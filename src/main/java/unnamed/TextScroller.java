/*
 * Wraps a text to textWidth pixels using a ScoreBoard and shows visibleLines of it at a time.
 * Scrolling moves whole lines by making scrollOffset negative, and paint clips the shifted text to
 * the viewport. setText or setTextById must come before paint or scroll, because they create the
 * layout and set lineHeight. Each call to them resets the scroll state and decides whether
 * scrolling and the down arrow are enabled. scroll then keeps scrollOffset between 0 and the last
 * page and turns the two arrows on and off.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scrollable text box. lineHeight holds the font height in pixels and visibleLines the visible
 * line count, so the viewport height is lineHeight * visibleLines pixels.
 */
public final class TextScroller {
    public int margin;
    public int textWidth;
    private int visibleLines = 10;

    private ScoreBoard textLayout;
    public int lineHeight = 0;
    public int scrollOffset = 0;
    private WordHuntCanvas owner;
    private boolean topArrowVisible;
    private boolean bottomArrowVisible;
    private boolean scrollable = false;
    public int scrollStep = 0;
    public int scrollPixels = 0;

    public int arrowWidth = 12;
    public int arrowGap = 4;

    public TextScroller(WordHuntCanvas owner) {
        this.owner = owner;
        // Screens 240 wide or more get a margin of 20 and widths 176 to 239 get 10. Anything
        // narrower gets 4, so a width of 176 leaves textWidth 156.
        if (WordHuntCanvas.screenWidth >= 240) {
            margin = 20;
        } else if (WordHuntCanvas.screenWidth >= 176 && WordHuntCanvas.screenWidth < 240) {
            margin = 10;
        } else {
            margin = 4;
        }

        textWidth = WordHuntCanvas.screenWidth - 2 * margin;
        reset();
    }

    public final void reset() {
        scrollOffset = 0;
        scrollable = false;
    }

    public final void paint(Graphics graphics, int top) {
        int viewportHeight = lineHeight * this.visibleLines;
        // Since textWidth is screenWidth - 2 * margin, this works out to the margin, apart from
        // rounding on odd widths.
        int clipX = (WordHuntCanvas.screenWidth - textWidth) >> 1;
        int y = top;

        owner.textRenderer.setGlyphs(WordHuntCanvas.wordTiles);
        graphics.setClip(clipX, y, textWidth, lineHeight * this.visibleLines);
        // scrollOffset is 0 or negative, so the text moves up and the clip hides any line outside
        // the viewport.
        textLayout.draw(graphics, (WordHuntCanvas.screenWidth >> 1) - (textWidth >> 1), y + scrollOffset, Graphics.LEFT);

        // Small triangle above the text when it can scroll up
        if (topArrowVisible) {
            // The shift binds after the subtraction, so this is (screenWidth - arrowWidth) / 2;
            // 176 wide gives 82.
            int arrowX = WordHuntCanvas.screenWidth - arrowWidth >> 1;
            int arrowY = y - (arrowGap << 1);
            // Widens the clip back to the full screen because the arrow sits outside the text
            // viewport.
            graphics.setClip(0, 0, WordHuntCanvas.screenWidth, WordHuntCanvas.screenHeight);
            graphics.setColor(0);
            graphics.fillRect(arrowX + 2, arrowY - 2, 7, 1);
            graphics.fillRect(arrowX + 3, arrowY - 3, 5, 1);
            graphics.fillRect(arrowX + 4, arrowY - 4, 3, 1);
            graphics.fillRect(arrowX + 5, arrowY - 5, 1, 1);
        }

        // Small triangle below the text when it can scroll down
        if (bottomArrowVisible) {
            int arrowX = WordHuntCanvas.screenWidth - arrowWidth >> 1;
            // The rows of widths 7, 5, 3 and 1 run downward from here, so this triangle points
            // down.
            int arrowY = y + viewportHeight + arrowGap;
            
            graphics.setClip(0, 0, WordHuntCanvas.screenWidth, WordHuntCanvas.screenHeight);
            graphics.setColor(0);
            graphics.fillRect(arrowX + 2, arrowY + 2, 7, 1);
            graphics.fillRect(arrowX + 3, arrowY + 3, 5, 1);
            graphics.fillRect(arrowX + 4, arrowY + 4, 3, 1);
            graphics.fillRect(arrowX + 5, arrowY + 5, 1, 1);
        }
    }

    public final void setTextById(int textId, int visibleLines) {
        this.visibleLines = visibleLines;

        if (textLayout == null) {
            textLayout = new ScoreBoard(owner);
        } else {
            reset();
            textLayout.clear();
        }

        owner.textRenderer.setGlyphs(WordHuntCanvas.wordTiles);
        lineHeight = owner.textRenderer.getHeight();
        StringBuffer buffer;
        // Turns each "<br>" into a line break before wrapping, so the layout starts a new line
        // there.
        StringUtil.replace(buffer = new StringBuffer(WordHuntCanvas.strings.getString(textId)), "<br>", "\n");
        textLayout.layout(owner.textRenderer, buffer.toString(), textWidth);

        // With a positive lineHeight this is just lineCount > visibleLines: 14 wrapped lines with
        // 10 visible enable scrolling and show only the down arrow.
        if (lineHeight * textLayout.getLineCount() > lineHeight * this.visibleLines) {
            scrollable = true;
            topArrowVisible = false;
            bottomArrowVisible = true;
        } else {
            scrollable = false;
            topArrowVisible = false;
            bottomArrowVisible = false;
        }

        scrollOffset = 0;
        scrollStep = 0;
        scrollPixels = 0;
    }

    /**
     * Same steps as setTextById, but takes the text itself instead of a string-table id.
     */
    public final void setText(String text, int visibleLines) {
        this.visibleLines = visibleLines;

        if (textLayout == null) {
            textLayout = new ScoreBoard(owner);
        } else {
            reset();
            textLayout.clear();
        }

        owner.textRenderer.setGlyphs(WordHuntCanvas.wordTiles);
        lineHeight = owner.textRenderer.getHeight();
        StringBuffer buffer;
        StringUtil.replace(buffer = new StringBuffer(text), "<br>", "\n");
        textLayout.layout(owner.textRenderer, buffer.toString(), textWidth);

        if (lineHeight * textLayout.getLineCount() > lineHeight * this.visibleLines) {
            scrollable = true;
            topArrowVisible = false;
            bottomArrowVisible = true;
        } else {
            scrollable = false;
            topArrowVisible = false;
            bottomArrowVisible = false;
        }

        scrollOffset = 0;
        scrollStep = 0;
        scrollPixels = 0;
    }

    public final void scroll(boolean up) {
        if (!scrollable) {
            return;
        }

        if (up) {
            scrollOffset += lineHeight;
            if (topArrowVisible) {
                // Only steps taken while the up arrow was already showing change scrollPixels, so
                // a step at the top leaves it as it was; scrollStep is 0 unless code outside this
                // class sets it.
                scrollPixels -= scrollStep;
            }

            // Clamps at the first line; reaching it hides the up arrow.
            if (scrollOffset >= 0) {
                scrollOffset = 0;
                bottomArrowVisible = true;
                topArrowVisible = false;
            } else {
                topArrowVisible = true;
                bottomArrowVisible = true;
            }
        } else {
            scrollOffset -= lineHeight;
            if (bottomArrowVisible) {
                scrollPixels += scrollStep;
            }

            // The lowest offset shows the last page: with lineHeight 12, 14 lines and 10 visible
            // it is -48. Four steps down reach it, and the down arrow is then hidden.
            if (scrollOffset <= -(lineHeight * (textLayout.getLineCount() - visibleLines))) {
                bottomArrowVisible = false;
                topArrowVisible = true;
                scrollOffset = -(lineHeight * (textLayout.getLineCount() - visibleLines));
            } else {
                topArrowVisible = true;
                bottomArrowVisible = true;
            }
        }
    }
}
