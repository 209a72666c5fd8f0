/*
 * Describes one region of a shared image plus its text metrics, and draws it at an offset from a
 * cursor, mirroring the offset when the transform flips that axis. readFields fills a glyph from a
 * ten-short header, and copyTo passes the metrics on. copyAll swaps a whole array for copies made
 * by createCopy. The static helpers flip or reverse row-major int or byte pixel arrays in place
 * for a Sprite transform.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Glyph extends RenderNode implements Runnable {

	static {
		// transform flag table, built but not kept
		short[] transformFlags = new short[4];
		transformFlags[1] = 16384;
		transformFlags[2] = 8192;
		transformFlags[3] = 24576;
	}

	public short xOffset; // x offset from cursor
	public short yOffset; // y offset from cursor
	public short width;
	public short height;
	public short charCode;
	public short rawDelta;
	public short advance; // low 15 bits of the packed advance word
	public short flags;
	public byte mirrorBit; // top bit of the packed advance word
	public short srcX;
	public short srcY;
	public Image image;

	public Glyph createCopy() {
		return new TransparentSprite(this);
	}
	public boolean isFixed() { return false; }
	public void setAlpha(int alpha) {}
	/**
	 * Ends the application by calling notifyDestroyed on the MIDlet held by GameCanvas.instance.
	 */
	public void run() {
		GameCanvas.instance.midlet.notifyDestroyed();
	}

	/**
	 * Only the first element's isFixed decides for the whole array. An empty array is left as it
	 * is; otherwise every slot is replaced in place.
	 */
	public static void copyAll(Glyph[] glyphs) {
		if (glyphs.length > 0 && !glyphs[0].isFixed()) {
			for (int i = 0; i < glyphs.length; i++) 
				glyphs[i] = glyphs[i].createCopy();
	}
	}
	public final void copyTo(Glyph target) {
		target.xOffset = this.xOffset;
		target.yOffset = this.yOffset;
		target.width = this.width;
		target.height = this.height;
		target.charCode = this.charCode;
		target.rawDelta = this.rawDelta;
		target.advance = this.advance;
		target.flags = this.flags;
		target.mirrorBit = this.mirrorBit;
	}
	/**
	 * A mirrored x offset is the far edge negated: xOffset 2 and width 5 give -7, so the region
	 * spans -7 to -2, the reflection of 2 to 7.
	 */
	public final int getFlippedX(int transform) { return (transform & Sprite.TRANS_MIRROR)==0? this.xOffset : -(this.xOffset+this.width); }
	public final int getFlippedY(int transform) { return (transform & Sprite.TRANS_MIRROR_ROT180)==0? this.yOffset : -(this.yOffset+this.height); }

	public static void transformPixels(int pixels[], int width, int height, int transform) {
		// TRANS_ROT180 is TRANS_MIRROR and TRANS_MIRROR_ROT180 together, and flipping both axes of a
		// row-major array is a plain reversal.
		if (transform == Sprite.TRANS_ROT180)
			reversePixels(pixels);
		else {
			if ((transform & Sprite.TRANS_MIRROR)!=0) flipHorizontal(pixels, width, height);
			// Each mirror bit is applied on its own, and no other bits of the transform are looked
			// at.
			if ((transform & Sprite.TRANS_MIRROR_ROT180)!=0) flipVertical(pixels, width, height);
		}
	}
	public static void reversePixels(int pixels[]) 
	{
		int hi = pixels.length - 1;
		for (int lo = 0; lo < hi; lo++, hi--) {
			int swap = pixels[lo];
			pixels[lo] = pixels[hi];
			pixels[hi] = swap;
	}	
	}
	/**
	 * Swaps width/2 pairs in each row, working inwards, so with width 5 the pairs are 0-4 and 1-3
	 * and the middle pixel stays.
	 */
	public static void flipHorizontal(int[] pixels, int width, int height) {
		int idx = 0;
		for (int row=0; row<height; row++) {
			int lo = idx;
			int hi = idx + width - 1, halfwidth = width>>>1;
			for (int col=0; col<halfwidth; col++) {
				int swap = pixels[lo];
				pixels[lo++] = pixels[hi];
				pixels[hi--] = swap;
			}
			idx += width;
		}
	}
	/**
	 * Walks each column, pairing the top and bottom rows and stepping both by width; with height 4
	 * it swaps rows 0-3 and then 1-2.
	 */
	public static void flipVertical(int pixels[], int width, int height) {
		for (int columnInset = 0; columnInset < width; columnInset ++) {
			int lo = columnInset;
			int hi = lo + width*(height-1), halfheight = height>>>1;
			for (int row=0; row<halfheight; row++) {
				int swap = pixels[lo];
				pixels[lo] = pixels[hi];
				pixels[hi] = swap;
				lo += width;
				hi -= width;
		}
		}
	}

	/**
	 * Byte counterpart of transformPixels, with the same handling of each transform.
	 */
	public static void transformBytes(byte[] bytes, int width, int height, int transform) {
		if (transform == Sprite.TRANS_ROT180)
			reverseBytes(bytes);
		else {
			if ((transform & Sprite.TRANS_MIRROR)!=0) flipHorizontal(bytes, width, height);
			if ((transform & Sprite.TRANS_MIRROR_ROT180)!=0) flipVertical(bytes, width, height);
		}
	}

	public static void reverseBytes(byte[] array) 
	{
		int hi = array.length - 1;
		for (int lo = 0; lo < hi; lo++, hi--) {
			byte swap = array[lo];
			array[lo] = array[hi];
			array[hi] = swap;
	}	
	}
	public static void flipHorizontal(byte[] bytes, int width, int height) {
		int idx = 0;
		for (int row=0; row<height; row++) {
			int lo = idx;
			int hi = idx + width - 1, halfwidth = width>>>1;
			for (int col=0; col<halfwidth; col++) {
				byte swap = bytes[lo];
				bytes[lo++] = bytes[hi];
				bytes[hi--] = swap;
			}
			idx += width;
		}
	}
	public static void flipVertical(byte[] bytes, int width, int height) {
		for (int columnInset = 0; columnInset < width; columnInset ++) {
			int lo = columnInset;
			int hi = lo + width*(height-1), halfheight = height>>>1;
			for (int row=0; row<halfheight; row++) {
				byte swap = bytes[lo];
				bytes[lo] = bytes[hi];
				bytes[hi] = swap;
				lo += width;
				hi -= width;
		}
		}
	}

	/**
	 * The platform's drawRegion applies the transform to the pixels, while these lines move the
	 * anchor point to match. A glyph with no width or height draws nothing.
	 */
	public void draw(Graphics g, final int x, final int y, int transform) {
		int tx = x + ((transform & Sprite.TRANS_MIRROR)==0? (int)this.xOffset : -(this.xOffset+this.width));
		int ty = y + ((transform & Sprite.TRANS_MIRROR_ROT180)==0? (int)this.yOffset : -(this.yOffset+this.height));
		final int width = this.width, height = this.height;
		final int srcX = this.srcX, srcY = this.srcY;
		if (width > 0 && height > 0)
			g.drawRegion( this.image, srcX, srcY, width, height, 
						transform, tx, ty, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Creates the image once from the id and bytes and gives every item that same instance.
	 */
	public static void assignImage(Glyph[] items, int id, byte[] bytes) {
		Image image = ResourceLoader.createImage(id, bytes);
		for (int i=0; i<items.length; i++)
			items[i].image = image;
	}

	/**
	 * Header word 8 packs two values: its low 15 bits become advance and its top bit sets
	 * mirrorBit, so 0x8005 gives an advance of 5 and a nonzero mirrorBit.
	 */
	public final void readFields(short[] header) {
		this.xOffset = header[0];
		this.yOffset = header[1];
		this.srcX = header[2];
		this.srcY = header[3];
		this.width = header[4];
		this.height = header[5];
		this.charCode = header[6];
		this.rawDelta = header[7];
		this.advance = (short)(header[8] & 0x7FFF);
		this.flags = header[9];
		this.mirrorBit = (byte)(header[8] >>> 15);
	}
}
