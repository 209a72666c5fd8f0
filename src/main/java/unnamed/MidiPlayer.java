/*
 * Holds up to slotCount loaded sounds, each with its bytes, MIME type, loop count and priority,
 * and plays at most one of them through a single shared Player. play only records a pending slot
 * after priority checks. run then stops the current sound, either rewinds or rebuilds the Player,
 * and starts the pending slot. playerUpdate records the player that reached end of media, and the
 * next run re-queues that slot while its remaining loop count is nonzero. After release, run, load
 * and play do nothing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer implements Runnable, PlayerListener
{
    private GameCanvas game;
    private byte[][] data;
    private String[] mimeTypes;
    private int[] loopCounts;
    private int[] priorities;
    /**
     * Plays left per slot. play resets it from loopCounts, and run decrements it only while it is
     * positive. A negative count never reaches zero, so that slot repeats until it is stopped or
     * replaced.
     */
    private int[] remainingLoops;
    private int slotCount;
    /**
     * Slot queued for the next run call, or -1 when nothing is queued.
     */
    private int pendingIndex;
    /**
     * Slot whose start last succeeded; stopPlayback sets it back to -1.
     */
    private int currentIndex;
    private int volume;
    private Player player;
    /**
     * Slot whose bytes the current Player was built from. It survives stopPlayback, so replaying
     * the same slot rewinds the existing Player instead of creating a new one.
     */
    private int playingIndex;
    /**
     * Written by playerUpdate and consumed and cleared by the next run.
     */
    private Player endedPlayer;
    private volatile boolean stopped;
    
    public MidiPlayer(final GameCanvas game, final int slotCount) {
        this.volume = 100;
        this.game = game;
        this.pendingIndex = -1;
        this.currentIndex = -1;
        this.slotCount = slotCount;
        this.data = new byte[slotCount][];
        this.mimeTypes = new String[slotCount];
        this.loopCounts = new int[slotCount];
        this.priorities = new int[slotCount];
        this.remainingLoops = new int[slotCount];
        this.playingIndex = -1;
        game.midiPlayer = this;
    }
    
    public final synchronized void release() {
        if (!this.stopped) {
            this.stopped = true;
            // Unloading slot -1 walks every slot, which also stops playback and closes the shared
            // Player.
            this.unloadSound(-1);
        }
    }
    
    private boolean canPlay() {
        // The canvas's sound state is refreshed before soundEnabled is read.
        this.game.refreshSound();
        return !this.stopped && this.game.soundEnabled;
    }
    
    public final void setEnabled(final boolean enabled) {
        // Acts only on an actual change; playback is stopped before the flag flips in either
        // direction.
        if (this.canPlay() != enabled) {
            this.stopPlayback();
            this.game.soundEnabled = enabled;
            this.game.refreshSound();
        }
    }
    
    private static String mimeTypeFor(final byte type) {
        // Type 8 maps to a tone sequence; every other type is treated as MIDI.
        if (type == 8) {
            return "audio/x-tone-seq";
        }
        return "audio/midi";
    }
    
    private static Player createPlayer(final byte[] bytes, final String mimeType) throws MediaException, IOException {
        return Manager.createPlayer(new ByteArrayInputStream(bytes), mimeType);
    }
    
    public final synchronized void run() {
        if (!this.canPlay()) {
            return;
        }
        if (this.endedPlayer != null) {
            // Replay the finished sound while it still has loops left.
            if (this.endedPlayer == this.player && ((this.remainingLoops[this.currentIndex] < 0 || this.remainingLoops[this.currentIndex] > 0) && this.pendingIndex == -1)) {
                this.pendingIndex = this.currentIndex;
            }
            this.endedPlayer = null;
        }
        final int slot;
        // The slot is copied first because stopPlayback on the next lines resets pendingIndex to
        // -1.
        if ((slot = this.pendingIndex) >= 0) {
            if (this.currentIndex >= 0) {
                this.stopPlayback();
            }
            // A Player built for a different slot is closed. One built for this slot is kept and
            // rewound below.
            if (this.playingIndex != slot && this.player != null) {
                // Removing a listener from a closed player is skipped.
                if (this.player.getState() != Player.CLOSED) {
                    this.player.removePlayerListener(this);
                }
                this.player.close();
                this.player = null;
                this.playingIndex = -1;
            }
            this.pendingIndex = -1;
            if (this.player != null && this.player.getState() != Player.CLOSED) {
                try {
                    this.player.setMediaTime(0L);
                }
                catch (Throwable t) {}
            }
            else {
                try {
                    this.player = null;
                    this.player = createPlayer(this.data[slot], this.mimeTypes[slot]);
                    this.playingIndex = slot;
                }
                catch (Throwable t) {
                    // The request has already been cleared, so a Player that cannot be created
                    // drops the request silently.
                    return;
                }
            }
            // Removing before adding keeps a reused Player from getting this listener twice.
            this.player.removePlayerListener(this);
            this.player.addPlayerListener(this);
            // With loops 3, play sets the count to 3. Successive runs take it to 2, 1 and 0, and
            // an end at 0 is not re-queued, so the slot sounds three times; loops 0 sounds once.
            if (this.remainingLoops[slot] > 0) {
                --this.remainingLoops[slot];
            }
            try {
                // Each start plays a single pass; repeats come from the END_OF_MEDIA path in run.
                this.player.setLoopCount(1);
            }
            catch (Throwable t) {}
            try {
                this.player.realize();
            }
            catch (Throwable t) {}
            final int state;
            VolumeControl volumeControl;
            // A VolumeControl is only asked for once the player is realised.
            if ((state = this.player.getState()) != Player.CLOSED && state != Player.UNREALIZED && (volumeControl = (VolumeControl)this.player.getControl("VolumeControl")) != null) {
                volumeControl.setLevel(this.volume);
            }
            try {
                this.player.start();
                // currentIndex is only updated when start did not throw.
                this.currentIndex = slot;
            }
            catch (Throwable t) {}
        }
    }
    
    /**
     * Replaces any earlier sound in the slot (unloading it first) and stores the loop count and
     * priority that play and run use.
     */
    public final synchronized void load(final int slot, final int resourceId, final int loops, final int priority) {
        if (this.stopped) {
            return;
        }
        if (this.hasData(slot)) {
            this.unloadSound(slot);
        }
        final byte[] bytes = ResourceLoader.loadBytes(resourceId);
        final byte type = ResourceLoader.loadType(resourceId);
        this.mimeTypes[slot] = mimeTypeFor(type);
        this.data[slot] = bytes;
        this.loopCounts[slot] = loops;
        this.priorities[slot] = priority;
    }
    
    private synchronized void unloadSound(final int slot) {
        if (slot == -1) {
            for (int i = 0; i < this.slotCount; ++i) {
                this.unloadSound(i);
            }
            return;
        }
        // The Player is only torn down when this slot is queued, started or owns it; other slots
        // just drop their bytes.
        if (this.currentIndex == slot || this.pendingIndex == slot || this.playingIndex == slot) {
            this.endedPlayer = null;
            this.stopPlayback();
            if (this.player != null) {
                if (this.player.getState() != Player.CLOSED) {
                    this.player.removePlayerListener(this);
                }
                this.player.close();
                this.player = null;
                this.playingIndex = -1;
            }
        }
        this.data[slot] = null;
    }
    
    public final void play(final int slot) {
        if (!this.canPlay() || !this.hasData(slot)) {
            return;
        }
        // Not synchronised. A queued or started sound of higher priority blocks a lower-priority
        // request; equal priority replaces it.
        if (this.pendingIndex >= 0 && this.priorities[this.pendingIndex] > this.priorities[slot]) {
            return;
        }
        final Player player = this.player;
        // Only a sound that is actually STARTED blocks; a stopped or finished higher-priority slot
        // does not.
        if (this.currentIndex >= 0 && player != null && player.getState() == Player.STARTED && this.priorities[slot] < this.priorities[this.currentIndex]) {
            return;
        }
        this.pendingIndex = slot;
        // Each request restarts the slot's loop budget.
        this.remainingLoops[slot] = this.loopCounts[slot];
    }
    
    public final synchronized void stopPlayback() {
        if (this.currentIndex >= 0) {
            try {
                if (this.player.getState() == Player.STARTED) {
                    this.player.stop();
                }
            }
            catch (Throwable t) {}
        }
        // Clearing endedPlayer stops a pending end-of-media event from re-queuing the stopped
        // sound.
        this.pendingIndex = -1;
        this.currentIndex = -1;
        this.endedPlayer = null;
    }
    
    public final boolean hasData(final int slot) {
        return this.data[slot] != null;
    }
    
    public final synchronized boolean isPlaying(final int slot) {
        // Slot -1 asks whether any slot is playing.
        if (slot == -1) {
            for (int i = 0; i < this.slotCount; ++i) {
                if (this.isPlaying(i)) {
                    return true;
                }
            }
            return false;
        }
        return !this.stopped && this.playingIndex == slot && this.player != null && this.player.getState() == Player.STARTED;
    }
    
    public final void playerUpdate(final Player endedPlayer, final String event, final Object eventData) {
        // Only end-of-media is recorded here; the replay decision is made in run.
        if (PlayerListener.END_OF_MEDIA.equals(event)) {
            this.endedPlayer = endedPlayer;
        }
    }
}
