/*
 * Holds a grid of ints in one row-major array and draws it with AWT, formatting each value through
 * a DecimalFormat pattern. Values are set with put and drawn at a pixel origin with display, and
 * clear zeroes them.
 */
package welledex;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class textbox {

/* A simple utility class to display a grid of integers.
*/

	public final int nrows;
	public final int ncols;
	/**
	 * Column width in '0' characters: the pattern length plus one space, e.g. 5 for "0000".
	 */
	private final int nchars;
	private int[] da;
	private DecimalFormat df;

	public textbox(String format, int nrows, int ncols) {
		df = (DecimalFormat)NumberFormat.getNumberInstance(Locale.US);
		df.applyPattern(format);
		nchars = format.length() + 1;
		this.ncols = ncols;
		this.nrows = nrows;
		this.da = new int[this.ncols * this.nrows];
		this.clear();
	}

	public textbox(Locale loc, String format, int nrows, int ncols) {
		df = (DecimalFormat)NumberFormat.getNumberInstance(loc);
		df.applyPattern(format);
		nchars = format.length() + 1;
		this.ncols = ncols;
		this.nrows = nrows;
		this.da = new int[this.ncols * this.nrows];
	}

	/**
	 * col must be below ncols and row below nrows; a col past ncols lands in the next row.
	 */
	public void put(int col, int row, int n) {
		/* Put number in channel at col, row.
		*/
		da[row*ncols + col] = n;
	}

	public void display(Graphics g, int x, int y) {
		/* Display the channels.
		*/
		FontMetrics fm = g.getFontMetrics();
		int char_width = fm.charWidth('0');
		int line_space = fm.getHeight();
		for (int row = 0; row < nrows; row++) {
			for (int col = 0; col < ncols; col++) {
				// e.g. with "0000" and an 8-pixel '0', column 2 starts 80 pixels right of x.
				int x_pos = x + col*char_width*nchars;
				// y is the baseline of the first row, since drawString places text by its
				// baseline.
				int y_pos = y + row*line_space;
				int iv = da[col + ncols*row];
				g.drawString(df.format(iv), x_pos, y_pos);
			}
		}
	}

	public void clear() {   // Clear display.
		int num = nrows*ncols;
		for (int k = 0; k < num; k++) da[k] = 0;
	}
}
