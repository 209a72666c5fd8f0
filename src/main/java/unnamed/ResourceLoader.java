package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * Resource id n is the class-path file /res/n.
 */
public final class ResourceLoader {

	public static DataInputStream openStream(int id) {
		// getResourceAsStream returns null for a missing file. The failure then shows up on the
		// first read.
		return new DataInputStream(ResourceLoader.class.getResourceAsStream("/res/" + id));
	}

	/**
	 * Returns null if opening or reading throws, since every exception is caught here.
	 */
	public static byte[] loadBytes(int id) {
		byte[] bytes = null;
		try {
			DataInputStream in = openStream(id);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			// read returns -1 at end of stream, which ends the copy.
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			in.close();
			bytes = out.toByteArray();
		} catch (Exception e) {}
		return bytes;
	}

	// Every sound is a MIDI file.
	public static byte loadType(int id) {
		return 0;
	}

	public static Image createImage(int id, byte[] bytes) {
		// bytes must not be null, so a failed loadBytes makes loadImage throw.
		return Image.createImage(bytes, 0, bytes.length);
	}

	public static Image loadImage(int id) {
		return createImage(id, loadBytes(id));
	}

	/**
	 * A u16 count, ten shorts per glyph in Glyph.readFields order, then one PNG for all glyphs.
	 */
	public static Glyph[] loadGlyphs(int id) {
		byte[] bytes = loadBytes(id);
		Glyph[] glyphs = null;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
			glyphs = new Glyph[in.readUnsignedShort()];
			short[] header = new short[10];
			for (int i = 0; i < glyphs.length; i++) {
				for (int j = 0; j < 10; j++)
					header[j] = in.readShort();
				glyphs[i] = new Glyph();
				glyphs[i].readFields(header);
			}
			// The image is whatever follows the 2-byte count and 20 bytes per glyph. For example,
			// 3 glyphs in a 300-byte file leave 300 - 2 - 60 = 238 bytes.
			byte[] png = new byte[bytes.length - 2 - 20 * glyphs.length];
			in.readFully(png);
			Glyph.assignImage(glyphs, id, png);
		} catch (Exception e) {}
		// Null when there are no bytes. If parsing throws after the count is read, the array comes
		// back with the later entries null.
		return glyphs;
	}

	public static PackedSprite loadPackedSprite(int id) {
		return PackedSprite.load(id);
	}

	public static CompressedStringTable loadStrings(int id) {
		byte[] bytes = loadBytes(id);
		// A failed load leaves bytes null, and bytes.length then throws.
		return new CompressedStringTable(new DataInputStream(new ByteArrayInputStream(bytes)), bytes.length);
	}

	// Each id is its own file, so there is no cache to drop.
	public static void release() {}

	public static void clearCache() {}
}
