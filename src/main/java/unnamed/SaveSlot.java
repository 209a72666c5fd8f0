package unnamed;

/**
 * Groups an Animator with an index, a count and a dirty flag.
 */
public final class SaveSlot
{
    public Animator data;
    public int index;
    public int count;
    public boolean dirty;
    
    public SaveSlot() {
        this.data = new Animator();
    }
}
