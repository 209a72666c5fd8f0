/*
 * Runs as a Runnable to fetch a batch of puzzles over HTTP for the difficulty chosen in
 * MenuScreen, then stores them. downloadPuzzle first asks the ValidateURL endpoint whether the
 * puzzle is available, then requests it from DownloadURL with noofpuzzles=10. It hands the body to
 * savePuzzle, which parses it with Puzzles.puzzle and writes each puzzle to the save store. The
 * cancelled flag is checked between steps, and statusMessage, success and finished report the
 * outcome. Request parameters come from application properties.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class PuzzleLoader implements Runnable
{
    public WordHuntCanvas midlet;
    public String statusMessage;
    /**
     * Once set, httpGet returns null and downloadPuzzle skips saving; run clears it at the start.
     */
    public boolean cancelled;
    /**
     * When set, the download uses item id 100 instead of Item_ID; run clears it at the end, even
     * after an exception.
     */
    public boolean trial;
    /**
     * Kept in fields so httpGet's finally block can close them and reset them to null.
     */
    public HttpConnection connection;
    public InputStream input;
    public int itemId;
    public boolean success;
    /**
     * reset sets it true; run sets it false once the download attempt has returned.
     */
    public boolean finished;
    
    public PuzzleLoader(final WordHuntCanvas midlet) {
        this.statusMessage = "";
        this.cancelled = false;
        this.midlet = midlet;
    }
    
    public final void reset() {
        this.cancelled = false;
        this.success = false;
        this.finished = true;
    }
    
    public final void run() {
        this.statusMessage = "";
        this.cancelled = false;
        try {
            if (MenuScreen.difficulty == 0) {
                this.success = this.downloadPuzzle("Elementary", GameState.saveStore.selected[MenuScreen.difficulty]);
                // selected is read again after downloadPuzzle, so it already counts every puzzle
                // savePuzzle stored. Going from 0 to 10 saved puzzles gives 100 + 10 - 1 = 109.
                this.midlet.puzzleIndex = 100 + GameState.saveStore.selected[MenuScreen.difficulty] - 1;
            }
            else if (MenuScreen.difficulty == 1) {
                this.success = this.downloadPuzzle("Intermediate", GameState.saveStore.selected[MenuScreen.difficulty]);
                this.midlet.puzzleIndex = 100 + GameState.saveStore.selected[MenuScreen.difficulty] - 1;
            }
            else if (MenuScreen.difficulty == 2) {
                this.success = this.downloadPuzzle("Expert", GameState.saveStore.selected[MenuScreen.difficulty]);
                this.midlet.puzzleIndex = 100 + GameState.saveStore.selected[MenuScreen.difficulty] - 1;
            }
            // If any step above throws, these two updates are skipped and only the stack trace is
            // printed.
            this.finished = false;
            this.midlet.menu.worker = null;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        this.trial = false;
    }
    
    private boolean checkAvailability(final int puzzleIndex) {
        final String validateUrl = this.midlet.midlet.getAppProperty("ValidateURL");
        final String manufacturer = this.midlet.midlet.getAppProperty("Manufacturer_Name");
        final String callingLineId = this.midlet.midlet.getAppProperty("x-up-calling-line-id");
        final String subscriberNumber = this.midlet.midlet.getAppProperty("x-up-subno");
        final String server = this.midlet.midlet.getAppProperty("server");
        final String opid = this.midlet.midlet.getAppProperty("opid");
        final String id = this.midlet.midlet.getAppProperty("id");
        final String itemIdText = this.midlet.midlet.getAppProperty("Item_ID");
        // A missing or non-numeric Item_ID throws here, and the exception propagates out to run's
        // catch.
        this.itemId = Integer.parseInt(itemIdText);
        final String priceId = this.midlet.midlet.getAppProperty("Price_ID");
        final String response;
        // The puzzle number is sent 1-based. A body of "OK" allows the download, "PNOK" sets the
        // status message, and anything else, including null or cancellation, returns false.
        if ((response = this.httpGet(new StringBuffer(String.valueOf(validateUrl)).append("?").append("device=").append(manufacturer).append("&").append("msisdn=").append(callingLineId).append("&").append("subscriberID=").append(subscriberNumber).append("&").append("itemID=").append(itemIdText).append("&").append("priceModelID=").append(priceId).append("&").append("server=").append(server).append("&").append("id=").append(id).append("&").append("opid=").append(opid).append("&puzzleno=").append(puzzleIndex + 1).append("&puzzletype=1&noofpuzzles=10").toString())) != null && !this.cancelled) {
            if (response.trim().equals("OK")) {
                return true;
            }
            if (response.trim().equals("PNOK")) {
                this.statusMessage = "Puzzles not available";
                return false;
            }
        }
        return false;
    }
    
    private boolean downloadPuzzle(final String level, final int puzzleIndex) {
        if (!this.checkAvailability(puzzleIndex) || this.cancelled) {
            return false;
        }
        final String downloadUrl = this.midlet.midlet.getAppProperty("DownloadURL");
        if (this.trial) {
            this.itemId = 100;
        }
        String response;
        // The level picks puzzletype 0, 1 or 2; any name other than Elementary or Intermediate is
        // sent as type 2.
        if (level.equals("Elementary")) {
            response = this.httpGet(new StringBuffer(String.valueOf(downloadUrl)).append("?puzzleno=").append(puzzleIndex + 1).append("&puzzletype=0&noofpuzzles=10&itemID=").append(this.itemId).toString());
        }
        else if (level.equals("Intermediate")) {
            response = this.httpGet(new StringBuffer(String.valueOf(downloadUrl)).append("?puzzleno=").append(puzzleIndex + 1).append("&puzzletype=1&noofpuzzles=10&itemID=").append(this.itemId).toString());
        }
        else {
            response = this.httpGet(new StringBuffer(String.valueOf(downloadUrl)).append("?puzzleno=").append(puzzleIndex + 1).append("&puzzletype=2&noofpuzzles=10&itemID=").append(this.itemId).toString());
        }
        // A null body covers connection errors, a non-200 status and cancellation, and all of them
        // lead to menu 15.
        if (response == null) {
            MenuScreen.currentMenu = 15;
            return false;
        }
        if (response.trim().equals("Puzzles not available")) {
            // Switches to menu 17, lays out string 78 at screen width, and centres it vertically
            // by halving the height left after the line and text.
            MenuScreen.currentMenu = 17;
            WordHuntCanvas.scoreBoard.layout(this.midlet.textRenderer, WordHuntCanvas.strings.getString(78), WordHuntCanvas.screenWidth);
            SelectionMenu.footerOffset = (WordHuntCanvas.screenHeight - GameState.mainLineHeight - WordHuntCanvas.scoreBoard.getHeight() >> 1);
            return false;
        }
        if (response.trim().equals("Puzzles not available")) {
            this.statusMessage = response.trim();
            return false;
        }
        // Saving, refreshing the level list and writing the store all happen only when not
        // cancelled.
        if (!this.cancelled) {
            savePuzzle(level, puzzleIndex, response);
            this.midlet.menu.prepareLevels();
            GameState.saveStore.saveAll();
        }
        return true;
    }
    
    private String httpGet(String url) {
        try {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = new StringBuffer("http://").append(url).toString();
            }
        }
        catch (Exception ex) {
            return null;
        }
        String body;
        try {
            final StringBuffer sb = new StringBuffer();
            this.connection = (HttpConnection)Connector.open(url);
            if (this.connection.getResponseCode() != HttpConnection.HTTP_OK || this.cancelled) {
                return null;
            }
            // getLength returns -1 when the length is unknown; the else branch then reads until
            // the stream ends.
            final int length = (int)this.connection.getLength();
            this.input = this.connection.openInputStream();
            if (length != -1) {
                for (int i = 0; i < length; ++i) {
                    // Each byte becomes one char, so the body is not decoded from any multi-byte
                    // charset.
                    sb.append((char)this.input.read());
                }
            }
            else {
                int value;
                while (this.input != null && (value = this.input.read()) != -1) {
                    sb.append((char)value);
                }
            }
            this.input.close();
            body = sb.toString();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        finally {
            try {
                if (this.input != null) {
                    this.input.close();
                    this.input = null;
                }
            }
            catch (Exception ex) {}
            try {
                if (this.connection != null) {
                    this.connection.close();
                    this.connection = null;
                }
            }
            catch (Exception ex) {}
        }
        // A cancel that arrives during the transfer discards the body already read.
        if (!this.cancelled) {
            return body;
        }
        return null;
    }
    
    // Stores every puzzle in the response; the appended '$' marks the end of the data.
    private static void savePuzzle(final String level, final int puzzleIndex, final String response) {
        int difficulty = 0;
        // The appended '$' makes readToken set endReached after the last puzzle's final number.
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(new StringBuffer(String.valueOf(response.trim())).append("$").toString().getBytes());
        // Each pass adds one to the level's selected count before parsing, then reads 100 letters
        // and a count-prefixed list. For example, "3,4,15,27" after the letters gives {4, 15, 27}.
        do {
            if (level.equals("Elementary")) {
                difficulty = 0;
                ++GameState.saveStore.selected[0];
            }
            else if (level.equals("Intermediate")) {
                difficulty = 1;
                ++GameState.saveStore.selected[1];
            }
            else if (level.equals("Expert")) {
                difficulty = 2;
                ++GameState.saveStore.selected[2];
            }
            try {
                GameState.saveStore.saveLevel(difficulty, Puzzles.puzzle.readStrings(byteArrayInputStream));
                GameState.saveStore.saveIntArray(difficulty, Puzzles.puzzle.readInts(byteArrayInputStream));
            }
            catch (Exception ex) {
                ex.printStackTrace();
                System.out.println("Error in saving puzzle");
                // A parse or store error ends the loop, and puzzles saved in earlier passes stay
                // saved.
                return;
            }
        } while (!Puzzles.puzzle.endReached);
    }
}
