package unnamed;

/**
 * Groups an Animator with its x, y and a flag that is set while it animates.
 */
public final class SaveSlot
{
    public Animator animator;
    public int x;
    public int y;
    public boolean animating;
    
    public SaveSlot() {
        this.animator = new Animator();
    }
}
