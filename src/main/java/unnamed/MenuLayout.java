package unnamed;

/**
 * Area a SelectionMenu lays its rows or text into.
 */
public final class MenuLayout {

    public int offsetX;
    public int top;
    public int height;

    public final void reset() {
        offsetX = 0;
        top = 0;
        height = 0;
    }

    /**
     * Only top and height are stored. offsetX keeps its value, and only reset clears it.
     */
    public final void setBounds(int x, int top, int w, int h) {
        this.top = top;
        this.height = h;
    }
}
