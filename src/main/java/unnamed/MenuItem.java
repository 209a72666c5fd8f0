package unnamed;

/**
 * One entry of a SelectionMenu: a string id, a per-item select target, and its position.
 */
public final class MenuItem {

    public int value;
    public int selectTarget;
    public int x;
    public int y;
    public String label;

    /**
     * -1 marks an empty entry, and MenuScreen.handleAction ignores a value of -1.
     */
    public final void release() {
        value = -1;
        selectTarget = -1;
        label = null;
    }
}
