/*
 * Measures and draws text with a bitmap glyph set or, when none is set, with a platform font
 * chosen by style index. Every public call first copies its characters into one static char buffer
 * and then works on that buffer. With glyphs, certain entries double as font metrics through their
 * flags field: entry 0 gives the line height, 1 the baseline, 2 the advance for characters with no
 * glyph, and 6 a value that decides how right or centred text is measured.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
    private static byte[] fontSpecs;
    private static char[] charBuffer;
    public Glyph[] glyphs;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private int styleIndex = 1;
    private boolean hasColorOverride;
    private int overrideColor;
    private boolean needsTopMeasure;
    private IntHashMap glyphMap;
	
	public TextRenderer() {}

	/**
	 * A source with glyphs shares its glyph array; otherwise its style and any colour override are
	 * reapplied to this renderer's own font.
	 */
	public TextRenderer(TextRenderer source) {
		if (source.hasGlyphs()) {
			setGlyphs(source.glyphs);
		} else {
			setStyle(source.styleIndex);
			if (source.hasColorOverride)
				setColor(source.overrideColor);
		}
	}

	private void setColor(int color) {
		overrideColor = color & 0xffffff;
		hasColorOverride = true;
	}

	/**
	 * Clears any glyphs first, so the renderer falls back to fonts even when the style is
	 * unchanged. Style 1 matches the starting value, so asking for it keeps the medium system font
	 * already built.
	 */
	private void setStyle(int style) {
		glyphs = null;
		if (styleIndex == style)
			return;
		styleIndex = style;
		if (fontSpecs == null)
			fontSpecs = new byte[] {8, 0, 16, 9, 1, 17};
		byte fontSpec = fontSpecs[style];
		// The spec byte is split with masks matching the Font constants: bits 0x60 for face, 7 for
		// style and 0x18 for size.
		font = Font.getFont(fontSpec & 0x60, fontSpec & 7, fontSpec & 0x18);
		if (font != null) return;
		// fall back to the other font faces
		int failedFace = fontSpec & 0x60;
		// Tries the face values 0, 32 and 64 in turn, skipping the one that failed and keeping the
		// style and size.
		for (int face = 0; face <= 64; face += 32) {
			if (face == failedFace)
				continue;
			font = Font.getFont(face, fontSpec & 7, fontSpec & 0x18);
			if (font != null)
				return;
		}

	}

	public final boolean hasGlyphs() {
		return (glyphs != null);
	}

	public final void setGlyphs(Glyph glyphList[]) {
		glyphs = glyphList;
		// A flags value of 255 in entry 3 marks a set whose codes are still packed; clearing it
		// stops the unpacking from running twice on the same array.
		if (glyphs != null && glyphList[3].flags == 255) {
			glyphs[3].flags = 0;
			short code = 0;
			for (int i = 0; i < glyphList.length; i++) {
				Glyph glyph = glyphList[i]; 
				// Character codes are stored as running deltas split across xOffset (high byte)
				// and yOffset (low byte), so deltas of 65 then 1 give codes 65 and 66. charCode
				// and rawDelta then move into the offset fields.
				code += (glyph.xOffset << 8) + (glyph.yOffset & 0xFF);
				glyph.xOffset = (short)glyph.charCode;
				glyph.yOffset = (short)glyph.rawDelta;
				glyph.charCode = code;
			}
		}
	}
	
	private Glyph findGlyph(char ch) {
		Glyph glyph = null;
		if (glyphs == null)
			return glyph;
		if (glyphMap != null)
			glyph = (Glyph)glyphMap.get(ch);
		if (glyph != null)
			return glyph;
		// Binary search by charCode, so it relies on the array being ascending in charCode. A
		// missing character returns null, and callers then use entry 2's advance.
		int low = 0;
		int high = glyphs.length-1;
		while (low <= high)
        {
			int mid = (low + high) >> 1;
			char midVal;
			if ((midVal = (char)glyphs[mid].charCode) < ch)
				low = mid + 1;
            else if (midVal > ch)
				high = mid-1;
            else
				return glyphs[mid];
		}
		return glyph;
	}
	
	private int getBaseline() {
		int baseline = 0;
		if (glyphs != null)
			baseline = glyphs[1].flags;
		else if (font != null)
			baseline = font.getBaselinePosition();
		return baseline;
	}
	
	private boolean hasAdvanceAdjust() {
		return getAdvanceAdjust() != 0;
	}

	private int getAdvanceAdjust() {
		int adjust = 0;
		if (glyphs != null)
			adjust = glyphs[6].flags;
		return adjust;
	}
	
	public final int getHeight() {
		int height = 0;
		if (glyphs != null)
			height = glyphs[0].flags;
		else if (font != null)
			height = font.getHeight();
		return height;
	}

	public final int charWidth(char ch) {
		ensureCharBuffer(1);
		charBuffer[0] = ch;
		return measureChars(charBuffer, 0, 1);
	}

	public final int stringWidth(String text) {
		return stringWidth(text, 0, text.length());
	}

	public final int stringWidth(String text, int start, int length) {
		copyToCharBuffer(text, start, length);
		return measureChars(charBuffer, 0, length);
	}

	private int measureChars(char chars[], int start, int length) {
		int width = 0;
		if (glyphs != null) {
			for (int end = length + start; start < end; start++) {
				Glyph glyph = findGlyph(chars[start]);
				width += glyph != null? glyph.advance : glyphs[2].flags;
			}
		} else if (length != 0 && font != null)
			width = font.charsWidth(chars, start, length);
		return width;
	}

	private int getLeftBearing(char chars[], int index) {
		int leftBearing = 0;
		if (glyphs != null && index < chars.length) {
			Glyph glyph = findGlyph(chars[index]);
			if (glyph != null)
				leftBearing = glyph.xOffset;
		}
		return leftBearing;
	}

	/**
	 * Unlike measureChars, the width ends at the right edge of the last found glyph rather than at
	 * its advance: advance 5 followed by a glyph with xOffset 1 and width 3 gives 9. A negative
	 * left bearing of the first character widens the result by that amount.
	 */
	private int measureWithAdjust(char chars[], int start, int length, int leftBearing) {
		if (glyphs == null)
			return measureChars(chars, start, length);
		int width = 0;
		int adv  = 0;
		for (int end = length + start; start < end; start++) {
			Glyph glyph;
			if ((glyph = findGlyph(chars[start])) != null) {
				width = adv + (glyph.xOffset + glyph.width);
				adv += glyph.advance;
			} else
				adv += glyphs[2].flags;
		}
		if (leftBearing < 0)
			width -= leftBearing;
		return width;
	}

	public final int charHeight(char ch) {
		ensureCharBuffer(1);
		charBuffer[0] = ch;
		return textHeight(charBuffer, 0, 1);
	}

	public final int stringHeight(String text) {
		return stringHeight(text, 0, text.length());
	}

	private int stringHeight(String text, int start, int length) {
		copyToCharBuffer(text, start, length);
		return textHeight(charBuffer, 0, length);
	}

	private int textHeight(char chars[], int start, int length) {
		int minTop = 0;
		// The top is measured only while the flag is set, and the flag is cleared after one use;
		// otherwise heights count from a top of 0.
		if (needsTopMeasure) {
			needsTopMeasure = false;
			minTop = getMinTop(chars, start, length);
		}
		return getHeightFrom(chars, start, length, minTop);
	}

	private int getMinTop(char chars[], int start, int length) {
		int minTop = 0;
		if (glyphs != null) {
			minTop = 0x7fffffff;
			for (int end = length + start; start < end; start++) {
				Glyph glyph;
				if ((glyph = findGlyph(chars[start])) != null && minTop > glyph.yOffset)
					minTop = glyph.yOffset;
			}
			if (minTop == 0x7fffffff)
				minTop = 0;
		}
		return minTop;
	}

	private int getHeightFrom(char chars[], int start, int length, int minTop) {
		int height = 0;
		if (glyphs != null) {
			int maxHeight = 0;
			// The bound is length alone; every caller here passes a start of 0.
			for (int end = length; start < end; start++) {
				Glyph glyph;
				if ((glyph = findGlyph(chars[start])) != null) {
					int bottom = glyph.yOffset + glyph.height;
					if (maxHeight < bottom)
						maxHeight = bottom;
				}
			}
			height = maxHeight - minTop;
		} else if (font != null)
			height = font.getHeight();
		return height;
	}

	public final void drawText(Graphics g, String text, int start, int length, int x, int y, int anchor) {
		copyToCharBuffer(text, start, length);
		drawChars(g, charBuffer, 0, length, x, y, anchor);
	}

	public final void drawText(Graphics g, String text, int x, int y, int anchor) {
		int length = text.length();
		copyToCharBuffer(text, 0, length);
		drawChars(g, charBuffer, 0, length, x, y, anchor);
	}

	private void drawChars(Graphics g, char chars[], int start, int length, int x, int y, int anchor) {
		if ((anchor & Graphics.BASELINE) != 0)
			y -= getBaseline();
		else
		if ((anchor & Graphics.BOTTOM) != 0)
			y -= getHeight();
		if ((anchor & (Graphics.RIGHT | Graphics.HCENTER)) != 0) {
			// right: shift by the full width, centre: by half of it
			int width = hasAdvanceAdjust()? measureChars(chars, start, length) : measureWithAdjust(chars, start, length, getLeftBearing(chars, start));
			x -= width >> (anchor & Graphics.HCENTER);
		}
		if (glyphs != null) {
			for (int end = length + start; start < end; start++) {
				Glyph glyph;
				if ((glyph = findGlyph(chars[start])) != null) {
					glyph.draw(g, x, y, 0);
					x += glyph.advance;
				} else
					x += glyphs[2].flags;
			}
		} else if (length != 0 && font != null) {
			if (g.getFont() != font)
				g.setFont(font);
			int color = 0;
			// The current colour is remembered so it can be put back after drawing in the override
			// colour.
			if (hasColorOverride && (color = 0xffffff & g.getColor()) != overrideColor)
				g.setColor(overrideColor);
			g.drawChars(chars, start, length, x, y, Graphics.TOP | Graphics.LEFT);
			if (hasColorOverride && color != overrideColor)
				g.setColor(color);
		}
	}

	private static void ensureCharBuffer(int numChars) {
		// The buffer is shared by all renderers and only ever replaced by a larger one, so it may
		// be longer than the text in it.
		if (charBuffer == null || charBuffer.length < numChars)
			charBuffer = new char[numChars];
	}

	private void copyToCharBuffer(String text, int start, int length) {
		ensureCharBuffer(length);
		text.getChars(start, start + length, charBuffer, 0);
	}

}
