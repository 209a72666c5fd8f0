/*
 * Persists scores, puzzle progress and per-difficulty level data in numbered record-store records.
 * It works through the static read and write cursors of GameCanvas, which the methods rewind
 * before use. Record 4 holds the main save: saveAll writes it and loadAll reads it back in exactly
 * the same field order, and record 5 holds the palette index. Records 0–2, one per difficulty,
 * hold 492-byte level blocks that saveLevel appends and saveIntArray patches, with in-memory
 * copies cached in easyData, mediumData and hardData. The single instance is built lazily and
 * loads record 4 at once.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

public final class SaveStore {
    public WordHuntCanvas canvas;
    
    /**
     * Number of score slots. The four per-slot arrays below are sized from it, so it must be
     * declared before them.
     */
    private int slotCount = 3;
    
    public int[] gamesPlayed = new int[slotCount];

    public int[] scores = new int[slotCount];

    public int[] times = new int[slotCount];

    public int[] totalTimes = new int[slotCount];

    /**
     * Starts as three -1 values; loadAll and saveAll walk its own length rather than slotCount.
     */
    public int[] selected = {-1, -1, -1};

    /**
     * Cached copies of records 0, 1 and 2. When a field is null, the next saveLevel or
     * saveIntArray loads that record from the store first.
     */
    public byte[] easyData = null;
    public byte[] mediumData = null;
    public byte[] hardData = null;
    /**
     * The grown copy that saveLevel builds when appending. After saveRecord, that difficulty's
     * cache field points at it.
     */
    public byte[] buffer = null;
    
    private static SaveStore instance;
    /**
     * Synchronized so that concurrent first calls create only one instance. Construction
     * immediately runs loadAll, which writes into the canvas returned by
     * WordHuntCanvas.getInstance().
     */
    public static synchronized SaveStore getInstance() {
    	if (instance == null) {
    		instance = new SaveStore(WordHuntCanvas.getInstance());
    	}
    	return instance;
    }
    
    private SaveStore(WordHuntCanvas canvas) {
        this.canvas = canvas;
        loadAll();
    }

    // Load game extra data from RMS
    public final void loadExtra() {
        // Uses its own record, 5, so the palette index can be read without parsing record 4.
        GameCanvas.readOffset=0;
        // Record 5 holds one int, paletteIndex; when the record is missing paletteIndex keeps its current
        // value.
        GameCanvas.readBuffer = GameCanvas.loadRecord(5);
        if (GameCanvas.readBuffer != null) {                
            WordHuntCanvas.paletteIndex=GameCanvas.readInt();
        }
    }

    // Load game data from RMS
    public final void loadAll() {
        // Rewinds the shared read cursor; the read helpers continue from readOffset, so a stale
        // offset would misalign every field that follows.
        GameCanvas.readOffset=0;
        GameCanvas.readBuffer = GameCanvas.loadRecord(4);

        if (GameCanvas.readBuffer != null) {
            // Load the game data.
            for (int k = 0; k < this.slotCount; k++) {
                this.gamesPlayed[k] = GameCanvas.readInt();
                this.scores[k] = GameCanvas.readInt();
                this.times[k] = GameCanvas.readInt();
                this.totalTimes[k] = GameCanvas.readInt();
            }
            for (int k = 0; k < this.selected.length; k++) {
                this.selected[k] = GameCanvas.readInt();
            }
            // The three flag lengths come before their bytes, so each array is reallocated to the
            // stored size before being filled.
            this.canvas.elementaryLength = GameCanvas.readInt();
            this.canvas.intermediateLength = GameCanvas.readInt();
            this.canvas.expertLength = GameCanvas.readInt();
            this.canvas.elementaryFlags = new byte[this.canvas.elementaryLength];
            this.canvas.intermediateFlags = new byte[this.canvas.intermediateLength];
            this.canvas.expertFlags = new byte[this.canvas.expertLength];
            for (int k = 0; k < this.canvas.elementaryLength; k++) {
                this.canvas.elementaryFlags[k] = GameCanvas.readByte();
            }
            for (int k = 0; k < this.canvas.intermediateLength; k++) {
                this.canvas.intermediateFlags[k] = GameCanvas.readByte();
            }
            for (int k = 0; k < this.canvas.expertLength; k++) {
                this.canvas.expertFlags[k] = GameCanvas.readByte();
            }

            // difficulty is stored as a string between the flag bytes and puzzleIndex.
            WordHuntCanvas.instance.difficulty = GameCanvas.readString();
            this.canvas.puzzleIndex = GameCanvas.readInt();
            this.canvas.sessionCount = GameCanvas.readInt();
            // sessionCount is stored before wordsFound, matching the write order in saveAll().
            Puzzles.wordsFound = GameCanvas.readInt();
            // foundWords is sized from the stored sessionCount, so it matches whatever length
            // saveAll last wrote.
            this.canvas.foundWords = new boolean[this.canvas.sessionCount];
            for (int k = 0; k < this.canvas.sessionCount; k++) {
                this.canvas.foundWords[k] = GameCanvas.readBoolean();
            }
            // Both grids are read as fixed 10x10 blocks, so Puzzles.markedCells and cellWord must
            // be at least that size.
            for (int row = 0; row < 10; row++) {
                for (int col = 0; col < 10; col++) {
                    Puzzles.markedCells[row][col] = GameCanvas.readBoolean();
                }
            }
            for (int row = 0; row < 10; row++) {
                for (int col = 0; col < 10; col++) {
                    Puzzles.cellWord[row][col] = GameCanvas.readInt();
                }
            }
            // GameState.running is the last field, matching the final write in saveAll.
            GameState.running = GameCanvas.readBoolean();

        } else {
            // Without a record, only the slot statistics are zeroed; selected, the flag arrays and
            // the canvas fields keep their current values.
            for (int k = 0; k < this.slotCount; k++) {
                this.gamesPlayed[k] = 0;
                this.scores[k] = 0;
                this.times[k] = 0;
                this.totalTimes[k] = 0;
            }

        }
    }

    // Save the game data to RMS
    public final void saveAll() {
        GameCanvas.writeOffset = 0;
        // Fixed 5032-byte buffer. Everything written below, including the variable-length flag
        // arrays and the difficulty string, has to fit in it.
        GameCanvas.writeBuffer = new byte[5032];
        for (int k = 0; k < this.slotCount; k++) {
            GameCanvas.writeInt(this.gamesPlayed[k]);
            GameCanvas.writeInt(this.scores[k]);
            GameCanvas.writeInt(this.times[k]);
            GameCanvas.writeInt(this.totalTimes[k]);
        }
        for (int k = 0; k < this.selected.length; k++) {
            GameCanvas.writeInt(this.selected[k]);
        }
        // Each length is taken from its array before writing, so loadAll's counts match the bytes
        // that follow.
        this.canvas.elementaryLength = this.canvas.elementaryFlags.length;
        GameCanvas.writeInt(this.canvas.elementaryLength);
        this.canvas.intermediateLength = this.canvas.intermediateFlags.length;
        GameCanvas.writeInt(this.canvas.intermediateLength);
        this.canvas.expertLength = this.canvas.expertFlags.length;
        GameCanvas.writeInt(this.canvas.expertLength);
        for (int k = 0; k < this.canvas.elementaryLength; k++) {
            GameCanvas.writeByte(this.canvas.elementaryFlags[k]);
        }
        for (int k = 0; k < this.canvas.intermediateLength; k++) {
            GameCanvas.writeByte(this.canvas.intermediateFlags[k]);
        }
        for (int k = 0; k < this.canvas.expertLength; k++) {
            GameCanvas.writeByte(this.canvas.expertFlags[k]);
        }
        GameCanvas.writeString(WordHuntCanvas.instance.difficulty);
        GameCanvas.writeInt(this.canvas.puzzleIndex);

        // With no session in progress, a 10-entry all-false array is created and saved, so loadAll
        // still gets a count and matching booleans.
        if (this.canvas.foundWords == null) {
            this.canvas.sessionCount = 10;
            this.canvas.foundWords = new boolean[this.canvas.sessionCount];
        }
        this.canvas.sessionCount = this.canvas.foundWords.length;
        GameCanvas.writeInt(this.canvas.sessionCount);
        GameCanvas.writeInt(Puzzles.wordsFound);
        for (int k = 0; k < this.canvas.sessionCount; k++) {
            GameCanvas.writeBoolean(this.canvas.foundWords[k]);
        }
        // Save puzzle grid status
        for (int row = 0; row < 10; row++) {
            for (int col = 0; col < 10; col++) {
                GameCanvas.writeBoolean(Puzzles.markedCells[row][col]);
            }
        }
        for (int row = 0; row < 10; row++) {
            for (int col = 0; col < 10; col++) {
                GameCanvas.writeInt(Puzzles.cellWord[row][col]);
            }
        }
        GameCanvas.writeBoolean(GameState.running);
        // Write the game data to the record store
        GameCanvas.saveRecord(4, GameCanvas.writeBuffer);

    }

    // Reset all game puzzle status
    public final void resetAll() {

        // The loops run to the stored lengths, which saveAll and loadAll keep equal to the array
        // sizes. The cleared state is then written back through saveAll.
        for (int k = 0; k < this.canvas.elementaryLength; k++) {
            this.canvas.elementaryFlags[k] = 0;
        }
        for (int k = 0; k < this.canvas.intermediateLength; k++) {
            this.canvas.intermediateFlags[k] = 0;
        }
        for (int k = 0; k < this.canvas.expertLength; k++) {
            this.canvas.expertFlags[k] = 0;
        }
        for (int k = 0; k < this.slotCount; k++) {
            this.gamesPlayed[k] = 0;
            this.scores[k] = 0;
            this.times[k] = 0;
            this.totalTimes[k] = 0;
        }
        this.saveAll();

    }

    // Save a level's strings, appending a new block to the record
    public final void saveLevel(int difficulty, String[] strings) throws IOException, RecordStoreException {
        // Records 0–2 are laid out as 492-byte blocks, with block n starting at n * 492 as
        // loadLevel expects, followed by 32 spare bytes. Appending a level writes at length - 32
        // into a copy 492 bytes longer. A new record is 524 bytes written from 0; the next save
        // writes at 492 into 1016 bytes, and the one after writes at 984 into 1508.
        GameCanvas.writeOffset = 0;
        try {
            switch (difficulty) {
                case 0:
                    // A null cache loads the stored record; if none exists, the first block goes
                    // into a fresh 524-byte array.
                    if (this.easyData == null) {
                        this.easyData = GameCanvas.loadRecord(difficulty);
                        if (this.easyData == null) {
                            this.easyData = new byte[524];
                            GameCanvas.writeBuffer = this.easyData;
                        } else {
                            GameCanvas.writeOffset = this.easyData.length - 32;
                            this.buffer = new byte[this.easyData.length + 492];
                            for (int k = 0; k < this.easyData.length; k++) {
                                this.buffer[k] = this.easyData[k];
                            }
                            GameCanvas.writeBuffer = this.buffer;
                            // The cache is cleared while the grown copy is built and is set again
                            // from writeBuffer only after saveRecord returns. If an exception
                            // comes first, it stays null and the next call reloads the record.
                            this.easyData = null;
                        }
                    } else {
                        GameCanvas.writeOffset = this.easyData.length - 32;
                        this.buffer = new byte[this.easyData.length + 492];
                        for (int k = 0; k < this.easyData.length; k++) {
                            this.buffer[k] = this.easyData[k];
                        }
                        GameCanvas.writeBuffer = this.buffer;
                        this.easyData = null;
                    }
                    break;
                case 1:
                    if (this.mediumData == null) {
                        this.mediumData = GameCanvas.loadRecord(difficulty);
                        if (this.mediumData == null) {
                            this.mediumData = new byte[524];
                            GameCanvas.writeBuffer = this.mediumData;
                        } else {
                            GameCanvas.writeOffset = this.mediumData.length - 32;
                            this.buffer = new byte[this.mediumData.length + 492];
                            for (int k = 0; k < this.mediumData.length; k++) {
                                this.buffer[k] = this.mediumData[k];
                            }
                            GameCanvas.writeBuffer = this.buffer;
                            this.mediumData = null;
                        }
                    } else {
                        GameCanvas.writeOffset = this.mediumData.length - 32;
                        this.buffer = new byte[this.mediumData.length + 492];
                        for (int k = 0; k < this.mediumData.length; k++) {
                            this.buffer[k] = this.mediumData[k];
                        }
                        GameCanvas.writeBuffer = this.buffer;
                        this.mediumData = null;
                    }
                    break;
                case 2:
                    if (this.hardData == null) {
                        this.hardData = GameCanvas.loadRecord(difficulty);
                        if (this.hardData == null) {
                            this.hardData = new byte[524];
                            GameCanvas.writeBuffer = this.hardData;
                        } else {
                            GameCanvas.writeOffset = this.hardData.length - 32;
                            this.buffer = new byte[this.hardData.length + 492];
                            for (int k = 0; k < this.hardData.length; k++) {
                                this.buffer[k] = this.hardData[k];
                            }
                            GameCanvas.writeBuffer = this.buffer;
                            this.hardData = null;
                        }
                    } else {
                        GameCanvas.writeOffset = this.hardData.length - 32;
                        this.buffer = new byte[this.hardData.length + 492];
                        for (int k = 0; k < this.hardData.length; k++) {
                            this.buffer[k] = this.hardData[k];
                        }
                        GameCanvas.writeBuffer = this.buffer;
                        this.hardData = null;
                    }
                    break;
            }
            // The strings are written one after another from writeOffset. loadLevel reads back as
            // many strings as its array holds, so it needs an array of the same length.
            if (GameCanvas.writeBuffer != null) {
                for (int k = 0; k < strings.length; k++) {
                    GameCanvas.writeString(strings[k]);
                }
            }
            // The whole buffer is passed to saveRecord and then cached for this difficulty.
            GameCanvas.saveRecord(difficulty, GameCanvas.writeBuffer);
            switch (difficulty) {
                case 0:
                    this.easyData = GameCanvas.writeBuffer;
                    break;
                case 1:
                    this.mediumData = GameCanvas.writeBuffer;
                    break;
                case 2:
                    this.hardData = GameCanvas.writeBuffer;
                    break;
            }
        } catch (Exception ex) {
            // Any failure inside the try is caught and only logged, so the declared exceptions do
            // not reach callers from this method.
            System.out.println("Exception in pref savelevel");
        }
    }

    // Load the strings of a specific level.
    public final void loadLevel(int difficulty, int level, String[] strings) throws IOException, RecordStoreException {
        GameCanvas.readOffset=0;

        try {
            GameCanvas.readBuffer = GameCanvas.loadRecord(difficulty);
        } catch (Exception ex) {
            System.out.println("wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww");
        }

        try {
            if (GameCanvas.readBuffer != null) {
                // Level n starts at n * 492, the block layout saveLevel builds; for example, level
                // 2 reads from byte 984.
                GameCanvas.readOffset = level * 492;
                for (int k = 0; k < strings.length; k++) {
                    strings[k] = GameCanvas.readString();
                }

            }
        } catch (Exception ex) {
            // Read failures are only logged. Entries already read keep their new values, and the
            // rest keep their old ones.
            System.out.println("Exception in pref load level");
        }
    }

    // Save a int Array object
    public final void saveIntArray(int difficulty, int[] values) throws IOException, RecordStoreException {
        // Unlike saveLevel, this writes into the cached array in place, at length - 192 - 32. That
        // is offset 300 inside the last block: 300 for a 524-byte record and 792 (492 + 300) for
        // 1016 bytes. The values therefore land in the most recently appended level, where
        // loadIntArray reads for that level.
        GameCanvas.writeOffset = 0;
        switch (difficulty) {
            case 0:
                if (this.easyData == null) {
                    this.easyData = GameCanvas.loadRecord(difficulty);
                    // With no stored record, a new 524-byte array is written from offset 0.
                    if (this.easyData == null) {
                        this.easyData = new byte[524];
                        GameCanvas.writeBuffer = this.easyData;
                    } else {
                        GameCanvas.writeOffset = this.easyData.length - 192 - 32;
                        GameCanvas.writeBuffer = this.easyData;
                    }
                } else {
                    GameCanvas.writeOffset = this.easyData.length - 192 - 32;
                    GameCanvas.writeBuffer = this.easyData;
                }
                break;
            case 1:
                if (this.mediumData == null) {
                    this.mediumData = GameCanvas.loadRecord(difficulty);
                    if (this.mediumData == null) {
                        this.mediumData = new byte[524];
                        GameCanvas.writeBuffer = this.mediumData;
                    } else {
                        GameCanvas.writeOffset = this.mediumData.length - 192 - 32;
                        GameCanvas.writeBuffer = this.mediumData;
                    }
                } else {
                    GameCanvas.writeOffset = this.mediumData.length - 192 - 32;
                    GameCanvas.writeBuffer = this.mediumData;
                }
                break;
            case 2:
                if (this.hardData == null) {
                    this.hardData = GameCanvas.loadRecord(difficulty);
                    if (this.hardData == null) {
                        this.hardData = new byte[524];
                        GameCanvas.writeBuffer = this.hardData;
                    } else {
                        GameCanvas.writeOffset = this.hardData.length - 192 - 32;
                        GameCanvas.writeBuffer = this.hardData;
                    }
                } else {
                    GameCanvas.writeOffset = this.hardData.length - 192 - 32;
                    GameCanvas.writeBuffer = this.hardData;
                }
                break;
        }
        if (GameCanvas.writeBuffer != null) {
            // The length is written first so that loadIntArray can size its result.
            GameCanvas.writeInt(values.length);
            for (int k = 0; k < values.length; k++) {
                GameCanvas.writeInt(values[k]);
            }
        }
        // There is no catch here, so any exception from the record calls propagates to the caller.
        GameCanvas.saveRecord(difficulty, GameCanvas.writeBuffer);
        switch (difficulty) {
            case 0:
                this.easyData = GameCanvas.writeBuffer;
                break;
            case 1:
                this.mediumData = GameCanvas.writeBuffer;
                break;
            case 2:
                this.hardData = GameCanvas.writeBuffer;
                break;
        }
    }

    // Load a int Array object. Get specific level.
    public final int[] loadIntArray(int difficulty, int level) throws IOException, RecordStoreException {
        // Stays null when the record does not exist.
        int[] values = null;
        GameCanvas.readOffset=0;
        GameCanvas.readBuffer = GameCanvas.loadRecord(difficulty);
        if (GameCanvas.readBuffer != null) {
            // Uses the same block arithmetic as saveIntArray; for example, level 1 starts reading
            // at 492 + 300 = 792.
            GameCanvas.readOffset = level * 492 + 300;

            values = new int[GameCanvas.readInt()];
            for (int k = 0; k < values.length; k++) {
                values[k] = GameCanvas.readInt();
            }
        }
        return values;
    }

}
