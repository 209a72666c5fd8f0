package unnamed;

/**
 * Per-menu state of a SelectionMenu: selection, item count, header, targets and soft-key labels.
 */
public final class OptionItem {

    public int index;
    public int count;
    public int labelId;
    public int defaultValue;
    public int iconId;
    public int extraY;
    public int extraX;

    public final void reset() {
        index = 0;
        count = 0;
        labelId = -1;
        defaultValue = -1;
        iconId = -1;
        extraY = -1;
        extraX = -1;
    }
}
