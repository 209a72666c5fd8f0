/*
 * Holds three five-entry integer tables as interface constants, so any class can read them by
 * name; each table has its entries in the same five positions.
 */
package unnamed;

public interface Palette {
	public static final int[] defaultPalette = new int[]
        {
	       2709908, 
	       3248331, 
	       16777215, 
	       9499901, 
	       10669809     	         
        };
	
	public static final int[] alternatePalette = new int[]
	    {
		     1077504, 
		     4821802, 
		     16777215, 
		     14810512, 
		     12710306     	         
             };
	
	public static final int[] highlightPalette = new int[]
	    {
		     7565568, 
		     12827409, 
		     16777215, 
		     16769446, 
		     14211468     	         
             };
}
