package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text is drawn with bitmap glyphs when they are set, otherwise with a platform Font. Glyph slots
 * 0, 1, 2, 3 and 6 carry metrics in flags: height, baseline, the advance for unknown chars, a
 * conversion marker, and the advance adjust.
 */
public final class TextRenderer {
    /**
     * The static buffers are shared by every renderer, so this class is single-threaded.
     */
    private static byte[] styleBits;
    private static char[] charBuffer;
    public Glyph[] glyphs;
    private Font font = Font.getFont(0, 0, 0);
    private int styleIndex = 1;
    private boolean hasColorOverride;
    private int overrideColor;
    private boolean needsTopMeasure;
    private IntHashMap glyphMap;
	
	public TextRenderer() {}

	public TextRenderer(TextRenderer textstyle) {
		if (textstyle.hasGlyphs()) {
			setGlyphs(textstyle.glyphs);
		} else {
			setStyle(textstyle.styleIndex);
			if (textstyle.hasColorOverride)
				setColor(textstyle.overrideColor);
		}
	}

	private void setColor(int color) {
		// Alpha is dropped so the value can be compared with Graphics.getColor.
		overrideColor = color & 0xffffff;
		hasColorOverride = true;
	}

	private void setStyle(int style) {
		glyphs = null;
		// Glyphs are cleared even when the style is unchanged and the current font is kept.
		if (styleIndex == style)
			return;
		styleIndex = style;
		if (styleBits == null)
			styleBits = new byte[] {8, 0, 16, 9, 1, 17};
		byte style_channels = styleBits[style];
		font = Font.getFont(style_channels & 0x60, style_channels & 7, style_channels & 0x18);
		if (font != null) return;
		// fall back to the other font faces
		int missingChannels = style_channels & 0x60;
		// Tries faces 0, 32 and 64 in turn, skipping the one that just failed.
		for (int channel = 0; channel <= 64; channel += 32) {
			if (channel == missingChannels)
				continue;
			font = Font.getFont(channel, style_channels & 7, style_channels & 0x18);
			if (font != null)
				return;
		}

	}

	public final boolean hasGlyphs() {
		return (glyphs != null);
	}

	public final void setGlyphs(Glyph glyphList[]) {
		glyphs = glyphList;
		// A flags value of 255 in slot 3 marks an unconverted list; clearing it makes the
		// conversion run only once.
		if (glyphs != null && glyphList[3].flags == 255) {
			glyphs[3].flags = 0;
			short posX = 0; //X+Y position
			for (int glyph = 0; glyph < glyphList.length; glyph++) {
				Glyph thisGlyph = glyphList[glyph]; 
				// charCode becomes a running sum of 16-bit deltas: delta fields (0,65) then (0,1)
				// give codes 65 and 66. The old charCode and rawDelta move into the offsets.
				posX += (thisGlyph.xOffset << 8) + (thisGlyph.yOffset & 0xFF); // 8bits + 8bits Y
				thisGlyph.xOffset = (short)thisGlyph.charCode;
				thisGlyph.yOffset = (short)thisGlyph.rawDelta;
				thisGlyph.charCode = posX;
			}
		}
	}
	
