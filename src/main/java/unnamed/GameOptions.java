/*
 * Holds the player's settings with their defaults; copyFrom overwrites all six fields from another
 * instance.
 */
package unnamed;

public final class GameOptions {
	public long frameDelay;
	public boolean hintEnabled;
	public boolean soundEnabled;
	public boolean vibrationEnabled;
	public boolean animationsEnabled;
	public boolean musicEnabled;

	public final void copyFrom(GameOptions other) {
		this.frameDelay = other.frameDelay;
		this.soundEnabled = other.soundEnabled;
		this.vibrationEnabled = other.vibrationEnabled;
		this.musicEnabled = other.musicEnabled;
		this.hintEnabled = other.hintEnabled;
		this.animationsEnabled = other.animationsEnabled;
	}

	/**
	 * Defaults: frame delay 10, vibration, music and animations on, sound and hints off.
	 */
	public GameOptions() {
		frameDelay = 10L;
		soundEnabled = false;
		vibrationEnabled = true;
		musicEnabled = true;
		hintEnabled = false;
		animationsEnabled = true;
	}
}
