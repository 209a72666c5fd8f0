package unnamed;

/**
 * Screen position of one visible SelectionMenu row.
 */
public final class MenuRow {

    public int x;
    public int y;

    /**
     * Both coordinates are replaced together; the row holds no other state.
     */
    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
