package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A block of text split at '\n' and word-wrapped to a box width; width is that box width.
 */
public final class ScoreBoard {
	private WordHuntCanvas owner;
	private TextRenderer renderer;
	private Vector lines = new Vector();
	private int lineHeight;
	public int width;

	public ScoreBoard(WordHuntCanvas owner) {
		this.owner = owner;
	}

	/**
	 * Earlier lines are dropped first. Widths and lineHeight come from the renderer's glyphs at
	 * the time of this call, so switch glyphs before calling layout.
	 */
	public final void layout(TextRenderer renderer, String text, int boxWidth) {
		clear();
		this.renderer = renderer;
		width = boxWidth;
		lineHeight = renderer.getHeight();
		int start = 0;
		// The <= lets an empty text or a trailing newline still add one empty line, so "a\n" gives
		// two lines.
		while (start <= text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			wrap(text, start, end);
			start = end + 1;
		}
	}

	// Greedy wrap of text[start, end) at spaces; a word wider than the box keeps its own line.
	private void wrap(String text, int start, int end) {
		int lineStart = start;
		int lineEnd = start;
		int i = start;
		while (i < end) {
			int space = text.indexOf(' ', i);
			// A space found past this segment belongs to a later one, so the word ends at end.
			if (space < 0 || space > end) {
				space = end;
			}
			// Measures the current line with the next word added. On overflow the line so far is
			// stored and that word starts the next line.
			if (lineEnd > lineStart && renderer.stringWidth(text, lineStart, space - lineStart) > width) {
				lines.addElement(text.substring(lineStart, lineEnd));
				lineStart = i;
			}
			lineEnd = space;
			i = space + 1;
		}
		lines.addElement(text.substring(lineStart, lineEnd));
	}

	public final void showMessage(String text, int boxWidth) {
		layout(owner.textRenderer, text, boxWidth);
	}

	public final void clear() {
		lines.removeAllElements();
	}

	public final int getLineCount() {
		return lines.size();
	}

	public final int getHeight() {
		return lines.size() * lineHeight;
	}

	/**
	 * x is the left edge of the box; the anchor's horizontal part aligns each line in it. Lines use
	 * the renderer's current glyphs.
	 */
	public final void draw(Graphics g, int x, int y, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0) {
			// A box width of 176 moves x to x + 88, the centre of the box.
			x += width >> 1;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x += width;
		}
		for (int i = 0; i < lines.size(); i++) {
			renderer.drawText(g, (String) lines.elementAt(i), x, y + i * lineHeight, anchor);
		}
	}
}
