/*
 * Loads a sprite description from a numbered resource and draws it as groups of offset glyphs.
 * load reads its arrays in one fixed order, packing fields into ints that draw later unpacks.
 * readCounts builds start/length pairs, and readIndexAndOffsets adds a glyph index and two signed
 * 10-bit offsets. The readers share the static stream, which is open only inside load.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class PackedSprite {
	public Glyph[] glyphs;
	public int[] sequences;
	public byte[] frameFlags;
	public int[] frames;
	public char[] coordStarts;
	public int[] ranges; // start<<16 | length
	public int[] entries;
	public int[] coords;
	public char[] extraBits;

	public char[] durations;
	
	private static DataInputStream stream;
	
	/**
	 * Reads a signed byte, or, when that byte is -128, the following signed 16-bit value. For
	 * example 0x05 gives 5, and 0x80 0x01 0x00 gives 256.
	 */
	private static int readVarShort() throws Exception {
		byte b = stream.readByte();
		if(b == -128) {
			return stream.readShort();
		}
		return b;
	}
	
	/**
	 * Reads an unsigned byte 0–254, or, when that byte is 255, the following unsigned 16-bit char.
	 */
	private static int readVarInt() throws Exception {
		int value = stream.read();
		if(value == 255) {
			return stream.readChar();
		}
		
		return value;
	}
	
	/**
	 * Each word becomes runningStart << 16 | count. For example, counts 3 and 2 give 0x00000003
	 * and 0x00030002, and 5 is returned as the total.
	 */
	private static int readCounts(int[] words) throws Exception {
		int sum = 0;
		int i = 0;
		
		while(i < words.length) {
			int count = readVarInt();
			words[i++] = (sum << 16) | count;
			sum += count;
		}
		
		return sum;
	}
	
	/**
	 * Makes three passes with one value per word each. The glyph index fills bits 22–31, the low
	 * 10 bits of the first offset go to bits 12–21, and those of the second go to bits 2–11. Bits
	 * 0–1 are left as they were.
	 */
	private static void readIndexAndOffsets(int[] words) throws Exception {
		int n = words.length;
		int i = 0;
		
		while(i < n) {
			words[i++] |= readVarInt() << 22;
		}
		
		i = 0;
		while(i < n) {
			words[i++] |= (readVarShort() << 22) >>> 10;
		}
		
		i = 0;
		while(i < n) {
			words[i++] |= (readVarShort() << 22) >>> 20;
		}
		
	}

	// Draw the glyph entries of one range.
	public final void draw(Graphics g, int range, int x, int y, int transform) {
		int packedRange = ranges[range];
		int index = packedRange >>> 16;
		// Only the low 8 bits hold the entry count, since load ORs the coordinate count into bits
		// 8 and up.
		for (int count = packedRange & 0xff, end = index + count; index < end; index++) {
			int entry = entries[index];
			int dx = (entry << 10) >> 22, dy = (entry << 20) >> 22;
			Glyph glyph = glyphs[entry >>> 22];
			// Shift the glyph by the entry's offsets, draw it,
			// then shift it back.
			glyph.xOffset += dx;
			glyph.yOffset += dy;
			// The low two bits of the entry are XORed into the caller's transform flags.
			glyph.draw(g, x, y, entry & 3 ^ transform);
			glyph.xOffset -= dx;
			glyph.yOffset -= dy;
		}
		
	}

	// Load a PackedSprite from a resource stream.
	public static PackedSprite load(int id) {
		PackedSprite sprite = new PackedSprite();
		try {
			stream = ResourceLoader.openStream(id);
			stream.read();
			
			int count  = stream.readChar();
			sprite.sequences = new int[count];
			int total = readCounts(sprite.sequences);
			
			for(int n = 0; n < count; ++n) {
				sprite.sequences[n] |= (0x3F & readVarShort()) << 10;
			}
			
			int frameCount = total;
			sprite.frameFlags = new byte[frameCount];
			sprite.frames = new int[frameCount];
			
			for(int n = 0; n < frameCount; ++n) {
				int value = readVarInt();
				sprite.frameFlags[n] = (byte)value;
				sprite.frames[n] = value >> 8;
			}
			
			readIndexAndOffsets(sprite.frames);

			count = stream.readChar();
			sprite.coordStarts = new char[count];
			sprite.ranges = new int[count];

			total = readCounts(sprite.ranges);

			sprite.entries = new int[total];
			int k = 0;
			// Two-bit values are unpacked four per byte, highest pair first (shifts 6, 4, 2, 0),
			// into bits 0–1, which draw uses as transform flags.
			int bitsLeft = 0;
			for (int i = 0; i < total; i++) {
				if (0 == bitsLeft) {
					k = readVarInt();
					bitsLeft = 8;
				}
				bitsLeft -= 2;
				sprite.entries[i] = 3&(k >> bitsLeft);
			}
			readIndexAndOffsets(sprite.entries);

			k = 0;
			for (int i = 0; i < count; i++) {
				int value = readVarInt();
				sprite.ranges[i] |= value << 8;
				sprite.coordStarts[i] = (char) k;
				k += value;
			}

			sprite.coords = new int[k];
			sprite.extraBits = new char[k];

			for (int i = 0; i < k; i++) {
				sprite.coords[i] = readVarShort() << 21;
			}
			for (int i = 0; i < k; i++) {
				sprite.coords[i] |= (readVarShort() << 21) >>> 11;
			}
			for (int i = 0; i < k; i++) {
				sprite.coords[i] |= readVarInt();
			}

			for (int i = 0; i < k; i++) {
				sprite.extraBits[i] = (char) (readVarInt() << 6);
			}
			for (int i = 0; i < k; i++) {
				sprite.extraBits[i] |= (char) readVarInt();
			}
			total = stream.readChar();
			sprite.durations = new char[total];
			for (int i = 0; i < total; i++) {
				sprite.durations[i] = (char) readVarInt();
			}
		} catch (Exception ex) {
		}
		try {
			stream.close();
		} catch (Exception ex) {
		}
		stream = null;
		return sprite;
	}

}
