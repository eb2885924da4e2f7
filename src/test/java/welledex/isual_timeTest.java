/*
 * Decodes isual_time values from bytes laid out by at(), then checks display, the yyyymmdd date
 * from istp_string, and advanceBy. The expected results show advanceBy counts in milliseconds and
 * carries across day and year ends, including day 366 of a leap year.
 */
package welledex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class isual_timeTest {
    // year, day, hour, minute, second, then 1/65536 s
    static isual_time at(int year, int day, int h, int m, int s, int frac) {
	byte[] b = new byte[12];
	Packets.put(b, 2, 2, year);
	Packets.put(b, 4, 2, day);
	b[6] = (byte)h;
	b[7] = (byte)m;
	b[8] = (byte)s;
	Packets.put(b, 9, 2, frac);
	isual_time t = new isual_time();
	t.decode(b, 2);
	return t;
    }

    @Test
    void decodesAndDisplays() {
	// 0x8000 / 65536 s = 0.5 s, shown as .500. Day 60 is 29 February in leap 2004 but 1 March in
	// 2005.
	isual_time t = at(2004, 60, 23, 59, 58, 0x8000);
	assertEquals("2004 060/23:59:58.500", t.display());
	assertEquals("20040229", t.istp_string());
	assertEquals("20050301", at(2005, 60, 0, 0, 0, 0).istp_string());
    }

    @Test
    void advancesOverMidnightAndYearEnds() {
	isual_time t = at(2004, 60, 23, 59, 58, 0x8000);
	t.advanceBy(1600);
	assertEquals("2004 061/00:00:00.100", t.display());
	t.advanceBy(-200);
	assertEquals("2004 060/23:59:59.900", t.display());

	t = at(2004, 366, 23, 59, 59, 0);
	t.advanceBy(1000);
	assertEquals("2005 001/00:00:00.000", t.display());
	t.advanceBy(-1);
	assertEquals("2004 366/23:59:59.999", t.display());
    }
}
