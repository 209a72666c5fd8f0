package unnamed;

/**
 * Per-menu state of a SelectionMenu: selection, item count, header, targets and soft-key labels.
 */
public final class OptionItem {

    /**
     * Selected item's slot in menuItems. selectNext and selectPrevious keep it within 0 to count -
     * 1.
     */
    public int index;
    public int count;
    public int labelId;
    public int defaultTarget;
    public int backTarget;
    public int leftKeyLabelId;
    public int rightKeyLabelId;

    /**
     * -1 marks each label and target as unset, which the target getters test for.
     */
    public final void reset() {
        index = 0;
        count = 0;
        labelId = -1;
        defaultTarget = -1;
        backTarget = -1;
        leftKeyLabelId = -1;
        rightKeyLabelId = -1;
    }
}
