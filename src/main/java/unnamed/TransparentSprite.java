/*
 * Keeps its own ARGB copy of a glyph and redraws it with drawRGB. A new alpha or flip transform is
 * applied to that copy lazily in draw, only when it differs from what the copy already holds.
 * lastAlpha and lastTransform record what is baked into pixels, and setAlpha only stores the
 * target. The first fade either builds a per-pixel alpha mask or normalises the pixels; later
 * fades scale that mask or flip the alpha byte.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a glyph from its own ARGB pixel copy so it can fade; alpha comes through setAlpha, where 0
 * hides the sprite and -1 (0xFF) is opaque.
 */
public final class TransparentSprite extends Glyph
{
    private int[] pixels;
    private byte[] alphaMask;
    private byte alpha;
    /**
     * 0 means the copy still holds the glyph's untouched pixels.
     */
    private byte lastAlpha;
    private byte lastTransform;
    
    public TransparentSprite(final Glyph glyph) {
        this.alpha = -1;
        glyph.copyTo(this);
        this.loadPixels(glyph);
    }
    
    private TransparentSprite() {
        this.alpha = -1;
    }
    
    private void loadPixels(final Glyph glyph) {
        this.pixels = new int[this.width * this.height];
        GameCanvas.getRGB(glyph.image, this.pixels, 0, this.width, glyph.srcX, glyph.srcY, this.width, this.height);
    }
    
    private void applyAlpha() {
        // While nothing has been faded, a fully opaque target needs no change to the copy.
        if (this.alpha == 0 || (this.lastAlpha == 0 && (this.alpha & 0xFF) == 0xFF)) {
            return;
        }
        if (this.lastAlpha == 0) {
            this.buildMask();
            this.lastAlpha = -1;
        }
        if (this.alphaMask != null) {
            // Mask 255 with alpha 128 gives 255 * (129 << 16), whose top byte is 128; a mask
            // scales each pixel's own alpha proportionally.
            final int scale = (this.alpha & 0xFF) + 1 << 16;
            for (int i = this.pixels.length - 1; i >= 0; --i) {
                this.pixels[i] = ((this.alphaMask[i] & 0xFF) * scale & 0xFF000000 | (this.pixels[i] & 0xFFFFFF));
            }
        }
        else {
            // After buildMask the copy is opaque and lastAlpha is -1, so XOR with alpha ^
            // lastAlpha turns the top byte 0xFF into alpha. For example, alpha 0x80 gives 0x7F <<
            // 24, which yields 0x80.
            final int flipBits = (this.alpha ^ this.lastAlpha) << 24;
            for (int j = this.pixels.length - 1; j >= 0; --j) {
                // 16711935 marks a fully transparent pixel
                if (this.pixels[j] != 16711935) {
                    this.pixels[j] ^= flipBits;
                }
            }
        }
        this.lastAlpha = this.alpha;
    }
    
    private void buildMask() {
        boolean partialAlpha = false;
        int i = this.pixels.length - 1;
        while (i >= 0) {
            final int pixelAlpha;
            // Any alpha other than 0 or 255 means the glyph has soft edges and needs the mask.
            if ((pixelAlpha = this.pixels[i] >>> 24) != 0 && pixelAlpha != 255) {
                partialAlpha = true;
                break;
            }
            --i;
        }
        if (partialAlpha) {
            this.alphaMask = new byte[this.pixels.length];
            for (int j = this.pixels.length - 1; j >= 0; --j) {
                this.alphaMask[j] = (byte)(this.pixels[j] >>> 24);
            }
        }
        else {
            // Without soft edges, every visible pixel becomes fully opaque and every invisible one
            // becomes the marker, which the XOR path leaves alone.
            for (int k = this.pixels.length - 1; k >= 0; --k) {
                final int pixel;
                if (((pixel = this.pixels[k]) & 0xFF000000) != 0x0) {
                    this.pixels[k] = ((pixel & 0xFFFFFF) | 0xFF000000);
                }
                else {
                    this.pixels[k] = 16711935;
                }
            }
        }
    }
    
    public final void draw(final Graphics graphics, final int x, final int y, final int transform) {
        if (this.alpha == 0) {
            return;
        }
        final int drawX = x + this.getFlippedX(transform);
        final int drawY = y + this.getFlippedY(transform);
        if (this.lastTransform != transform) {
            this.applyTransform(transform);
        }
        if (this.alpha != this.lastAlpha) {
            this.applyAlpha();
        }
        GameCanvas.drawRGB(graphics, this.pixels, 0, this.width, drawX, drawY, this.width, this.height, true);
    }
    
    public final void setAlpha(final int alpha) {
        this.alpha = (byte)alpha;
    }
    
    public final Glyph createCopy() {
        // Returns the same instance, so every holder shares one pixel copy and its alpha and
        // transform.
        return this;
    }
    
    private void applyTransform(final int transform) {
        // The copy already holds lastTransform, so the XOR of the old and new transform is what
        // gets applied to it.
        transformPixels(this.pixels, this.width, this.height, this.lastTransform ^ transform);
        if (this.alphaMask != null) {
            transformBytes(this.alphaMask, this.width, this.height, this.lastTransform ^ transform);
        }
        this.lastTransform = (byte)transform;
    }
    
    public final boolean isFixed() {
        return true;
    }
}
