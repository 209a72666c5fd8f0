package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Animator extends RenderNode {
	/** Frame set */
	public PackedSprite sprite;
	/** Number of frames in the current sequence */
	public char frameCount;
	/** Base frame index */
	private char baseIndex; // frameIndex+baseIndex is index in this.sprite.frames
	/** Time carried over to the next step */
	private char remainder;
	/** Current frame */
	public short frameIndex;
	/** Frame that is drawn */
	private short curFrame;
	/** Placement offset of the current frame */
	private short offsetX, offsetY;
	/** number of repetition left */
	private byte repeatsLeft;
	/** Highest frame draw priority reached since the last draw */
	private byte drawPriority;
	/** Mirror and rotation flags applied to movement and drawing */
	public byte transform;
	/** x-position */
	public short x;
	/** y-position */
	public short y;
	/**
	 * Selects the animation sequence <tt>sequenceIndex</tt>.
	 *
	 * @param sequenceIndex
	 * Animation sequence number.
	 */
	public final void setSequence(final int sequenceIndex) {
		// Sequence word: bits 0-9 are the frame count, bits 10-15 the signed repeat count, and
		// bits 16-31 the base frame index.
		int sequence = sprite.sequences[sequenceIndex];		
		this.frameCount = (char)(sequence&((1<<10)-1));
		this.baseIndex = (char)((sequence)>>>16);
		this.repeatsLeft = (byte)((sequence << 16) >> 26);
		this.setFrameIndex(0);
		this.offsetX = 0;
		this.offsetY = 0;
	}

	/**
	 * Sets the current frame of the sequence.
	 *
	 * @param frame
	 * Animation frame number.
	 */
	public final void setFrameIndex(final int frame) {
		int packedFrame = this.sprite.frames[this.baseIndex + frame];
		// Frame word: bits 22-31 are the image part, bits 12-21 signed dx, bits 2-11 signed dy,
		// and bits 0-1 the interpolate flag.
		int dx = (packedFrame << 10) >> 22;
		int dy = (packedFrame << 20) >> 22;
		this.remainder = 0;
		this.offsetX = (short)dx;
		this.offsetY = (short)dy;
		this.frameIndex = (short)frame;
		this.curFrame = this.frameIndex;
		// The top two bits of the frame byte give the draw priority; the low six bits index
		// durations.
		this.drawPriority = (byte)(this.sprite.frameFlags[this.baseIndex + this.curFrame] >> 6 & 3);
	}

	/**
	 * Steps the animation forwards and moves it by the placement offsets
	 * of the passed frames.
	 *
	 * @param deltaTime
	 * Time to step forwards by
	 *
	 * @return
	 * <tt>true</tt> while the animation is still running.
	 */
	final public boolean advance(int deltaTime) {
		if (this.repeatsLeft==0) return false;
		if (this.frameCount == 0) return false;

		int timeLeft = deltaTime + this.remainder;
		int shownFrame = this.frameIndex;
		int dx, dy;
		char duration;
		while (timeLeft >= (duration = this.sprite.durations[this.sprite.frameFlags[this.baseIndex + this.frameIndex]&63])) {
			timeLeft -= duration;
			if (++this.frameIndex == this.frameCount) {
				// A negative repeat count loops forever; a positive one counts down and, on the
				// final pass, holds the last frame.
				if (this.repeatsLeft <= 0 || --this.repeatsLeft != 0) {
					this.frameIndex = 0;
					int finalFrame = this.sprite.frames[this.baseIndex + this.frameCount -1];
					dx = (finalFrame << 10) >> 22;
					dy = (finalFrame << 20) >> 22;
					// Removes the last frame's cumulative offset so offsets restart relative to
					// the sequence start.
					this.offsetX -= dx;
					this.offsetY -= dy;
				} else {
					this.frameIndex--;
					timeLeft = duration; // so no interpolation!
					break;
				}
			}
			int priority = this.sprite.frameFlags[this.baseIndex+this.frameIndex] >> 6 & 3;
			// Keeps the highest-priority frame passed for drawing; priority 3 stops stepping so
			// that frame is shown.
			if (this.drawPriority <= priority) {
				this.drawPriority = (byte)priority;
				shownFrame = this.frameIndex;
				if (priority == 3) break;
			}
		}
		int frameVal = this.sprite.frames[this.baseIndex+this.frameIndex];
		dx = (frameVal << 10) >> 22;
		dy = (frameVal << 20) >> 22;

		// interpolate towards the next frame unless the animation ends here
		if ((frameVal&3)>0 && this.repeatsLeft != 0 && (this.frameIndex+1 != this.frameCount || this.repeatsLeft != 1)) {
			int nextDx, nextDy;
			int nextFrame;
			// if last frame
			if (this.frameIndex+1 == this.frameCount) {
				nextDx = dx;
				nextDy = dy;
				nextFrame = 0; // wrap round
			} else {
				nextDx = 0;
				nextDy = 0;
				nextFrame = this.frameIndex+1;
			}
			frameVal = this.sprite.frames[this.baseIndex + nextFrame];
			nextDx += (frameVal << 10) >> 22;
			nextDy += (frameVal << 20) >> 22;
			// 12-bit fixed-point fraction: timeLeft 50 of duration 100 gives 2048, halfway.
			int fraction = (timeLeft << 12)/duration;
			dx += ((nextDx-dx)*fraction >> 12); // interpolate between the two
			dy += ((nextDy-dy)*fraction >> 12);
		}
		// Turns the absolute frame offset into the move since the last step.
		dx -= this.offsetX; // current relative position
		dy -= this.offsetY;
		this.remainder = (char)timeLeft;
		this.offsetX = (short)((int)this.offsetX + dx); // current cumulative position
		this.offsetY = (short)((int)this.offsetY + dy);
		this.curFrame = (short)shownFrame;
		// transform bit 2 negates x, bit 1 negates y, and bit 4 swaps the axes.
		if (this.transform==0) {
			this.x+=dx; this.y+=dy;
		}
		else if ((this.transform & 4)==0)
		{ this.x += (transform&2)==0?dx:-dx; this.y += (transform&1)==0?dy:-dy; }
		else
		{ this.x += (transform&1)==0?dy:-dy; this.y += (transform&2)==0?dx:-dx; }
		if (this.repeatsLeft == 0) return false;
		return true;
	}

	/**
	 * <p>Draw the current frame of this animation.
	 *
	 * @param g
	 * The <tt>Graphics</tt> object used to draw the current frame.
	 */
	final public void draw(Graphics g) {
		if (sprite == null || frameCount == 0) return;
		int frameVal = this.sprite.frames[this.baseIndex+this.curFrame];
		int part = frameVal >>> 22;
		sprite.draw(g, part, x, y, transform);
		// Reset so the next advance picks a fresh highest-priority frame.
		this.drawPriority = 0;
	}

	public final void setX(int x)
	{ this.x = (short)x; }
	public final void setY(int y)
	{ this.y = (short)y; }

}
