/*
 * Node of an int-keyed bucket chain, linked through next.
 */
package unnamed;

public final class IntHashEntry 
{
	public int key;
	public Object value;
	public IntHashEntry next;
}
