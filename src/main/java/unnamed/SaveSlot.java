package unnamed;

/**
 * Groups an Animator with an index, a count and a dirty flag.
 */
public final class SaveSlot
{
    public Animator imageOpt;
    public int index;
    public int count;
    public boolean dirty;
    
    public SaveSlot() {
        this.imageOpt = new Animator();
    }
}
