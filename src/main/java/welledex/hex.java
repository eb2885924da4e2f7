/*
 * Formats integers as fixed-width uppercase hex, optionally prefixed with 0x or wrapped as X'..',
 * and parses short hex strings back to int. Wider formatters are built from hex_digit and n8, each
 * keeping only the low bits its width covers.
 */
package welledex;

public class hex {

	private static final String hextable = "0123456789ABCDEF";

	/**
	 * Masks to the low nibble, so any int yields exactly one digit.
	 */
	private static String hex_digit(int n) {
		n = n & 0x0f;
		return hextable.substring(n, n+1);
	}
	public static String n8(int n) {
		// e.g. n8(0x1AB) gives "AB"; bits above the low byte are dropped.
		return hex_digit(n >> 4) + hex_digit(n);
	}
	public static String DQ() {
		return "\"";
	}
	public static String SQ() {
		return "'";
	}
	public static String e8(int n) {
		return "0x" + n8(n);
	}
	public static String s8(int n) {
		return "X" + SQ() + n8(n) + SQ();
	}
	public static String n12(int n) {
		return hex_digit(n >> 8) + n8(n);
	}
	public static String e12(int n) {
		return "0x" + n12(n);
	}
	public static String s12(int n) {
		return "X" + SQ() + n12(n) + SQ();
	}
	public static String n16(int n) {
		return n8(n >> 8) + n8(n);
	}
	public static String e16(int n) {
		return "0x" + n16(n);
	}
	public static String s16(int n) {
		return "X" + SQ() + n16(n) + SQ();
	}
	public static String n32(int n) {
		return n16(n >> 16) + n16(n);
	}
	public static String e32(int n) {
		return "0x" + n32(n);
	}
	public static String s32(int n) {
		return "X" + SQ() + n32(n) + SQ();
	}

	/* Decode an ascii-hex value.
	*/
	public static int decode(String st, int pos, int nbytes) {
		// Reads nbytes characters, not bytes, from pos; a string shorter than pos + nbytes throws
		// StringIndexOutOfBoundsException.
		int v = 0;
		for (int k = 0; k < nbytes; k++) {
			int dig = st.charAt(pos + k);
			if ((dig >= '0') && (dig <= '9')) {
				dig = dig - '0';
			} else if ((dig >= 'a') && (dig <= 'f')) {
				dig = (10 + dig - 'a');
			} else if ((dig >= 'A') && (dig <= 'F')) {
				dig = (10 + dig - 'A');
			} else {
				// Any non-hex character discards the whole value and returns 0.
				return 0;
			}
			v = (v * 16) + dig;
		}
		return v;
	}

	public static void show(byte x[], int loc, int len) {
		String line = "";
		for (int k = 0; k < len; k++) {
			// n8 masks the sign-extended byte, so -1 prints as "FF".
			line = line + hex.n8(x[loc + k]) + " ";
		}
		System.out.println(line);
	}

}
