package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class PackedSprite {
	public Glyph[] glyphs;
	public int[] glyphFlags;
	public byte[] pixelBytes;
	public int[] pixelInfo;
	public char[] charStarts;
	public int[] ranges; // start<<16 | length
	public int[] entries;
	public int[] coords;
	public char[] extraBits;

	public char[] tags;
	
	private static DataInputStream stream;
	
	/**
	 * A first byte of -128 marks that a full signed short follows; any other byte is the value
	 * itself.
	 */
	private static int readVarShort() throws Exception {
		byte b = stream.readByte();
		if(b == -128) {
			return stream.readShort();
		}
		return b;
	}
	
	/**
	 * An unsigned byte of 255 marks that a 16-bit char follows, giving values up to 65535.
	 */
	private static int readVarInt() throws Exception {
		int intVar = stream.read();
		if(intVar == 255) {
			return stream.readChar();
		}
		
		return intVar;
	}
	
	/**
	 * Each entry packs the running start in the high 16 bits with its own count in the low bits;
	 * the return value is the total.
	 */
	private static int readCounts(int[] arr) throws Exception {
		int sum = 0;
		int i = 0;
		
		while(i < arr.length) {
			int da2 = readVarInt();
			// Example: counts 3, 5 give entries 3 and (3<<16)|5 and a total of 8.
			arr[i++] = (sum << 16) | da2;
			sum += da2;
		}
		
		return sum;
	}
	
	/**
	 * ORs three fields into each entry from three passes: bits 22-31, a signed 10-bit field at
	 * bits 12-21 and another at bits 2-11.
	 */
	private static void readBitPairs(int[] arr) throws Exception {
		int n = arr.length;
		int i = 0;
		
		while(i < n) {
			arr[i++] |= readVarInt() << 22;
		}
		
		i = 0;
		while(i < n) {
			arr[i++] |= (readVarShort() << 22) >>> 10;
		}
		
		i = 0;
		while(i < n) {
			arr[i++] |= (readVarShort() << 22) >>> 20;
		}
		
	}

	// Draw the glyph entries of one range.
	public final void draw(Graphics g, int pttr, int px, int py, int align) {
		int ppri = ranges[pttr];
		int str = ppri >>> 16;
		// The count comes from the low 8 bits only; the length read by readCounts is overwritten
		// at bit 8 and up by the load pass.
		for (int j = ppri & 0xff, k = str + j; str < k; str++) {
			int entr = entries[str];
			int xx = (entr << 10) >> 22, yy = (entr << 20) >> 22;
			Glyph gl = glyphs[entr >>> 22];
			// Shift the glyph by the entry's offsets, draw it,
			// then shift it back.
			gl.xOffset += xx;
			gl.yOffset += yy;
			// The low two bits of the entry are XORed into the caller's alignment flags.
			gl.draw(g, px, py, entr & 3 ^ align);
			gl.xOffset -= xx;
			gl.yOffset -= yy;
		}
		
	}

	// Load a PackedSprite from a resource stream.
	public static PackedSprite load(int rid) {
		PackedSprite spr = new PackedSprite();
		try {
			stream = ResourceLoader.openStream(rid);
			// The first byte of the stream is skipped.
			stream.read();
			
			int rcn  = stream.readChar();
			spr.glyphFlags = new int[rcn];
			int lim = readCounts(spr.glyphFlags);
			
			for(int n = 0; n < rcn; ++n) {
				spr.glyphFlags[n] |= (0x3F & readVarShort()) << 10;
			}
			
			int cnix = lim;
			spr.pixelBytes = new byte[cnix];
			spr.pixelInfo = new int[cnix];
			
			for(int n = 0; n < cnix; ++n) {
				int da2 = readVarInt();
				spr.pixelBytes[n] = (byte)da2;
				spr.pixelInfo[n] = da2 >> 8;
			}
			
			readBitPairs(spr.pixelInfo);

			rcn = stream.readChar();
			spr.charStarts = new char[rcn];
			spr.ranges = new int[rcn];

			lim = readCounts(spr.ranges);

			spr.entries = new int[lim];
			int k = 0;
			int b2 = 0;
			// Entry flags are packed four per byte, two bits each, taken from the high bits down.
			for (int i = 0; i < lim; i++) {
				if (0 == b2) {
					k = readVarInt();
					b2 = 8;
				}
				b2 -= 2;
				spr.entries[i] = 3&(k >> b2);
			}
			readBitPairs(spr.entries);

			k = 0;
			for (int i = 0; i < rcn; i++) {
				int da2 = readVarInt();
				spr.ranges[i] |= da2 << 8;
				spr.charStarts[i] = (char) k;
				k += da2;
			}

			spr.coords = new int[k];
			spr.extraBits = new char[k];

			for (int i = 0; i < k; i++) {
				spr.coords[i] = readVarShort() << 21;
			}
			for (int i = 0; i < k; i++) {
				spr.coords[i] |= (readVarShort() << 21) >>> 11;
			}
			for (int i = 0; i < k; i++) {
				spr.coords[i] |= readVarInt();
			}

			for (int i = 0; i < k; i++) {
				spr.extraBits[i] = (char) (readVarInt() << 6);
			}
			for (int i = 0; i < k; i++) {
				spr.extraBits[i] |= (char) readVarInt();
			}
			lim = stream.readChar();
			spr.tags = new char[lim];
			for (int i = 0; i < lim; i++) {
				spr.tags[i] = (char) readVarInt();
			}
		} catch (Exception ex) {
		}
		try {
			stream.close();
		} catch (Exception ex) {
		}
		stream = null;
		return spr;
	}

}
