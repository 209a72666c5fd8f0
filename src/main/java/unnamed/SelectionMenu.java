/*
 * Keeps the state of a set of menu screens and paints them. Each menu id indexes an OptionItem
 * holding its selected index, item count, label, soft-key labels and fallback targets, while one
 * shared pool of MenuItem slots holds the entries of whichever menu was loaded last. allocate
 * sizes the pools, setOptionData packs one menu's item ids into the slots, and layoutOptions then
 * refills the row window and gives up to six MenuRow slots fixed screen positions. selectNext and
 * selectPrevious move the selection with wrap-around and scroll visibleIndex, which maps each
 * screen row to an item index. paintMenu and paintItem read that window to draw text, a tiled
 * highlight bar and soft keys, and paintMenu also runs a slide-in and row-spread entry animation.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import main.WordHuntMIDlet;

public final class SelectionMenu {

    /**
     * Extra downward pixel offset added to every row in paintMenu; layoutOptions sets it to the
     * distance from the first row to the screen bottom, and each animated paint lowers it by
     * slideStep until it reaches 0.
     */
    public int slideOffset;
    public MenuRow[] rows;
    public int optionCount;
    public MenuItem[] menuItems;
    /**
     * Right shift applied to the line height to get the gap between rows; with a 16-pixel line,
     * shifts 1, 2 and 4 give gaps of 8, 4 and 1 pixels.
     */
    public int spacingShift;
    public int itemCount;
    public OptionItem[] options;
    /**
     * Number of screen row slots, at most 6 because allocate creates rows and visibleIndex with
     * six entries.
     */
    public int visibleRows;
    /**
     * Maps each screen row slot to the index of the item it shows, with -1 for an empty slot.
     */
    public int[] visibleIndex;
    /**
     * How many row slots are painted; set from the laid-out count in layoutOptions and zeroed by
     * clearVisible and reset.
     */
    public int visibleItems;
    public MenuLayout layout;
    public GameState gameState;
    /**
     * Only mode 0 lays out rows and moves the selection.
     */
    public int mode;
    /**
     * Width of the middle part of the highlight bar, recomputed each time a selected row is
     * painted.
     */
    public int highlightWidth;
    public WordHuntCanvas canvas;
    /**
     * Pixels taken off slideOffset per animated frame, one eighth of the starting slide distance.
     */
    public static int slideStep;
    public static int footerOffset;
    /**
     * Text shown in row 0 of menu 11, built from string 59 and the application's price property.
     */
    public String statusText;
    /**
     * Paint counter for the cheat message on menu 7; the message shows while it is below 20, and
     * starting at 20 means nothing is shown at first.
     */
    public int cheatMessageFrames;

    public SelectionMenu(GameState gameState) {

        cheatMessageFrames = 20;
        this.canvas = WordHuntCanvas.instance;
        this.gameState = gameState;
        menuItems = null;
        options = null;
        visibleIndex = null;
        rows = null;
        mode = 0;
        visibleRows = 6;

        // smaller screens get tighter gaps between rows
        if (canvas.screenHeight > 220) {
            spacingShift = 1;
        } else if (canvas.screenHeight <= 220 && canvas.screenHeight > 160) {
            spacingShift = 2;
        } else {
            spacingShift = 4;
        }
        // With the arrays still null, reset only zeroes visibleItems, so allocate must run before
        // a menu can be loaded or painted.
        reset();
    }

    /**
     * Drops every reference held in the row, item and option arrays and then the arrays
     * themselves; allocate calls it before creating new ones.
     */
    private void release() {
        int i;
        if (visibleIndex != null) {
            visibleIndex = null;
        }

        if (rows != null) {
            for (i = visibleRows - 1; i >= 0; --i) {
                rows[i] = null;
            }

            rows = null;
        }

        if (menuItems != null) {
            for (i = itemCount - 1; i >= 0; --i) {
                if (menuItems[i] != null) {
                    menuItems[i] = null;
                }
            }

            menuItems = null;
        }

        if (options != null) {
            for (i = optionCount - 1; i >= 0; --i) {
                if (options[i] != null) {
                    options[i] = null;
                }
            }

            options = null;
        }

    }

    /**
     * Empties the menu without freeing storage: the row window is cleared, every item slot
     * released and every option reset, each step skipped while its array is null.
     */
    private void reset() {

        int i;
        if (visibleIndex != null) {
            clearVisible();
        }
        visibleItems = 0;

        if (menuItems != null) {
            for (i = itemCount - 1; i >= 0; --i) {
                menuItems[i].release();
            }
        }

        if (options != null) {
            for (i = optionCount - 1; i >= 0; --i) {

                options[i].reset();
            }
        }

    }

    /**
     * Marks every row slot empty and moves its MenuRow to (-1, -1); it assumes rows exists
     * whenever visibleIndex does, as allocate creates both together.
     */
    private void clearVisible() {
        for (int i = visibleRows - 1; i >= 0; --i) {
            visibleIndex[i] = -1;
            rows[i].setPosition(-1, -1);
        }
        visibleItems = 0;
    }

    /**
     * Row i shows item i. Rows beyond itemCount keep their old entries.
     */
    private void fillVisibleIndex() {
        for (int i = 0; i < visibleRows && i < itemCount; ++i) {
            visibleIndex[i] = i;
        }

    }

    /**
     * Computes a vertically centred box for count rows in layout, with count capped at
     * visibleRows, between a top margin and a bottom margin of two even line heights.
     */
    public final void centerLayout(int count) {

        layout.reset();
        if (count > visibleRows) {
            count = visibleRows;
        }

        int lineHeight = GameState.mainLineHeight;
        int rowHeight;
        if ((rowHeight = GameState.highlightHalfHeight << 1) % 2 != 0) {
            ++rowHeight;
        }

        int gap = lineHeight >> spacingShift;
        int margin;
        // The margin is the line height rounded down to even, and the bottom margin is twice that.
        if ((margin = GameState.mainLineHeight) % 2 != 0) {
            --margin;
        }

        int bottom;
        if ((bottom = margin * 2) % 2 != 0) {
            --bottom;
        }
        layout.offsetX = 0;
        // A count of 0 gives a negative height of minus one gap.
        layout.height = count * rowHeight + (count - 1) * gap;
        if (layout.height % 2 != 0) {
            --layout.height;
        }
        int top;
        if (canvas.screenHeight > 140) {
            top = GameState.padding;
        } else {
            top = GameState.shadowOffset;
        }

        // Shift binds looser than subtraction, so half the leftover height is added below the top
        // margin; with screen 208, top 10, line height 15 (bottom 28), row height 18, gap 3 and
        // count 4, the height 81 becomes 80 and top is 10 + (208 - 10 - 28 - 80) / 2 = 55.
        layout.top = top + (canvas.screenHeight - top - bottom - layout.height >> 1);
    }

    /**
     * Positions the first rows of one option in mode 0: it refills the row window from item 0,
     * removes -1 ids from the count and spaces the rows evenly, centred below GameState.listTop.
     * setOptionData leaves every row slot empty, so this call is what fills the window again.
     */
    public final void layoutOptions(int option, int[] itemIds, int count) {
        fillVisibleIndex();
        // The option count is stored before the range check below, so option must already be a
        // valid index.
        options[option].count = count;

        if (count > visibleRows) {
            count = visibleRows;
        }

        // Nothing is positioned when count is zero or exceeds the item slots, though the option's
        // count keeps the value stored above.
        if (option >= 0 && option < optionCount && count > 0 && count <= itemCount) {
            int lineHeight = GameState.mainLineHeight;
            int rowHeight;
            if ((rowHeight = GameState.highlightHalfHeight << 1) % 2 != 0) {
                ++rowHeight;
            }

            int margin;
            if ((margin = GameState.mainLineHeight) % 2 != 0) {
                --margin;
            }

            int gap = lineHeight >> spacingShift;
            int skipped = 0;
            if (itemIds != null) {
                // Only the first count ids, after clamping to visibleRows, are checked for -1, and
                // the same number is taken off the option's full count.
                for (int i = 0; i < count; ++i) {
                    if (itemIds[i] == -1) {
                        ++skipped;
                    }
                }
            }

            count -= skipped;
            options[option].count -= skipped;
            switch (mode) {
                case 0:
                    visibleItems = count;
                    int x = layout.offsetX + canvas.centerX;
                    int top = GameState.listTop;
                    int listHeight = rowHeight * visibleItems + gap * (visibleItems - 1);
                    // With screen 208, listTop 40, margin 14, four rows of 18 and gap 3,
                    // listHeight is 72 + 9 = 81 and y = 40 + (208 - 40 - 14 - 81) / 2 = 76.
                    int y = top + (canvas.screenHeight - top - margin - listHeight >> 1);

                    // rows slide in from the bottom of the screen
                    if (!GameState.redraw) {
                        // The slide restarts only when GameState.redraw is false; from y = 76 on a
                        // 208 screen the offset is 132 and the step 16, so paintMenu reaches 0 on
                        // the ninth frame, where the last step is clamped.
                        slideOffset = canvas.screenHeight - y;
                        slideStep = (canvas.screenHeight - y) / 8;
                    }

                    // Row slots keep these fixed positions; scrolling only changes which item each
                    // slot shows through visibleIndex.
                    for (int i = 0; i < count; ++i) {
                        menuItems[i].x = x;
                        menuItems[i].y = y;
                        rows[i].x = menuItems[i].x;
                        rows[i].y = menuItems[i].y;
                        y += rowHeight + gap;
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Loads item ids for one option and records its label, targets and soft-key labels. A null
     * itemIds array leaves the option empty.
     */
    public final void setOptionData(int option, int[] itemIds, int[] targets, int labelId, int spare, int count, int defaultTarget, int backTarget, int leftKeyLabelId, int rightKeyLabelId) {
        if (option >= 0 && option < optionCount) {
            // The window is emptied and every slot released before loading, so entries of the
            // previously loaded option do not survive.
            clearVisible();

            for (int i = 0; i < itemCount; ++i) {
                menuItems[i].release();
            }
            options[option].labelId = labelId;
            options[option].leftKeyLabelId = leftKeyLabelId;
            options[option].rightKeyLabelId = rightKeyLabelId;

            // The kept selection is checked against the raw count, -1 entries included.
            if (options[option].index < 0 || options[option].index >= count) {
                options[option].index = 0;
            }

            int skipped = 0;
            if (itemIds != null) {
                int slot = 0;
                // Non -1 ids are packed into consecutive slots while each target comes from the
                // same original position; for ids {5, -1, 7} and targets {2, 3, 4}, slot 0 gets 5
                // with target 2, slot 1 gets 7 with target 4, and the count becomes 2.
                for (int i = 0; i < count; ++i) {
                    if (itemIds[i] != -1) {
                        menuItems[slot].value = itemIds[i];
                        // When targets is null or too short, the slot keeps the selectTarget left
                        // by release.
                        if (targets != null && i < targets.length) {
                            menuItems[slot].selectTarget = targets[i];
                        }

                        ++slot;
                        // Once the pool is full the slot index stays on the last slot, so further
                        // ids overwrite that slot.
                        if (slot >= menuItems.length) {
                            slot = menuItems.length - 1;
                        }
                    } else {
                        ++skipped;
                    }
                }
            } else {
                for (int slot = itemCount - 1; slot >= 0; --slot) {
                    // -2 marks a slot as empty; the paint methods show no rows when slot 0 holds
                    // -2 and has no label.
                    menuItems[slot].value = -2;
                }
            }

            if (itemIds != null) {
                options[option].count = count - skipped;
            } else {
                options[option].count = 0;
            }
            options[option].defaultTarget = defaultTarget;
            options[option].backTarget = backTarget;
        }

    }

    /**
     * Moves the selection down one item in mode 0, wrapping from the last item to the first. When
     * the new index passes the last shown row, the window is rebuilt so the selection sits on the
     * bottom painted row; with four shown rows, six slots and seven items, moving from 3 to 4
     * fills the slots with 1 to 6.
     */
    public final void selectNext(int option) {
        int first;
        if (mode == 0) {
            if (options[option].index < options[option].count - 1) {
                options[option].index++;
                // Needs visibleItems of at least 1, since it reads the slot of the last shown row.
                if (options[option].index > visibleIndex[visibleItems - 1]) {
                    first = options[option].index - (visibleItems - 1);

                    for (int i = 0; i < visibleRows; ++i) {
                        if (first + i < options[option].count) {
                            visibleIndex[i] = first + i;
                        } else {
                            visibleIndex[i] = -1;
                        }
                    }
                    return;
                }
            } else {
                // At the last item the selection wraps to 0 and the window restarts at item 0; a
                // count of 0 also lands here and leaves index 0.
                options[option].index = 0;
                if (options[option].count > 0) {
                    fillVisibleIndex();
                }
            }

        }

    }

    public final void selectPrevious(int option) {
        int first;
        if (mode == 0) {

            if (options[option].index > 0) {
                options[option].index--;
                // Scrolling up puts the new selection in the top slot and fills the following
                // slots, with -1 past the end.
                if (options[option].index < visibleIndex[0]) {
                    first = options[option].index;

                    for (int i = 0; i < visibleRows; ++i) {
                        if (first + i < options[option].count) {
                            visibleIndex[i] = first + i;
                        } else {
                            visibleIndex[i] = -1;
                        }
                    }
                    return;
                }
            } else if (options[option].count > 1) {
                options[option].index = options[option].count - 1;
                // On wrap the window moves only if the last item lies past the first visibleItems
                // slots; slots are then filled backwards so the last item sits in slot visibleRows
                // - 1, so nine items and six slots give 3 to 8.
                if (options[option].index > visibleItems - 1) {
                    int last = options[option].index;

                    for (int i = visibleRows - 1; i >= 0; --i) {
                        visibleIndex[i] = last--;
                    }
                    return;
                }
            }
        }

    }

    public final boolean hasSelectTarget(int option) {
        // False only when the selected item has no selectTarget and the option has no default either.
        return !(menuItems[options[option].index].selectTarget == -1 && options[option].defaultTarget == -1);
    }

    public final boolean hasBackTarget(int option) {
        return !(options[option].backTarget == -1);
    }

    /**
     * The selected item's own selectTarget wins. The option default is the fallback, and -1 means
     * neither is set.
     */
    public final int selectTargetAt(int option) {
        if (menuItems[options[option].index].selectTarget != -1) {
            return menuItems[options[option].index].selectTarget;
        } else {
            return (options[option].defaultTarget != -1 ? options[option].defaultTarget : -1);
        }

    }

    public final int backTargetAt(int option) {
        return (options[option].backTarget != -1 ? options[option].backTarget : -1);
    }

    /**
     * Paints one menu screen without the entry animation: menu 2 shows a centred label over
     * scrolling text, menu 3 the score board, and any other id a list of its item strings with a
     * highlight bar behind the selection, followed by the soft keys.
     */
    public final void paintItem(Graphics g, int menuId) {

        WordHuntCanvas.drawBorder(g);
        if (menuId != -1) {
            if (menuId == 2) {
                if (options[menuId].labelId != -1) {
                    this.canvas.textRenderer.setGlyphs(WordHuntCanvas.mainTiles);
                    // The label is centred by its pixel width and drawn two pixels above
                    // layout.top.
                    int labelWidth = this.canvas.textRenderer.stringWidth(WordHuntCanvas.strings.getString(options[menuId].labelId).toUpperCase().toString());
                    this.canvas.textRenderer.drawText(g, WordHuntCanvas.strings.getString(options[menuId].labelId).toUpperCase(), this.canvas.centerX - (labelWidth >> 1), layout.top - 2, Graphics.TOP | Graphics.LEFT);
                }
                this.canvas.textScroller.paint(g, layout.top + (GameState.mainLineHeight << 1));

                // The clip is reset to the whole screen before the soft keys are drawn.
                g.setClip(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
            } else if (menuId == 3) {
                this.canvas.textRenderer.setGlyphs(WordHuntCanvas.altTiles);
                WordHuntCanvas.scoreBoard.draw(g, 0, footerOffset, Graphics.HCENTER | Graphics.TOP);
            } else {
                int shown = visibleItems;
                // An empty option, as loaded from a null id array, paints no rows.
                if (menuItems[0].value == -2 && menuItems[0].label == null) {
                    shown = 0;
                }

                // Painting stops at the first empty slot or -1 item.
                for (int row = 0; row < shown; ++row) {
                    if (visibleIndex[row] == -1) {
                        break;
                    }

                    if (menuItems[visibleIndex[row]].value == -1) {
                        break;
                    }

                    int item = visibleIndex[row];
                    if (options[menuId].index == item) {
                        this.canvas.textRenderer.setGlyphs(WordHuntCanvas.tilesCopy);

                        int lift;
                        // lift centres the bar on the text: highlightHalfHeight minus half the
                        // height of 'R', rounded down to even, so 9 - 12 / 2 = 3 becomes 2.
                        if ((lift = GameState.highlightHalfHeight - (this.canvas.textRenderer.charHeight('R') >> 1)) % 2 != 0) {
                            --lift;
                        }

                        // Every highlight takes the width of string 11, not the item's own text,
                        // rounded up to even.
                        highlightWidth = this.canvas.textRenderer.stringWidth(WordHuntCanvas.strings.getString(11).toUpperCase().toString());
                        if (highlightWidth % 2 != 0) {
                            ++highlightWidth;
                        }

                        int left = this.canvas.centerX - (highlightWidth >> 1);
                        // The bar is a left cap, repeated middle tiles and a right cap, all raised
                        // by lift above the text row.
                        WordHuntCanvas.fontTiles[0].draw(g, left - WordHuntCanvas.fontTiles[0].width, rows[row].y - lift, 0);

                        // Middle tiles step by their own width until highlightWidth is covered, so
                        // the last may run under the right cap.
                        for (int offset = 0; offset < highlightWidth; offset += WordHuntCanvas.fontTiles[1].width) {
                            WordHuntCanvas.fontTiles[1].draw(g, left + offset, rows[row].y - lift, 0);
                        }

                        WordHuntCanvas.fontTiles[2].draw(g, left + highlightWidth, rows[row].y - lift, 0);
                    } else {
                        this.canvas.textRenderer.setGlyphs(WordHuntCanvas.mainTiles);
                    }

                    // Text is drawn only for real ids; -1 and -2 are markers.
                    if (menuItems[item].value != -2 || menuItems[item].label != null) {
                        if (menuItems[item].value != -1) {
                            if (menuItems[item].value != -2) {
                                String text = WordHuntCanvas.strings.getString(menuItems[item].value);
                                this.canvas.textRenderer.drawText(g, text.toUpperCase(), rows[row].x, rows[row].y, Graphics.HCENTER | Graphics.TOP);
                            }
                        }
                    }
                }
            }

            gameState.paintSoftKeys(options[menuId].leftKeyLabelId, options[menuId].rightKeyLabelId, g);
        }
    }

    /**
     * Paints the screen for menuId: several ids go to dedicated painters, ids 7, 8, 5, 12 and 19
     * show a label over scrolling text, and every remaining id draws the animated item list, with
     * soft keys painted last except for the ids checked at the end.
     */
    public final void paintMenu(Graphics g, int menuId) {
        if (menuId != -1) {

            // The current id is recorded on canvas.menu before any painter runs.
            this.canvas.menu.currentMenu = menuId;
            if (menuId != 7 && menuId != 8 && menuId != 5 && menuId != 12 && menuId != 19) {
                if (menuId == 3) {
                    this.canvas.menu.paintLevelList(g);
                } else if (menuId == 4) {
                    this.canvas.menu.paintWordList(g);
                } else if (menuId == 10) {
                    this.canvas.menu.paintStatsPanel(g);
                } else if (menuId == 13) {
                    this.canvas.paintWaiting(g);
                } else if (menuId == 17) {
                    this.canvas.paintHelp(g);
                } else if (menuId == 15) {
                    this.canvas.paintTitle(g);
                } else if (menuId == 14) {
                    this.canvas.paintScore(g);
                } else if (menuId == 18) {
                    this.canvas.paintCredits(g);
                } else if (menuId != 21 && menuId != 22 && menuId != 24) {
                    if (menuId == 9) {
                        this.canvas.menu.paintSplash(g);
                    } else if (menuId == 9) {
                        this.canvas.textRenderer.setGlyphs(WordHuntCanvas.wordTiles);
                        WordHuntCanvas.scoreBoard.draw(g, 0, footerOffset, Graphics.HCENTER | Graphics.TOP);
                    } else {
                        WordHuntCanvas.drawBorderAlt(g);
                        // The selected index is published to GameState.menuSelection on every list
                        // paint.
                        GameState.menuSelection = options[menuId].index;
                        int shown = visibleItems;
                        if (menuItems[0].value == -2 && menuItems[0].label == null) {
                            shown = 0;
                        }

                        int lift = 0;
                        for (int row = 0; row < shown; ++row) {
                            if (visibleIndex[row] == -1) {
                                break;
                            }

                            if (menuItems[visibleIndex[row]].value == -1) {
                                break;
                            }

                            int item = visibleIndex[row];
                            if (options[menuId].index == item) {
                                this.canvas.textRenderer.setGlyphs(WordHuntCanvas.tilesCopy);
                                if (menuId == 1) {
                                    highlightWidth = this.canvas.textRenderer.stringWidth(WordHuntCanvas.strings.getString(38).toUpperCase().toString());
                                } else if (menuId == 11) {
                                    // The price comes from the MIDlet's application property
                                    // "price" and is joined to string 59 by a space.
                                    statusText = (new StringBuffer(String.valueOf(WordHuntCanvas.strings.getString(59)))).append(" ").append(((MIDlet) WordHuntMIDlet.instance).getAppProperty("price")).toString();
                                    highlightWidth = this.canvas.textRenderer.stringWidth(statusText);
                                } else {
                                    highlightWidth = this.canvas.textRenderer.stringWidth(WordHuntCanvas.strings.getString(11).toUpperCase().toString());
                                }

                                // Rounded down to even here, while paintItem rounds up.
                                if (highlightWidth % 2 != 0) {
                                    --highlightWidth;
                                }

                                int left = this.canvas.centerX - (highlightWidth >> 1);
                                // Each row is pushed down by slideOffset and by row * rowSpread,
                                // so lower rows start further away and close up as rowSpread
                                // shrinks; here the bar stays on the row and the text is lowered
                                // by lift instead.
                                WordHuntCanvas.fontTiles[0].draw(g, left - WordHuntCanvas.fontTiles[0].width, rows[row].y + row * GameState.rowSpread + slideOffset, 0);

                                for (int offset = 0; offset < highlightWidth; offset += WordHuntCanvas.fontTiles[1].width) {
                                    WordHuntCanvas.fontTiles[1].draw(g, left + offset, rows[row].y + row * GameState.rowSpread + slideOffset, 0);
                                }

                                WordHuntCanvas.fontTiles[2].draw(g, left + highlightWidth, rows[row].y + row * GameState.rowSpread + slideOffset, 0);
                            } else {
                                this.canvas.textRenderer.setGlyphs(WordHuntCanvas.mainTiles);
                            }

                            if (menuItems[item].value != -2 || menuItems[item].label != null) {
                                if (menuItems[item].value != -1) {
                                    if (menuItems[item].value != -2) {
                                        String text;
                                        // statusText is rebuilt only when the selected row is
                                        // painted, so row 0 of menu 11 shows the value from this
                                        // or an earlier paint.
                                        if (menuId == 11 && row == 0) {
                                            text = statusText;
                                        } else {
                                            text = WordHuntCanvas.strings.getString(menuItems[item].value);
                                        }

                                        // lift is recomputed for each text row and afterwards
                                        // keeps the value from the last row drawn, or 0 if none
                                        // was.
                                        if ((lift = GameState.highlightHalfHeight - (this.canvas.textRenderer.charHeight('R') >> 1)) % 2 != 0) {
                                            --lift;
                                        }

                                        this.canvas.textRenderer.drawText(g, text.toUpperCase(), rows[row].x, rows[row].y + lift + row * GameState.rowSpread + slideOffset, Graphics.HCENTER | Graphics.TOP);
                                    }
                                }
                            }
                        }

                        // The hint arrows appear only on menu 0 once both entry animations have
                        // finished, so both offsets add nothing to their y positions.
                        if (WordHuntMIDlet.upsellEnabled && menuId == 0 && slideOffset == 0 && GameState.rowSpread == 0) {
                            // The arrows sit 20 pixels outside a span 8 pixels narrower than
                            // string 66, both pointing outward at the height of row slot 1.
                            int hintWidth = this.canvas.textRenderer.stringWidth(WordHuntCanvas.strings.getString(66).toUpperCase().toString()) - 8;
                            int leftX = canvas.centerX - (hintWidth >> 1) - 20;
                            int leftY = rows[1].y + lift + 1 * GameState.rowSpread + slideOffset + 4 - 1;
                            int rightY = rows[1].y + lift + 1 * GameState.rowSpread + slideOffset + 4 - 1;
                            int rightX = canvas.centerX - (hintWidth >> 1) + (hintWidth + 20) - 4;
                            // canvas.arrowBlinkFrame here cycles 0 to 8, nine frames in all.
                            if (canvas.arrowBlinkFrame < 8) {
                                canvas.arrowBlinkFrame = canvas.arrowBlinkFrame + 1;
                            } else {
                                canvas.arrowBlinkFrame = 0;
                            }

                            // blinking arrows around the second row, shown three frames out of nine
                            if (canvas.arrowBlinkFrame <= 2) {
                                // Each arrow is four one-pixel columns of height 7, 5, 3 and 1 in
                                // colour 0, black, with the 1-pixel column as its tip.
                                g.setColor(0);
                                g.fillRect(leftX + 1, leftY - 3, 1, 7);
                                g.fillRect(leftX, leftY - 2, 1, 5);
                                g.fillRect(leftX - 1, leftY - 1, 1, 3);
                                g.fillRect(leftX - 2, leftY, 1, 1);
                                g.setColor(0);
                                g.fillRect(rightX + 6, rightY, 1, 1);
                                g.fillRect(rightX + 5, rightY - 1, 1, 3);
                                g.fillRect(rightX + 4, rightY - 2, 1, 5);
                                g.fillRect(rightX + 3, rightY - 3, 1, 7);
                            }
                        }

                        // The animation advances only when GameState.redraw is false: slideOffset
                        // first falls by slideStep to 0, then rowSpread drops by 5 per frame.
                        if (!GameState.redraw) {
                            if (slideOffset > 0) {
                                slideOffset -= slideStep;
                                if (slideOffset < 0) {
                                    slideOffset = 0;
                                }
                            } else if (GameState.rowSpread > 0) {
                                GameState.rowSpread -= 5;
                            }
                        }

                    }
                } else {
                    this.canvas.menu.paintMessage(g);
                }

            } else {

                // Text screens draw a border, an optional centred label and the scrolling text
                // below it.
                WordHuntCanvas.drawBorder(g);

                int labelWidth;
                if (options[menuId].labelId != -1) {
                    this.canvas.textRenderer.setGlyphs(WordHuntCanvas.mainTiles);
                    labelWidth = this.canvas.textRenderer.stringWidth(WordHuntCanvas.strings.getString(options[menuId].labelId).toUpperCase().toString());
                    this.canvas.textRenderer.drawText(g, WordHuntCanvas.strings.getString(options[menuId].labelId).toUpperCase(), this.canvas.centerX - (labelWidth >> 1), layout.top - 2, Graphics.TOP | Graphics.LEFT);
                }
                // layout.top is capped at GameState.maxLayoutTop, and the capped value stays in
                // layout.
                if (layout.top > GameState.maxLayoutTop) {
                    layout.top = GameState.maxLayoutTop;
                }
                this.canvas.textScroller.paint(g, layout.top + (GameState.mainLineHeight << 1));
                g.setClip(0, 0, WordHuntCanvas.screenWidth, WordHuntCanvas.screenHeight);
                // The counter advances on each paint of these five screens and stops at 20; once
                // something sets it lower, menu 7 shows the message until it climbs back, which
                // from 0 takes 19 paints.
                ++cheatMessageFrames;
                if (cheatMessageFrames >= 20) {
                    cheatMessageFrames = 20;
                }

                if (menuId == 7 && cheatMessageFrames < 20) {
                    String message;
                    if (GameState.cheatActive) {
                        message = "Cheat Activated.";
                    } else {
                        message = "Cheat Deactivated.";
                    }

                    this.canvas.textRenderer.setGlyphs(WordHuntCanvas.wordTiles);
                    // The frame is the message width plus two line heights wide and three line
                    // heights tall.
                    int frameWidth = this.canvas.textRenderer.stringWidth(message) + (GameState.mainLineHeight << 1);
                    int frameHeight = GameState.mainLineHeight * 3;
                    // The frame style depends on paletteIndex. Other values draw no frame, only the
                    // text.
                    if (WordHuntCanvas.paletteIndex == 0) {
                        WordHuntCanvas.drawFrame(g, frameWidth, frameHeight, Palette.defaultPalette);
                    } else if (WordHuntCanvas.paletteIndex == 1) {
                        WordHuntCanvas.drawFrame(g, frameWidth, frameHeight, Palette.highlightPalette);
                    } else if (WordHuntCanvas.paletteIndex == 2) {
                        WordHuntCanvas.drawFrame(g, frameWidth, frameHeight, Palette.alternatePalette);
                    }

                    // The text is centred horizontally with its height split around centerY.
                    this.canvas.textRenderer.drawText(g, message, canvas.centerX, canvas.centerY - (this.canvas.textRenderer.getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
                }

            }

            // These screens draw their own decorations, so the soft-key bar is skipped for them.
            if (menuId != 4) {
                if (menuId != 3) {
                    if (menuId != 13 && menuId != 15 && menuId != 17 && menuId != 18 && menuId != 14) {
                        gameState.paintSoftKeys(options[menuId].leftKeyLabelId, options[menuId].rightKeyLabelId, g);
                    }
                }
            }
        }

    }

    /**
     * Larger counts are ignored because rows and visibleIndex hold six entries; allocate sets the
     * value back to 6.
     */
    public final void setVisibleRows(int count) {
        if (count <= 6) {
            visibleRows = count;
        }

    }

    /**
     * Values outside 0 and 1 are ignored.
     */
    public final void setMode(int newMode) {
        if (newMode < 2) {
            if (newMode >= 0) {
                mode = newMode;
            }
        }

    }

    /**
     * Builds fresh arrays for six row slots, itemTotal item slots and optionTotal options,
     * dropping the old ones through release; a zero total leaves everything as it was, and a
     * negative one makes array creation throw NegativeArraySizeException.
     */
    public final void allocate(int itemTotal, int optionTotal) {
        if (itemTotal != 0) {
            if (optionTotal != 0) {
                release();
                layout = new MenuLayout();
                visibleRows = 6;
                visibleIndex = new int[visibleRows];
                rows = new MenuRow[visibleRows];

                int i;
                for (i = visibleRows - 1; i >= 0; --i) {
                    rows[i] = new MenuRow();
                }

                itemCount = itemTotal;
                menuItems = new MenuItem[itemTotal];

                for (i = itemTotal - 1; i >= 0; --i) {
                    menuItems[i] = new MenuItem();
                }

                optionCount = optionTotal;
                options = new OptionItem[optionTotal];

                for (i = optionTotal - 1; i >= 0; --i) {
                    options[i] = new OptionItem();
                }

                // Calls release on each new item, reset on each new option and marks every row
                // slot empty.
                reset();
            }
        }

    }
}
