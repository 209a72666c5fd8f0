/*
 * Holds one 10-by-10 word-search grid and the text parsers that fill it. Letters go into the
 * shared letters array, either from a bundled resource through readLetters and fillBoard or from
 * the save store through loadStoredPuzzle. collectLetters then reads a straight line of them back
 * using 1-based column and row. The token readers set the shared endReached flag when a '$' ends
 * the data, and readStrings, readInts and readIntArray stop on it. The constructor also centres
 * the grid on the screen.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class PuzzleData
{
    public String[][] board;
    public int startX;
    public int startY;
    public int cellWidth;
    public int cellHeight;
    public int cursorCol;
    public int cursorRow;
    public int startCol;
    public int startRow;
    public int tickerCount;
    /**
     * Integer list loaded from the save store alongside the letters of a stored puzzle.
     */
    public int[] wordEnds;
    public String[] wordList;
    public int wordTotal;
    public int wordStartCol;
    public int wordStartRow;
    public int wordEndCol;
    public int wordEndRow;
    public int tickerOffset;
    public int tickerX;
    public int builtInLevels;
    public int tickerIndex;
    public int tickerGap;
    public int tickerDrawIndex;
    public int originX;
    public int originY;
    /**
     * Flat row-major grid of 100 entries; column x, row y (both 1-based) sits at (y - 1) * 10 + x
     * - 1.
     */
    public String[] letters;
    /**
     * True when the last token read ended at a '$' rather than at a separator or newline.
     */
    public boolean endReached;
    
    public PuzzleData() {
        this.cursorCol = 0;
        this.cursorRow = 0;
        this.tickerCount = 10;
        this.wordTotal = 0;
        this.wordStartCol = 0;
        this.wordStartRow = 0;
        this.wordEndCol = 0;
        this.wordEndRow = 0;
        this.tickerOffset = 40;
        this.tickerIndex = 0;
        this.tickerGap = 10;
        this.letters = new String[100];
        new Vector();
        this.endReached = false;
        this.board = new String[10][10];
        WordHuntCanvas.instance.textRenderer.setGlyphs(WordHuntCanvas.mainTiles);
        this.cellWidth = 9;
        this.cellHeight = 9;
        // Centres the grid horizontally; with a 240-pixel screen and ten cells of width 9,
        // startX is (240 - 90) >> 1 = 75.
        this.startX = WordHuntCanvas.screenWidth - this.cellWidth * 10 >> 1;
        // The shift binds looser than the subtraction, so the centred value is computed first and
        // boardOffsetY is then taken off it.
        this.startY = (WordHuntCanvas.screenHeight - this.cellHeight * 10 >> 1) - GameState.boardOffsetY;
        this.originX = this.startX;
        this.originY = this.startY;
    }
    
    // Skips to the (puzzleIndex + 1)-th '$' marker, then reads comma or line separated entries up to '~'.
    private String[] readLetters(final int puzzleIndex, final int resourceId) {
        final DataInputStream dataInputStream = ResourceLoader.openStream(resourceId);
        int entryIndex = 0;
        // Each entry begins with this space before its characters, so a letter A is stored as "
        // A". collectLetters strips these spaces when it joins entries.
        String entry = " ";
        int markers = 0;
        try {
            char c;
            // Example: with puzzleIndex 1, the first '$' raises markers to 1 and the second '$'
            // ends the skip.
            while ((c = (char)dataInputStream.read()) != '$' || markers != puzzleIndex) {
                if (c != '$') {
                    continue;
                }
                if (markers == puzzleIndex) {
                    break;
                }
                ++markers;
            }
            while (true) {
                c = (char)dataInputStream.read();
                // A newline, comma or '~' closes an entry, and carriage returns are dropped, so
                // CRLF files give the same entries.
                if (c != '\n' && c != '~' && c != ',') {
                    if (c != '\r') {
                        entry = new StringBuffer(String.valueOf(entry)).append(c).toString();
                    }
                    continue;
                }
                this.letters[entryIndex] = new StringBuffer().append(entry).toString();
                entry = " ";
                ++entryIndex;
                if (c == '~') {
                    dataInputStream.close();
                    break;
                }
            }
        }
        catch (Exception ex) {}
        // Read errors are swallowed, and the shared letters array is returned with whatever
        // entries were filled.
        return this.letters;
    }
    
    public final void loadStoredPuzzle(final int puzzleNumber, final String level) {
        try {
            int baseIndex = 0;
            int difficulty = 0;
            if (level.equals("Elementary")) {
                // puzzleNumber counts built-in puzzles too; subtracting the level's built-in count
                // gives the stored index. For example, 10 built-in and puzzleNumber 12 give stored
                // puzzle 2.
                baseIndex = WordHuntCanvas.instance.elementaryCount;
                difficulty = 0;
            }
            else if (level.equals("Intermediate")) {
                baseIndex = WordHuntCanvas.instance.intermediateCount;
                difficulty = 1;
            }
            else if (level.equals("Expert")) {
                baseIndex = WordHuntCanvas.instance.expertCount;
                difficulty = 2;
            }
            // An unrecognised level leaves baseIndex and difficulty at 0, so it reads as
            // Elementary.
            GameState.saveStore.loadLevel(difficulty, puzzleNumber - baseIndex, this.letters);
            this.wordEnds = GameState.saveStore.loadIntArray(difficulty, puzzleNumber - baseIndex);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public final void fillBoard(final int puzzleIndex, final int resourceId) {
        final String[] letters = this.readLetters(puzzleIndex, resourceId);
        for (int i = 0; i < 10; ++i) {
            for (int j = 0; j < 10; ++j) {
                // Board row i, column j takes entry 10 * i + j, matching the row-major layout of
                // letters.
                this.board[i][j] = letters[10 * i + j];
            }
        }
    }
    
    /**
     * Discards linesToSkip lines, then reads a count followed by that many integers. It returns
     * null if parsing or reading fails, and the stream is closed either way.
     */
    public final int[] readIntsAfterSkip(final int resourceId, final int linesToSkip) {
        final DataInputStream dataInputStream = ResourceLoader.openStream(resourceId);
        int[] intArray = null;
        try {
            for (int i = 0; i < linesToSkip; ++i) {
                readLine(dataInputStream);
            }
            intArray = readIntArray(dataInputStream);
        }
        catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                dataInputStream.close();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return intArray;
    }
    
    public final String collectLetters(final int x1, final int y1, final int x2, final int y2) {
        String letters = "";
        // Only horizontal, vertical and 45-degree lines are accepted; any other pair gives an
        // empty string.
        if (x1 != x2 && y1 != y2 && Math.abs(x2 - x1) != Math.abs(y2 - y1)) {
            return letters;
        }
        // Letters are read from (x1, y1) toward (x2, y2), so selecting a word backwards yields it
        // reversed. A single cell matches no branch and yields "".
        if (x1 == x2 && y1 < y2) {
            for (int y = y1; y <= y2; ++y) {
                letters = new StringBuffer(String.valueOf(letters)).append(this.letterAt(x1, y)).toString();
            }
        }
        else if (y1 == y2 && x1 < x2) {
            for (int x = x1; x <= x2; ++x) {
                letters = new StringBuffer(String.valueOf(letters)).append(this.letterAt(x, y1)).toString();
            }
        }
        else if (x1 == x2 && y1 > y2) {
            for (int y = y1; y >= y2; --y) {
                letters = new StringBuffer(String.valueOf(letters)).append(this.letterAt(x1, y)).toString();
            }
        }
        else if (y1 == y2 && x1 > x2) {
            for (int x = x1; x >= x2; --x) {
                letters = new StringBuffer(String.valueOf(letters)).append(this.letterAt(x, y1)).toString();
            }
        }
        else if (x1 < x2 && y1 < y2) {
            // The earlier check makes both spans equal, so x and y end together; for example,
            // (2,3) to (4,5) reads (2,3), (3,4), (4,5).
            for (int y = y1, x = x1; x <= x2; ++x, ++y) {
                letters = new StringBuffer(String.valueOf(letters)).append(this.letterAt(x, y)).toString();
            }
        }
        else if (x1 > x2 && y1 > y2) {
            for (int y = y1, x = x1; x >= x2; --x, --y) {
                letters = new StringBuffer(String.valueOf(letters)).append(this.letterAt(x, y)).toString();
            }
        }
        else if (x1 > x2 && y1 < y2) {
            for (int y = y1, x = x1; x >= x2; --x, ++y) {
                letters = new StringBuffer(String.valueOf(letters)).append(this.letterAt(x, y)).toString();
            }
        }
        else if (x1 < x2 && y1 > y2) {
            for (int y = y1, x = x1; x <= x2; ++x, --y) {
                letters = new StringBuffer(String.valueOf(letters)).append(this.letterAt(x, y)).toString();
            }
        }
        // Move all non-space characters to the front and pad the rest with spaces.
        final char[] chars = letters.toCharArray();
        final char[] compacted = new char[chars.length];
        int length = 0;
        for (int i = 0; i < chars.length; ++i) {
            if (chars[i] != ' ') {
                compacted[length] = chars[i];
                ++length;
            }
        }
        for (int i = length; i < chars.length; ++i) {
            compacted[i] = ' ';
        }
        final String padded = new String(compacted);
        // Entries " C", " A", " T" join to " C A T", compact to "CAT" followed by three spaces,
        // and trim to "CAT". Spaces inside an entry are removed as well.
        return new String(padded.trim());
    }
    
    private String letterAt(final int x, final int y) {
        // Example: (1,1) maps to index 0 and (10,10) to index 99.
        return this.letters[(y - 1) * 10 + x - 1];
    }
    
    public final void loadSolution(final int resourceId) {
        final DataInputStream dataInputStream = ResourceLoader.openStream(resourceId);
        try {
            // The array is read and discarded; only errors are reported.
            this.readIntArray(dataInputStream);
        }
        catch (Exception ex) {
            System.out.println("Error! while reading solution.");
        }
        finally {
            try {
                dataInputStream.close();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    public final String[] readStrings(final ByteArrayInputStream byteArrayInputStream) throws IOException {
        // Reads up to 100 tokens and stops early at '$'; slots after that stay null.
        final String[] letters = new String[100];
        for (int i = 0; i < 100; ++i) {
            letters[i] = this.readToken(byteArrayInputStream, ',');
            if (this.endReached) {
                break;
            }
        }
        return letters;
    }
    
    public final int[] readInts(final ByteArrayInputStream byteArrayInputStream) throws IOException {
        final int length = Integer.parseInt(this.readToken(byteArrayInputStream, ','));
        // Every element needs at least one more byte, so a count above the bytes still available
        // is rejected before the array is allocated.
        if (length < 0 || length > byteArrayInputStream.available()) {
            throw new IOException("Invalid array length: " + length);
        }
        final int[] array = new int[length];
        for (int i = 0; i < length; ++i) {
            array[i] = Integer.parseInt(this.readToken(byteArrayInputStream, ','));
            if (this.endReached) {
                break;
            }
        }
        return array;
    }
    
    private int[] readIntArray(final DataInputStream dataInputStream) throws IOException {
        // Unlike readInts, the count read here is not checked against the remaining input.
        final int length = Integer.parseInt(this.readToken(dataInputStream, ','));
        final int[] array = new int[length];
        for (int i = 0; i < length; ++i) {
            array[i] = Integer.parseInt(this.readToken(dataInputStream, ','));
            if (this.endReached) {
                break;
            }
        }
        return array;
    }
    
    // Reads up to the separator or a line end; a '$' marks the end of the data.
    private String readToken(final ByteArrayInputStream byteArrayInputStream, final char separator) throws IOException {
        final StringBuffer sb = new StringBuffer();
        char ch;
        while ((ch = (char)byteArrayInputStream.read()) != '$') {
            // The separator or a newline ends the token and clears endReached; trim removes
            // surrounding blanks such as a trailing carriage return.
            if (ch == separator || ch == '\n') {
                this.endReached = false;
                return sb.toString().trim();
            }
            sb.append(ch);
        }
        // Only reaching '$' sets endReached, which the batch readers use to stop.
        this.endReached = true;
        return sb.toString().trim();
    }
    
    private String readToken(final DataInputStream dataInputStream, final char separator) throws IOException {
        final StringBuffer sb = new StringBuffer();
        char ch;
        while ((ch = (char)dataInputStream.read()) != '$') {
            if (ch == separator || ch == '\n') {
                this.endReached = false;
                return sb.toString().trim();
            }
            sb.append(ch);
        }
        this.endReached = true;
        return sb.toString().trim();
    }
    
    private static String readLine(final DataInputStream dataInputStream) throws IOException {
        final StringBuffer sb = new StringBuffer();
        char c;
        // Reads up to the next newline and returns the line trimmed; the newline itself is
        // consumed.
        while ((c = (char)dataInputStream.read()) != '\n') {
            sb.append(c);
        }
        return sb.toString().trim();
    }
}
