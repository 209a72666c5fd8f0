/*
 * Runs the start-up sequence as a state machine held in the static field state. The states are
 * timed logo screens (0 and 6), a splash (1), a slide-in of two mirrored panels (4), a sound
 * on/off prompt (3) and an intro screen with a blinking caption (2). paint both draws the current
 * state and advances the timed ones, onKeyEvent handles the prompt and intro keys, and
 * onFocusChanged loads the images a new state needs. Most transitions therefore set state and then
 * call it. Timed states add frameTimer deltas to elapsed until duration is reached.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import main.WordHuntMIDlet;

public final class StartScreen extends GameScreen {
    public GameState gameState;
    public WordHuntCanvas canvas;
    
    /**
     * Milliseconds spent in the current timed state, reset to 0 before each timed state begins.
     */
    public int elapsed;
    public int duration = 4000;
    
    /**
     * Static, so state, nextState and slideBackground are shared by every StartScreen instance.
     */
    public static byte state;
    public Image introImage;
    public Image textImage;
    public Image splashImage;
    public Image currentLogoImage;
    public Image partnerImage;
    public Image logoImage;
    /**
     * State entered when the slide of state 4 completes.
     */
    public static byte nextState;
    /**
     * Selects what paintSlide draws behind the panels: 1 is splashImage, 2 is introImage and 3 is
     * logoImage. Any other value paints no background.
     */
    public static byte slideBackground;
    
    public int slideElapsed;
    /**
     * Pixels each panel has moved in from off-screen; the slide ends when this reaches centerX.
     */
    public int slideOffset;

    /**
     * Only chooses the first state: 0 with the partner screen, else 6 with the logo, else 1. Its
     * images are loaded by onFocusChanged, not here.
     */
    public StartScreen() {
        canvas = WordHuntCanvas.instance;
        options.hintEnabled = true;
        options.frameDelay = 70L;
        elapsed = 0;
        gameState = (GameState) GameScreen.getSharedObject();
        if (WordHuntMIDlet.partnerEnabled) {
            state = 0;
        } else if (!WordHuntMIDlet.partnerEnabled && WordHuntMIDlet.logoEnabled) {
            state = 6;
        } else {
            state = 1;
        }
    }

    public final void onKeyEvent(int key) {
        // Only states 2 and 3 react to keys. In state 3, key 27 turns sound on and key 29 turns it
        // off; both reset the timers and move to the intro screen.
        switch (state) {
            case 2:
                switch (key) {
                    case 21:
                    	GameScreen.dispatchEvent(1, true);
                        break;
                }
                break;

            case 3:
                switch (key) {
                    case 27:
                        GameState.soundOptionId = 6;
                        WordHuntCanvas.soundOn = true;
                        elapsed = 0;
                        slideElapsed = 0;
                        slideOffset = 0;
                        logoImage = null;
                        state = 2;
                        // With state already 2, this loads the partner, intro and caption images
                        // for the intro screen.
                        onFocusChanged(false);
                        canvas.playEffect((byte) 0);
                        break;
                    case 29:
                        WordHuntCanvas.soundOn = false;
                        GameState.soundOptionId = 7;
                        elapsed = 0;
                        slideElapsed = 0;
                        slideOffset = 0;
                        logoImage = null;
                        splashImage = null;
                        state = 2;
                        onFocusChanged(false);
                        break;
                }
        }
    }

    /**
     * Loads the images the current state will paint; already loaded ones are kept except partnerImage,
     * which is reloaded every time.
     */
    public final void onFocusChanged(boolean paused) {
    	// Restarting frameTimer here makes the next tick measure from now, so time spent loading
    	// images is not added to elapsed.
    	GameState.frameTimer.reset();
    	if (!paused) {
    		if (state == 1) {
    			if (splashImage == null) {
    				splashImage = ResourceLoader.loadImage(1024);
    			}
    			ResourceLoader.release();
				
    		} else if (state == 0) {
    			if (currentLogoImage == null) {
    				// States 0 and 6 share currentLogoImage, so state 0 clears it before moving
    				// on; otherwise the non-null check would keep the partner logo.
    				currentLogoImage = ResourceLoader.loadImage(11264);
    			}
    			ResourceLoader.release();
				
    		} else if (state == 6) {
    			if (currentLogoImage == null) {
    				currentLogoImage = ResourceLoader.loadImage(54272);
    			}
    			ResourceLoader.release();
				
    		} else if (state == 2) {
    			partnerImage = ResourceLoader.loadImage(11265);
    			if (introImage == null) {
    				introImage = ResourceLoader.loadImage(3073);
    			}
    			if (textImage == null) {
    				textImage = ResourceLoader.loadImage(3072);
    			}
    			ResourceLoader.release();
				
    		}
    		
    		// State 3 loads nothing and only calls release; states 4 and 5 are not handled here.
    		if (state == 3) {
    			ResourceLoader.release();
    		}
    	}
    }

    private void paintPanels(Graphics g) {
        // iconTiles is loaded on demand if nothing has loaded it yet.
        if (WordHuntCanvas.iconTiles == null) {
        	WordHuntCanvas.loadIconTiles();
        }
        
        int panelY;
        // The panel is vertically centred but clamped to 0, so a tile taller than the screen
        // starts at the top.
        if ((panelY = WordHuntCanvas.centerY - (WordHuntCanvas.iconTiles[0].height >> 1)) < 0) {
            panelY = 0;
        }
        
        WordHuntCanvas.iconTiles[0].draw(g,
        		WordHuntCanvas.centerX - WordHuntCanvas.iconTiles[0].width, panelY, Sprite.TRANS_NONE);
        WordHuntCanvas.iconTiles[0].draw(g, WordHuntCanvas.screenWidth, panelY, Sprite.TRANS_MIRROR);
        canvas.textRenderer.setGlyphs(WordHuntCanvas.altTiles);
        WordHuntCanvas.scoreBoard.draw(g, 0, SelectionMenu.footerOffset, Graphics.HCENTER | Graphics.TOP);
        gameState.paintSoftKeys(27, -1, g);
    }

    private void paintSlide(Graphics g) {
        // The panels start one tile width beyond each screen edge and move inward by slideOffset.
        // With tile width 40 on a 240-pixel screen (centerX 120), the slide ends at offset 120.
        // That leaves the left panel at 80 and the right at 160, the positions state 3 paints.
        int leftStartX = 0 - WordHuntCanvas.iconTiles[0].width;
        int rightStartX = WordHuntCanvas.screenWidth + WordHuntCanvas.iconTiles[0].width;
        int panelY;
        if ((panelY = WordHuntCanvas.centerY - (WordHuntCanvas.iconTiles[0].height >> 1)) < 0) {
            panelY = 0;
        }
        
        switch (slideBackground) {
            case 1:
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, WordHuntCanvas.screenWidth, WordHuntCanvas.screenHeight);
                GameCanvas.drawImage(g, splashImage, WordHuntCanvas.screenWidth >> 1, WordHuntCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 2:
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, WordHuntCanvas.screenWidth, WordHuntCanvas.screenHeight);
                GameCanvas.drawImage(g, introImage, WordHuntCanvas.screenWidth >> 1, WordHuntCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 3: 
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, WordHuntCanvas.screenWidth, WordHuntCanvas.screenHeight);
                GameCanvas.drawImage(g, logoImage, WordHuntCanvas.screenWidth >> 1, WordHuntCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
        WordHuntCanvas.iconTiles[0].draw(g, leftStartX + slideOffset, panelY, Sprite.TRANS_NONE);
        WordHuntCanvas.iconTiles[0].draw(g, rightStartX - slideOffset, panelY, Sprite.TRANS_MIRROR);
    }

    private void advanceSlide() {
        if (slideOffset < WordHuntCanvas.centerX) {
        	// Uses animationTimer rather than frameTimer, so the timed states' elapsed counting is
        	// unaffected.
        	GameState.animationTimer.tick();
            slideElapsed += GameState.animationTimer.deltaTime;
            // The slide steps by a quarter tile width each time more than stepDelay milliseconds
            // have passed, until it reaches the centre.
            if (slideElapsed > GameState.stepDelay) {
                // Setting slideElapsed to 0 instead of subtracting stepDelay drops the leftover
                // time, so each step takes at least one tick past stepDelay.
                slideElapsed = 0;
                slideOffset += WordHuntCanvas.iconTiles[0].width / 4;
            }
        } else {
            // Once the offset reaches centerX, the slide ends: elapsed is cleared and
            // onFocusChanged loads the images for nextState.
            state = nextState;
            elapsed = 0;
            onFocusChanged(false);
        }
    }

    public final void paint(Graphics g) {
        int panelY;
        switch (state) {
            case 0:
            	GameState.frameTimer.tick();
                // A single gap over 1000 ms adds nothing, so a stall cannot skip the screen. For
                // example, with 70 ms ticks, 58 ticks (4060 ms) reach the 4000 ms duration.
                if (GameState.frameTimer.deltaTime > 1000) {
                    elapsed += 0;
                } else {
                    elapsed += GameState.frameTimer.deltaTime;
                }
                if (elapsed >= duration) {
                    elapsed = 0;
                    if (WordHuntMIDlet.logoEnabled) {
                        state = 6;
                    } else {
                        state = 1;
                    }
                    // Cleared so that onFocusChanged loads the image for the next logo state
                    // instead of keeping this one.
                    currentLogoImage = null;
                    onFocusChanged(false);
                } else {
                    g.setColor(16777215);
                    g.fillRect(0, 0, WordHuntCanvas.screenWidth, WordHuntCanvas.screenHeight);
                    GameCanvas.drawImage(g, currentLogoImage, WordHuntCanvas.screenWidth >> 1, WordHuntCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            case 1:
            	GameState.frameTimer.tick();
                if (GameState.frameTimer.deltaTime > 1000) {
                    elapsed += 0;
                } else {
                    elapsed += GameState.frameTimer.deltaTime;
                }
                // The splash moves to the slide without calling onFocusChanged, since paintSlide
                // reuses splashImage.
                if (elapsed >= duration) {
                    slideElapsed = 0;
                    slideOffset = 0;
                    // Splash ends by sliding panels in, then showing the prompt of state 3;
                    // slideBackground 1 keeps the splash behind the panels.
                    state = 4;
                    nextState = 3;
                    slideBackground = 1;
                } else {
                    g.setColor(16777215);
                    g.fillRect(0, 0, WordHuntCanvas.screenWidth, WordHuntCanvas.screenHeight);
                    GameCanvas.drawImage(g, splashImage, WordHuntCanvas.screenWidth >> 1, WordHuntCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            case 2:
                g.setColor(16777215);
                g.fillRect(0, 0, WordHuntCanvas.screenWidth, WordHuntCanvas.screenHeight);
                GameCanvas.drawImage(g, introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                int captionWidth = this.canvas.textRenderer.stringWidth(WordHuntCanvas.strings.getString(4));
                // scrollY counts frames from 0 to blinkPeriod and wraps, and the caption shows
                // only in the upper half. With blinkPeriod 10, it is drawn while scrollY is 5–10,
                // 6 of every 11 frames.
                if (GameState.scrollY >= GameState.blinkPeriod >> 1) {
                    this.canvas.textRenderer.setGlyphs(WordHuntCanvas.boardTiles);
                    g.setClip(0, 0, WordHuntCanvas.screenWidth, WordHuntCanvas.screenHeight);
                    g.setColor(0);
                    // A black box one pixel larger than the text is filled behind the caption,
                    // placed twice textImage's height above the bottom.
                    g.fillRect(WordHuntCanvas.centerX - (captionWidth >> 1) - 1,
                    		WordHuntCanvas.screenHeight - (textImage.getHeight() << 1),
                            captionWidth + 1, this.canvas.textRenderer.charHeight('5') + 1);
                    this.canvas.textRenderer.drawText(g, WordHuntCanvas.strings.getString(4),
                    		WordHuntCanvas.centerX - (captionWidth >> 1),
                            WordHuntCanvas.screenHeight - (textImage.getHeight() << 1), Graphics.TOP | Graphics.LEFT);
                }
                if (GameState.scrollY < GameState.blinkPeriod) {
                    ++GameState.scrollY;
                } else {
                    GameState.scrollY = 0;
                }
                if (WordHuntMIDlet.partnerEnabled) {
                    g.setClip(0, 0, WordHuntCanvas.screenWidth, WordHuntCanvas.screenHeight);
                    GameCanvas.drawImage(g, partnerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 3:
                // Uses the same vertical centring as the panels elsewhere, but both tiles sit one
                // tile width either side of centerX, where the slide leaves them.
                panelY = WordHuntCanvas.centerY - (WordHuntCanvas.iconTiles[0].height >> 1);
                if (panelY < 0) {
                    panelY = 0;
                }

                WordHuntCanvas.iconTiles[0].draw(g,
                		WordHuntCanvas.centerX - WordHuntCanvas.iconTiles[0].width, panelY, Sprite.TRANS_NONE);
                WordHuntCanvas.iconTiles[0].draw(g,
                		WordHuntCanvas.centerX + WordHuntCanvas.iconTiles[0].width, panelY, Sprite.TRANS_MIRROR);
                canvas.textRenderer.setGlyphs(WordHuntCanvas.mainTiles);
                canvas.textRenderer.drawText(g, WordHuntCanvas.strings.getString(5),
                		WordHuntCanvas.screenWidth >> 1, (WordHuntCanvas.screenHeight >> 1) - GameState.mainLineHeight, Graphics.HCENTER | Graphics.TOP);
                gameState.paintSoftKeys(2, 3, g);
                break;
            case 4:
                advanceSlide();
                paintSlide(g);
                break;
            case 5:
                paintPanels(g);
                break;
             // Logo screen shown after the partner screen; it always goes on to the splash.
             case 6:
	             GameState.frameTimer.tick();
	                if (GameState.frameTimer.deltaTime > 1000) {
	                    elapsed += 0;
	                } else {
	                    elapsed += GameState.frameTimer.deltaTime;
	                }
	                if (elapsed >= duration) {
	                    elapsed = 0;
	                    state = 1;
	                    onFocusChanged(false);
	                } else {
	                    g.setColor(16777215);
	                    g.fillRect(0, 0, WordHuntCanvas.screenWidth, WordHuntCanvas.screenHeight);
	                    GameCanvas.drawImage(g, currentLogoImage, WordHuntCanvas.screenWidth >> 1, WordHuntCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
	                }
	                break;
        }
    }
}
