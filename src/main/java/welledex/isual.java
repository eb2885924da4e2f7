package welledex;

public class isual {
	/**
	 * Big-endian unsigned join, so {0x01,0x02} gives 258; four bytes with the top bit set wrap to
	 * a negative int.
	 */
	public static int cvb(byte ia[], int loc, int nbytes) {
		int k;
		int w = 0;
		for (k = 0; k < nbytes; k++) {
			w = (w << 8) + bint(ia[k + loc]);
		}
		return w;
	}
	public static int bint(byte b) {
		/* Convert a byte value (treated as unsigned) to an integer.
		*/
		int k = b;
		if (k < 0) {
			k = 256 + k;
		}
		return k;
	}
}
