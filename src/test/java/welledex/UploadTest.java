/*
 * Writes a .b file of generated bytes, runs a program on it with revision 77 and bank B0, and
 * reads back the procedure file. It checks command syntax, the length and XOR in the trailing
 * I_PATCH4, eupload's split into parts, the 0x500-byte cut for debh names, and that a missing .b
 * file leaves the folder empty.
 */
package welledex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// eupload, upe and upload: EEPROM upload procedures from a .b file
class UploadTest {
    @TempDir File dir;

    List<String> run(String program, String name, int nbytes, String prc) throws Exception {
	byte[] b = new byte[nbytes];
	for (int k = 0; k < nbytes; k++) b[k] = (byte)(k + 1 + k / 251);
	Files.write(new File(dir, name + ".b").toPath(), b);
	Run.main(dir, program, name, "77", "B0");
	return Files.readAllLines(new File(dir, prc).toPath());
    }

    static long count(List<String> lines, String start) {
	return lines.stream().filter(l -> l.startsWith(start)).count();
    }

    @Test
    void upeWritesCmdSyntax() throws Exception {
	List<String> p = run("upe", "isualff", 13, "isualff.prc");
	assertEquals("CMD I_DSP  D=\"0x0D0000000000\"", p.get(5));
	// length counts whole lines of 6 bytes; the XOR of 1 to 13 is 1
	assertTrue(p.contains("CMD I_PATCH4 BANK=7 ADDR=0x7FFC D=\"0x77001201\""));
	assertTrue(p.contains("CMD I_TO_EEPROM FROMBANK=7 TOBANK=0xB0"));
	assertTrue(p.contains("CMD I_CHK BANK=0xB0 REV=0x77"));
    }

    @Test
    void uploadWritesSlashSyntax() throws Exception {
	List<String> p = run("upload", "isualff", 13, "isualff.prc");
	assertEquals("/I_DSP  D=X'0D0000000000'", p.get(5));
	// upload puts the raw byte count 0x0D = 13 here, where upe puts 0x12 = 18.
	assertTrue(p.contains("/I_PATCH4 BANK=7 ADDR=X'7FFC' D=X'77000D01'"));
	assertTrue(p.contains("/I_CHK BANK=X'B0' REV=X'77'"));
    }

    @Test
    void euploadWritesPartsWithTheTrailerInTheLast() throws Exception {
	List<String> p1 = run("eupload", "big", 9000, "big1_epc.prc");
	List<String> p2 = Files.readAllLines(new File(dir, "big2_epc.prc").toPath());
	List<String> p3 = Files.readAllLines(new File(dir, "big3_epc.prc").toPath());
	assertFalse(new File(dir, "big4_epc.prc").exists());
	// 9000 bytes make 1500 lines. Each part holds 683 lines = 4098 bytes, so part two begins at
	// offset 4098 and part three gets the remaining 134 lines.
	assertEquals(683, count(p1, "CMD I_DSP "));
	assertEquals("CMD I_BEGIN_DSP BANK=7 OFFSET=4098", p2.get(1));
	assertEquals(1500 - 2 * 683, count(p3, "CMD I_DSP "));
	assertEquals(0, count(p1, "CMD I_PATCH4") + count(p2, "CMD I_PATCH4"));
	int sum = 0;
	for (int k = 0; k < 9000; k++) sum ^= (k + 1 + k / 251) & 0xff;
	// 0x2328 = 9000 bytes.
	assertTrue(p3.contains("CMD I_PATCH4 BANK=7 ADDR=0x7FFC D=0x772328" + hex.n8(sum)));
	assertTrue(p3.contains("CMD I_CHK BANK=0xB0 REV=0x77"));
    }

    @Test
    void debhStopsAt0x500Bytes() throws Exception {
	// 0x500 = 1280 bytes need 214 lines of six: 213 full lines plus 2 bytes.
	assertEquals(214, count(run("eupload", "debh", 2000, "debh1_epc.prc"), "CMD I_DSP "));
	assertEquals(214, count(run("upe", "debhp", 2000, "debhp.prc"), "CMD I_DSP "));
	assertEquals(214, count(run("upload", "debh", 2000, "debh.prc"), "/I_DSP "));
    }

    @Test
    void missingBinaryFileWritesNothing() throws Exception {
	for (String program : new String[] {"eupload", "upe", "upload"})
	    assertTrue(Run.main(dir, program, "none", "77", "B0").contains("can't access file - none.b"));
	assertEquals(0, dir.list().length);
    }
}
