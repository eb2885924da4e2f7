/*
 * Wraps packets into PVCF records, either plain or as transfer frames, feeds them to PVTM in a
 * child process, and compares tm.lz with the packets concatenated. Each pvtm call overwrites
 * pvcf.dat and tm.lz in the temp folder. The cases cover clean input, a corrupted packet, a first
 * PVCF skipped by argument, and a packet too long to write, each checked against the exact bytes
 * expected and, where relevant, against pvtm.log.
 */
package welledex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PVTMTest {
    @TempDir File dir;

    // four packets of 700 bytes each: they run on across three PVCFs
    static byte[][] packets() {
	byte[][] p = new byte[4][];
	for (int i = 0; i < 4; i++) {
	    byte[] f = new byte[700];
	    // Bytes 0 to 9 stay zero; from byte 10 on, the pattern differs per packet, so a packet out
	    // of place changes the output.
	    for (int k = 10; k < f.length; k++) f[k] = (byte)(i * 31 + k);
	    p[i] = Packets.packet(0x703 + i, f);
	}
	return p;
    }

    static byte[] concat(byte[][] p, int from) {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	for (int i = from; i < p.length; i++) out.writeBytes(p[i]);
	return out.toByteArray();
    }

    byte[] pvtm(byte[] input, String... args) throws Exception {
	Files.write(new File(dir, "pvcf.dat").toPath(), input);
	Run.main(dir, "PVTM", args);
	return Files.readAllBytes(new File(dir, "tm.lz").toPath());
    }

    @Test
    void packetsOverSeveralPvcfsComeOutByteForByte() throws Exception {
	byte[][] p = packets();
	assertArrayEquals(concat(p, 0), pvtm(Packets.pvcfs(p, false)));
	assertEquals("", Files.readString(new File(dir, "pvtm.log").toPath()));
    }

    @Test
    void transferFramesGiveTheSameTm() throws Exception {
	byte[][] p = packets();
	assertArrayEquals(concat(p, 0), pvtm(Packets.pvcfs(p, true)));
    }

    @Test
    void badChecksumPacketIsSkippedAndLogged() throws Exception {
	byte[][] p = packets();
	byte[][] bad = packets();
	// Flips one bit two bytes from the end of packet 1, whose ApID is 0x703 + 1; the log is
	// expected to show it as 704.
	bad[1][bad[1].length - 2] ^= 1;
	byte[] tm = pvtm(Packets.pvcfs(bad, false));
	assertArrayEquals(concat(new byte[][] {p[0], p[2], p[3]}, 0), tm);
	assertTrue(Files.readString(new File(dir, "pvtm.log").toPath())
		   .contains("packet checksum failure - ApID=704"));
    }

    @Test
    void skippedFramesStartAtTheNextPacketHeader() throws Exception {
	byte[][] p = packets();
	// the first PVCF is skipped: the run starts with packet 2, whose header is in the second
	assertArrayEquals(concat(p, 2), pvtm(Packets.pvcfs(p, false), "pvcf.dat", "1"));
    }

    @Test
    void packetTooLongForTheWriterIsSkippedAndLogged() throws Exception {
	byte[][] p = packets();
	// data field length 4092: with the 6 header bytes it is 2 bytes over the 4096 written
	byte[][] in = {Packets.packet(0x702, new byte[4090]), p[0]};
	// Only p[0] comes out; the oversized packet ahead of it is dropped.
	assertArrayEquals(p[0], pvtm(Packets.pvcfs(in, false)));
	assertTrue(Files.readString(new File(dir, "pvtm.log").toPath())
		   .contains("illegal packet data length=4092"));
    }
}
