/*
 * Holds a block of length-prefixed strings read from a stream as raw bytes and decodes one string
 * on request. The constructor copies every string's bytes into one array and records where each
 * string starts, plus a final end offset, so a string's length is the gap to the next start.
 * getString picks a buffer, and decodeUtf8 turns the stored bytes into characters in it.
 */
package unnamed;

import java.io.DataInputStream;

/**
* Compressed string table read from a DataInputStream.
*/
public final class CompressedStringTable {
    private int stringCount;
	private byte[] data;
	private int[] offsets;
	private char[] charOffsets;
	private String[] cache;
	private static StringBuffer sharedBuffer;

	/**
	 * mapSize counts the whole block: a two-byte count, two bytes per string size, then the bytes
	 * themselves. Adding one to the count before doubling covers the count field, so with 3
	 * strings and mapSize 40 the data array gets 40 - 8 = 32 bytes. Any read error is swallowed,
	 * and the table stays filled only as far as reading got.
	 */
	public CompressedStringTable(DataInputStream dataInput, int mapSize) {
		try {
			stringCount = dataInput.readChar() + 1;
			int stringDataSize = mapSize - (stringCount << 1);
			// Offsets fit in a char when the block is at most 0xffff bytes, which halves the index
			// memory.
			if (mapSize <= 0xffff)
				charOffsets = new char[stringCount];
			else
				offsets = new int[stringCount];
			data = new byte[stringDataSize];
			// Back to the real string count; the extra slot holds the end offset.
			stringCount--;
			int offset = 0, stringSize;
			for (int i = 0; i < stringCount; i++) {
				if (charOffsets != null)
					charOffsets[i] = (char)offset;
				else
					offsets[i] = offset;
				if ((stringSize = dataInput.readShort()) > 0)
					dataInput.readFully(data, offset, stringSize);
				offset += stringSize;
			}
			if (charOffsets != null)
				charOffsets[stringCount] = (char)offset;
			else
				offsets[stringCount] = offset;
		} catch (Exception e) {}
	}

	private int getOffset(int index) {
		return charOffsets != null? charOffsets[index] : offsets[index];
	}

	private int getLength(int index) {
		int result;
		if (charOffsets != null) {
			result = charOffsets[index + 1] - charOffsets[index];
			if (charOffsets[0] != 0) result -= 2;
		} else {
			result = offsets[index + 1] - offsets[index];
			if (offsets[0] != 0) result -= 2;
		}
		return result;
	}

	public final String getString(int index) {
		if (cache != null)
			return cache[index];
		
		StringBuffer buffer;
		int length = getLength(index);
		if (length <= 128) {
			// short strings reuse the shared buffer
			if (sharedBuffer == null)
				sharedBuffer = new StringBuffer(); 
			buffer = sharedBuffer;
		} else {
			buffer = new StringBuffer(length);
		}
		// toString gives the caller its own String, so the next call can refill the shared buffer.
		return getStringInto(index, buffer).toString();
	}

	private StringBuffer getStringInto(int index, StringBuffer buffer) {
		buffer.setLength(0);
		return insertString(index, buffer, 0);
	}

	private StringBuffer insertString(int index, StringBuffer buffer, int position) {
		if (cache != null)
			return buffer.insert(position, cache[index]);
		int offset = getOffset(index);
		int length = getLength(index);
		try {
			decodeUtf8(data, offset, length, buffer, position);
		} catch (Exception e) {}
		return buffer;
	}

	/**
	 * Decodes modified UTF-8 into the buffer from the given position. A leading run of ASCII takes
	 * the fast path; after that, lead bytes with a high nibble of 8 to 11 or 15 insert '\0'.
	 */
	private static void decodeUtf8(byte[] data, int offset, int length, StringBuffer buffer, int position) {
		int pos = 0;
		int chVal;
		do {
			if (pos >= length)
				break;
			chVal = data[offset + pos] & 0xff;
			if (chVal > 0x7f)
				break;
			pos++;
			buffer.insert(position++, (char)chVal);
		} while (true);
		while (pos < length) {
			chVal = data[offset + pos++] & 0xff;
			char c = '\0';
			switch (chVal >> 4) {
			default:
				break;
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				c = (char)chVal;
				break;

			// Two-byte form: C3 A9 gives (3 << 6) | 0x29 = 0xE9.
			case 12:
			case 13:
				byte next6Bits = data[offset + pos++];
				c = (char)((chVal & 0x1f) << 6 | (next6Bits & 0x3f) << 0);
				break;

			case 14:
				byte mid6Bits = data[offset + pos++];
				byte last6Bits = data[offset + pos++];
				c = (char)((chVal & 0xf) << 12 | (mid6Bits & 0x3f) << 6 | (last6Bits & 0x3f) << 0);
				break;
			}
			buffer.insert(position++, c);
		}
	}

}