	private Glyph findGlyph(char thisChar) {
		Glyph glyph = null;
		if (glyphs == null)
			return glyph;
		if (glyphMap != null)
			glyph = (Glyph)glyphMap.get(thisChar);
		if (glyph != null)
			return glyph;
		int low = 0;
		int high = glyphs.length-1;
		// The binary search needs glyphs sorted ascending by charCode, which the running sum above
		// produces.
		while (low <= high)
        {
			int mid = (low + high) >> 1;
			char midVal;
			if ((midVal = (char)glyphs[mid].charCode) < thisChar)
				low = mid + 1;
            else if (midVal > thisChar)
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

	public final int charWidth(char thisChar) {
		ensureCharBuffer(1);
		charBuffer[0] = thisChar;
		return measureChars(charBuffer, 0, 1);
	}

	public final int stringWidth(String thisStr) {
		return stringWidth(thisStr, 0, thisStr.length());
	}

	public final int stringWidth(String thisStr, int start, int length) {
		copyToCharBuffer(thisStr, start, length);
		return measureChars(charBuffer, 0, length);
	}

	private int measureChars(char thisChar[], int aStart, int aEnd) {
		int length = 0;
		if (glyphs != null) {
			for (int charIndex = aEnd + aStart; aStart < charIndex; aStart++) {
				Glyph thisGlyph = findGlyph(thisChar[aStart]);
				// Chars without a glyph advance by the default width in slot 2.
				length += thisGlyph != null? thisGlyph.advance : glyphs[2].flags;
			}
		} else if (aEnd != 0 && font != null)
			length = font.charsWidth(thisChar, aStart, aEnd);
		return length;
	}

	private int getLeftBearing(char thisChar[], int pStart) {
		int leftBearing = 0;
		if (glyphs != null && pStart < thisChar.length) {
			Glyph thisGlyph = findGlyph(thisChar[pStart]);
			if (thisGlyph != null)
				leftBearing = thisGlyph.xOffset;
		}
		return leftBearing;
	}

	/**
	 * Measures to the right edge of the last drawn glyph rather than to its advance; a negative
	 * bearing widens the result.
	 */
	private int measureWithAdjust(char thisChar[], int aStart, int aEnd, int yAdjust) {
		if (glyphs == null)
			return measureChars(thisChar, aStart, aEnd);
		int width = 0;
		int adv  = 0;
		for (int charIndex = aEnd + aStart; aStart < charIndex; aStart++) {
			Glyph thisGlyph;
			if ((thisGlyph = findGlyph(thisChar[aStart])) != null) {
				width = adv + (thisGlyph.xOffset + thisGlyph.width);
				adv += thisGlyph.advance;
			} else
				adv += glyphs[2].flags;
		}
		if (yAdjust < 0)
			width -= yAdjust;
		return width;
	}

	public final int charHeight(char thisChar) {
		ensureCharBuffer(1);
		charBuffer[0] = thisChar;
		return textHeight(charBuffer, 0, 1);
	}

	public final int stringHeight(String thisStr) {
		return stringHeight(thisStr, 0, thisStr.length());
	}

	private int stringHeight(String thisStr, int start, int end) {
		copyToCharBuffer(thisStr, start, end);
		return textHeight(charBuffer, 0, end);
	}

	private int textHeight(char thisChar[], int pStart, int pEnd) {
		int minTop = 0;
		if (needsTopMeasure) {
			// The top measurement is taken once per flag setting and then the flag is cleared.
			needsTopMeasure = false;
			minTop = getMinTop(thisChar, pStart, pEnd);
		}
		return getHeightFrom(thisChar, pStart, pEnd, minTop);
	}

	private int getMinTop(char thisChar[], int pStart, int pEnd) {
		int minTop = 0;
		if (glyphs != null) {
			minTop = 0x7fffffff;
			for (int charIndex = pEnd + pStart; pStart < charIndex; pStart++) {
				Glyph thisGlyph;
				if ((thisGlyph = findGlyph(thisChar[pStart])) != null && minTop > thisGlyph.yOffset)
					minTop = thisGlyph.yOffset;
			}
			// The sentinel is left only when no char had a glyph, and then falls back to 0.
			if (minTop == 0x7fffffff)
				minTop = 0;
		}
		return minTop;
	}

	private int getHeightFrom(char thisChar[], int pStart, int pEnd, int minTop) {
		int height = 0;
		if (glyphs != null) {
			int maxHeight = 0;
			// The bound is pEnd alone; every caller here passes a start of 0.
			for (int charIndex = pEnd; pStart < charIndex; pStart++) {
				Glyph thisGlyph;
				if ((thisGlyph = findGlyph(thisChar[pStart])) != null) {
					int heightVar = thisGlyph.yOffset + thisGlyph.height;
					if (maxHeight < heightVar)
						maxHeight = heightVar;
				}
			}
			height = maxHeight - minTop;
		} else if (font != null)
			height = font.getHeight();
		return height;
	}

	public final void drawText(Graphics g, String thisStr, int start, int length, int x, int y, int anchor) {
		copyToCharBuffer(thisStr, start, length);
		drawChars(g, charBuffer, 0, length, x, y, anchor);
	}

	public final void drawText(Graphics g, String thisStr, int x, int y, int anchor) {
		int length = thisStr.length();
		copyToCharBuffer(thisStr, 0, length);
		drawChars(g, charBuffer, 0, length, x, y, anchor);
	}

	private void drawChars(Graphics g, char thisChar[], int aStart, int aEnd, int x, int y, int anchor) {
		if ((anchor & Graphics.BASELINE) != 0)
			y -= getBaseline();
		else
		if ((anchor & Graphics.BOTTOM) != 0)
			y -= getHeight();
		if ((anchor & (Graphics.RIGHT | Graphics.HCENTER)) != 0) {
			// right: shift by the full width, centre: by half of it
			int width = hasAdvanceAdjust()? measureChars(thisChar, aStart, aEnd) : measureWithAdjust(thisChar, aStart, aEnd, getLeftBearing(thisChar, aStart));
			// HCENTER is 1, so centring shifts by width >> 1 and RIGHT alone shifts by the full
			// width: a width of 40 moves 20 or 40.
			x -= width >> (anchor & Graphics.HCENTER);
		}
		if (glyphs != null) {
			for (int charIndex = aEnd + aStart; aStart < charIndex; aStart++) {
				Glyph thisGlyph;
				if ((thisGlyph = findGlyph(thisChar[aStart])) != null) {
					thisGlyph.draw(g, x, y, 0);
					x += thisGlyph.advance;
				} else
					x += glyphs[2].flags;
			}
		} else if (aEnd != 0 && font != null) {
			// Skips setFont when the font is already current.
			if (g.getFont() != font)
				g.setFont(font);
			int color = 0;
			if (hasColorOverride && (color = 0xffffff & g.getColor()) != overrideColor)
				g.setColor(overrideColor);
			g.drawChars(thisChar, aStart, aEnd, x, y, Graphics.TOP | Graphics.LEFT);
			// Restores the caller's colour after drawing with the override.
			if (hasColorOverride && color != overrideColor)
				g.setColor(color);
		}
	}

	private static void ensureCharBuffer(int numChars) {
		// The buffer only ever grows.
		if (charBuffer == null || charBuffer.length < numChars)
			charBuffer = new char[numChars];
	}

	private void copyToCharBuffer(String thisStr, int start, int length) {
		ensureCharBuffer(length);
		thisStr.getChars(start, start + length, charBuffer, 0);
	}

}
