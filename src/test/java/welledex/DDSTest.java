/*
 * Builds a compressed telemetry file holding a header-only packet, an AUR image and an SPF, runs
 * DDS or DDS2 on it in a child process, and reads the set back with DDSReader. writeTm must run
 * before item, because item compares against the headers array that writeTm fills. The tests check
 * ApIDs and headers, the decompressed sample values and counts, the UDP signals on three loopback
 * ports, and the warning given for a bad checksum.
 */
package welledex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DDSTest {
    @TempDir File dir;

    // AUR, one row of 128 x 524 samples: 1100 words (two data packets), word i repeats sample i
    static final int[] AUR = aur();

    /**
     * The repeat counts add up to exactly one row: 1099 × 61 + 33 = 67072 = 128 × 524 samples. So
     * word i yields samples 61i to 61i + 60, and the last word yields the final 33.
     */
    static int[] aur() {
	int[] w = new int[1100];
	for (int i = 0; i < w.length; i++) w[i] = ((i < 1099 ? 61 : 33) << 16) | (0x8000 + i);
	return w;
    }

    // SPF, 2 samples x 6: 0x0102 four times, then 0xFFFF eight times
    static final int[] SPF = {(4 << 16) | 0x0102, (8 << 16) | 0xffff};
    /**
     * These are twelve 16-bit samples written high byte first, so each 0xFFFF becomes two bytes of
     * -1.
     */
    static final byte[] SPF_SAMPLES = {1, 2, 1, 2, 1, 2, 1, 2, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

    byte[][] headers = new byte[3][];

    // a header-only packet, an AUR image and an SPF; spfCheck is XORed into the SPF checksum
    void writeTm(int spfCheck) throws Exception {
	byte[] h = new byte[20];
	h[15] = 0x55;
	headers[0] = Packets.packet(1795, h);
	h = new byte[125];
	Packets.put(h, 24, 1, 1);
	h[32] = 1;
	Packets.put(h, 33, 4, AUR.length);
	Packets.put(h, 121, 4, Packets.xor(AUR));
	headers[1] = Packets.packet(1804, h);
	h = new byte[138];
	Packets.put(h, 20, 2, 2);
	h[45] = 1;
	Packets.put(h, 46, 4, SPF.length);
	// The checksum fills the last four bytes of the 138-byte header; a nonzero spfCheck makes it
	// differ from the XOR of the SPF words.
	Packets.put(h, 134, 4, Packets.xor(SPF) ^ spfCheck);
	headers[2] = Packets.packet(1808, h);
	ByteArrayOutputStream tm = new ByteArrayOutputStream();
	tm.writeBytes(headers[0]);
	tm.writeBytes(headers[1]);
	tm.writeBytes(Packets.data(1805, AUR));
	tm.writeBytes(headers[2]);
	tm.writeBytes(Packets.data(1809, SPF));
	Files.write(new File(dir, "tm.lz").toPath(), tm.toByteArray());
    }

    // reads item n and checks its ApID and header (the packet's data field)
    DDSReader item(int n, int apid) throws Exception {
	DDSReader r = new DDSReader(new File(dir, "tm").getPath());
	assertEquals(2, r.max_index);
	r.read_index(n);
	r.read_item();
	assertEquals(apid, r.ApID);
	// The expected header is the packet minus its first 6 bytes, taken from the most recent
	// writeTm.
	assertArrayEquals(Arrays.copyOfRange(headers[n], 6, headers[n].length), r.header);
	return r;
    }

    static DatagramSocket listen(int port) throws Exception {
	// The socket is bound before the program starts, since a datagram sent to an unbound port is
	// dropped. The 5 s timeout makes a missing signal fail receive instead of hanging.
	DatagramSocket s = new DatagramSocket(port, InetAddress.getLoopbackAddress());
	s.setSoTimeout(5000);
	return s;
    }

    @Test
    void ddsWritesTheSetAndSignals() throws Exception {
	writeTm(0);
	DatagramSocket img = listen(8221), spf = listen(8222), aur = listen(8225);
	Run.main(dir, "DDS");
	for (DatagramSocket s : new DatagramSocket[] {img, spf, aur}) {
	    s.receive(new DatagramPacket(new byte[16], 16));
	    s.close();
	}
	assertEquals(0, item(0, 1795).data_length);
	DDSReader r = item(1, 1804);
	assertEquals(128 * 524 * 2, r.data_length);
	assertEquals(0x8000, isual.cvb(r.data, 0, 2));
	// Sample 60 is the last of word 0's 61 repeats, and sample 61 is the first of word 1.
	assertEquals(0x8000, isual.cvb(r.data, 60 * 2, 2));
	assertEquals(0x8001, isual.cvb(r.data, 61 * 2, 2));
	assertEquals(0x8000 + 1099, isual.cvb(r.data, r.data_length - 2, 2));
	assertArrayEquals(SPF_SAMPLES, item(2, 1808).data);
    }

    @Test
    void wrongDataChecksumWarnsAndStillWrites() throws Exception {
	writeTm(1);
	assertTrue(Run.main(dir, "DDS").contains("warning: SPF data checksum failed"));
	assertArrayEquals(SPF_SAMPLES, item(2, 1808).data);
    }

    @Test
    void dds2KeepsAurAsReceived() throws Exception {
	writeTm(0);
	Run.main(dir, "DDS2");
	byte[] words = new byte[4 * AUR.length];
	for (int i = 0; i < AUR.length; i++) Packets.put(words, 4 * i, 4, AUR[i]);
	assertArrayEquals(words, item(1, 1804).data);
	assertArrayEquals(SPF_SAMPLES, item(2, 1808).data);
    }
}
