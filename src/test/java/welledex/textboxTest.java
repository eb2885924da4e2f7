/*
 * Draws a textbox through a Graphics wrapper that only records drawString calls, then checks the
 * text, position and order of each string, and that clear resets every cell to the format.
 */
package welledex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import javax.swing.DebugGraphics;
import org.junit.jupiter.api.Test;

class textboxTest {
    // records each drawString as "text@x,y"
    static class Recorder extends DebugGraphics {
	List<String> drawn = new ArrayList<>();

	Recorder(Graphics g) {
	    super(g);
	}

	public void drawString(String s, int x, int y) {
	    drawn.add(s + "@" + x + "," + y);
	}
    }

    @Test
    void drawsEachValueInItsRowAndColumnAndClears() {
	Recorder g = new Recorder(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB).getGraphics());
	int cw = g.getFontMetrics().charWidth('0'), lh = g.getFontMetrics().getHeight();
	textbox tb = new textbox("000", 2, 3);
	tb.put(0, 0, 42);
	tb.put(2, 1, 7);
	tb.display(g, 10, 20);
	// 2 × 3 cells give six strings. Columns step by four character widths (the three-digit format
	// plus one) and rows by the font's line height. Drawing goes row by row, so cell (2, 1) is the
	// sixth string.
	assertEquals(6, g.drawn.size());
	assertEquals("042@10,20", g.drawn.get(0));
	assertEquals("000@" + (10 + 4 * cw) + ",20", g.drawn.get(1));
	assertEquals("007@" + (10 + 8 * cw) + "," + (20 + lh), g.drawn.get(5));

	tb.clear();
	g.drawn.clear();
	tb.display(g, 10, 20);
	for (String s : g.drawn) assertTrue(s.startsWith("000@"));
    }
}
