/*
 * Packs a time, three positions, three velocities and four quaternion terms after a 3-byte offset,
 * then decodes them with tpa.decode. The expected values show positions in 1/16 units, velocities
 * in 1/65536 units and quaternion terms in 1/32768 units, e.g. 16 × 7000 gives 7000.
 */
package welledex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class tpaTest {
    @Test
    void decodesTimePositionVelocityAndAttitude() {
	byte[] b = new byte[3 + 42];
	System.arraycopy(Packets.TIME, 0, b, 3, 10);
	Packets.put(b, 13, 4, 16 * 7000);
	Packets.put(b, 17, 4, -16 * 250);
	Packets.put(b, 21, 4, 8);
	Packets.put(b, 25, 4, 65536 * 7);
	Packets.put(b, 29, 4, -32768);
	Packets.put(b, 33, 4, 0);
	Packets.put(b, 37, 2, 32768);
	Packets.put(b, 39, 2, 16384);
	Packets.put(b, 41, 2, 8192);
	Packets.put(b, 43, 2, 1);
	tpa p = new tpa();
	p.decode(b, 3);
	assertEquals("2006 016/23:59:58.500", p.t.display());
	assertArrayEquals(new double[] {7000, -250, 0.5, 7, -0.5, 0, 1, 0.5, 0.25, 1 / 32768.0},
			  new double[] {p.xPos, p.yPos, p.zPos, p.xV, p.yV, p.zV, p.Q1, p.Q2, p.Q3, p.Q4});
    }
}
