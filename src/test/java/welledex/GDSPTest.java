/*
 * Writes two .stk hex files and a procedure file giving revision, bank, main-memory address and
 * one command word per file, then runs GDSP and checks p.prc and p_setup.prc. The expected values
 * are rebuilt here from a layout in bank 4 starting at 0x4000: for each file, a 16-byte header
 * followed by its data padded to an even number of 6-byte lines.
 */
package welledex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GDSPTest {
    @TempDir File dir;

    // writes a .stk file of nlines lines and returns its bytes
    byte[] stk(String name, int nlines, int seed) throws Exception {
	byte[] b = new byte[6 * nlines];
	// The header line carries the data length, then each byte is written through hex.n8 with a
	// line break after every sixth byte.
	StringBuilder s = new StringBuilder("stk file header " + hex.n32(b.length) + "\n");
	for (int k = 0; k < b.length; k++) {
	    b[k] = (byte)(k * 7 + seed);
	    s.append(hex.n8(b[k]) + (k % 6 == 5 ? "\n" : ""));
	}
	Files.writeString(new File(dir, name).toPath(), s);
	return b;
    }

    static int bytesXor(byte[] b) {
	int x = 0;
	for (byte v : b) x ^= isual.bint(v);
	return x;
    }

    // XOR of the 32-bit words, the data padded with zeros
    static int wordsXor(byte[] b) {
	// Zero padding leaves the XOR unchanged, so the 18 bytes of a give the same value as the 24
	// that GDSP loads.
	byte[] p = Arrays.copyOf(b, (b.length + 3) / 4 * 4);
	int x = 0;
	for (int k = 0; k < p.length; k += 4) x ^= isual.cvb(p, k, 4);
	return x;
    }

    // the 16-byte header that GDSP patches in front of a file's data
    static byte[] header(int nwords, int dataXor, int cmd) {
	byte[] h = new byte[16];
	Packets.put(h, 0, 4, 0x1000 + 4);
	Packets.put(h, 4, 4, nwords);
	Packets.put(h, 8, 4, dataXor);
	Packets.put(h, 12, 4, cmd);
	return h;
    }

    @Test
    void writesLoadAndSetupProcedures() throws Exception {
	byte[] a = stk("a.stk", 3, 1);      // odd: padded with a line of zeros
	byte[] b = stk("b.stk", 180, 5);    // 270 words: two EEPROM_TO_MM lines
	Files.writeString(new File(dir, "p").toPath(),
			  "77 rev\nB0 bank\n00001000 mm\na.stk\n12345678\nb.stk\n9ABCDEF0\n* end\n");
	Run.main(dir, "GDSP", "p");
	List<String> prc = Files.readAllLines(new File(dir, "p.prc").toPath());
	List<String> setup = Files.readAllLines(new File(dir, "p_setup.prc").toPath());

	// This is an 8-bit XOR over header and data bytes; the padding zeros add nothing to it.
	int ckA = bytesXor(a) ^ bytesXor(header(6, wordsXor(a), 0x12345678));
	int ckB = bytesXor(b) ^ bytesXor(header(270, wordsXor(b), 0x9ABCDEF0));
	assertTrue(prc.contains("/I_DSP D=X'000000000000'"));
	// The header of a sits at 0x4000 with its data XOR at +8. a takes 16 + 24 = 40 bytes, so the
	// header of b starts at 0x4028 and its XOR sits at 0x4030.
	assertTrue(prc.contains("/I_PATCH4 BANK=4 ADDR=X'4008' D=X'" + hex.n32(wordsXor(a)) + "'"));
	assertTrue(prc.contains("/I_PATCH4 BANK=4 ADDR=X'4030' D=X'" + hex.n32(wordsXor(b)) + "'"));
	// After revision 77 comes the total length 0x0470 = 1136 = 40 + 16 + 1080, then the XOR of
	// both checksums.
	assertTrue(prc.contains("/I_PATCH4 BANK=4 ADDR=X'7FFC' D=X'770470" + hex.n8(ckA ^ ckB) + "'"));
	assertEquals("/I_TO_EEPROM FROMBANK=4 TOBANK=X'B0'", prc.get(prc.size() - 1));

	assertTrue(setup.contains("/I_CHECKSUM BANK=X'B0' OFFSET=X'0028' NBYTES=1096"));
	assertTrue(setup.contains("/I_WAIT_SOH_BYTE OFFSET=13 MIN=X'" + hex.n8(ckA) + "' MAX=X'" + hex.n8(ckA) + "'"));
	assertTrue(setup.contains("/I_WAIT_SOH_BYTE OFFSET=13 MIN=X'" + hex.n8(ckB) + "' MAX=X'" + hex.n8(ckB) + "'"));
	// The 1096 bytes of b are 274 words, copied as 256 from 0x0028 and 18 from 0x0428 = 0x0028 +
	// 1024, with the main-memory address advancing by 0x100.
	assertTrue(setup.contains("/I_EEPROM_TO_MM BANK=X'B0' OFFSET=X'0000' NWORDS=10 MM=X'00001000'"));
	assertTrue(setup.contains("/I_EEPROM_TO_MM BANK=X'B0' OFFSET=X'0028' NWORDS=256 MM=X'00001000'"));
	assertTrue(setup.contains("/I_EEPROM_TO_MM BANK=X'B0' OFFSET=X'0428' NWORDS=18 MM=X'00001100'"));
	assertEquals("/I_CHK BANK=X'B0' REV=X'77'", setup.get(setup.size() - 3));
    }
}
