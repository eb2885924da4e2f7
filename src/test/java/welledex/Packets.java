package welledex;

import java.io.ByteArrayOutputStream;

// Builds telemetry in the formats of ../shared/JOBS.md.
class Packets {
    // 2006, day 16, 23:59:58.500
    static final byte[] TIME = {0x07, (byte)0xd6, 0, 16, 23, 59, 58, (byte)0x80, 0, 0};

    static void put(byte[] a, int off, int n, int v) {
	for (int k = off + n - 1; k >= off; k--, v >>= 8) a[k] = (byte)v;
    }

    // field: the data field without XOR and trailer; its first 10 bytes get TIME
    static byte[] packet(int apid, byte[] field) {
	System.arraycopy(TIME, 0, field, 0, 10);
	byte[] p = new byte[6 + field.length + 2];
	p[0] = 0x0f;
	p[1] = (byte)(apid - 0x700);
	put(p, 4, 2, field.length + 1);
	System.arraycopy(field, 0, p, 6, field.length);
	int x = 0;
	for (byte b : field) x ^= b;
	p[p.length - 2] = (byte)x;
	p[p.length - 1] = (byte)0xaa;
	return p;
    }

    // the data packets of a header: up to 1018 words each, sequence from 0
    static byte[] data(int apid, int[] words) {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	for (int i = 0; i < words.length; i += 1018) {
	    int nw = Math.min(1018, words.length - i);
	    byte[] f = new byte[14 + 4 * nw];
	    put(f, 10, 2, i / 1018);
	    put(f, 12, 2, nw);
	    for (int k = 0; k < nw; k++) put(f, 14 + 4 * k, 4, words[i + k]);
	    out.writeBytes(packet(apid, f));
	}
	return out.toByteArray();
    }

    static int xor(int[] words) {
	int x = 0;
	for (int w : words) x ^= w;
	return x;
    }

    // PVCFs that carry the packets, an idle zero after them; behind sync markers when frames
    static byte[] pvcfs(byte[][] packets, boolean frames) {
	ByteArrayOutputStream s = new ByteArrayOutputStream();
	int[] starts = new int[packets.length];
	for (int i = 0; i < packets.length; i++) {
	    starts[i] = s.size();
	    s.writeBytes(packets[i]);
	}
	s.write(0);
	byte[] stream = s.toByteArray();
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	for (int n = 0; n * 1105 < stream.length; n++) {
	    byte[] f = new byte[1108];
	    f[0] = (byte)n;
	    put(f, 1, 2, 0x7ff);
	    for (int st : starts)
		if (st >= n * 1105 && st < (n + 1) * 1105) {
		    put(f, 1, 2, st - n * 1105);
		    break;
		}
	    System.arraycopy(stream, n * 1105, f, 3, Math.min(1105, stream.length - n * 1105));
	    if (frames) out.writeBytes(new byte[] {0x1a, (byte)0xcf, (byte)0xfc, 0x1d, 0, 0, 0});
	    out.writeBytes(f);
	}
	return out.toByteArray();
    }
}
