/*
 * Converts the ".b" binary named by the first argument into up to nloops command scripts. Each
 * data line carries six bytes as twelve hex digits, and each file starts at the offset reached by
 * the one before. The last file opened then gets the trailer: a patch of revision, length and XOR
 * checksum, and a group that copies bank 7 to the requested bank and checks it.
 */
package welledex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class eupload {

	public static int bint(byte b) {
		int k = b;
		if (k < 0) {
			k = 256 + k;
		}
		return k;
	}

	public static void main(String arg[]) {

		FileInputStream f = null;
		int i = 0;
		byte b[] = new byte[6];
		String preamble = "CMD I_DSP ";
		int n = 0;
		int sum = 0;
		boolean done = false;
		// Starts at 0x4000 so that dstptr - 0x4000 is the count of source bytes written so far.
		int dstptr = 0x4000;
		int srcptr = 0;
		textFileW tf;
		int k;
		int nloops = 4;

		if (arg.length < 3) {
			System.out.println("Invoke:");
			System.out.println(" java -jar eupload.jar filename revision bank ");
			System.out.println("Example:");
			System.out.println(" java -jar eupload.jar isualff 77 B0");
			System.exit(1);
		}
		int ulen = 0x4000;
		// The "debh" and "debhp" names cut the limit to 0x500 bytes in a single file.
		if (arg[0].equals("debhp")) {
			ulen = 0x0500;
			nloops = 1;
			System.out.println("0x500 for debhp");
		}
		if (arg[0].equals("debh")) {
			ulen = 0x0500;
			nloops = 1;
			System.out.println("0x500 for debh");
		}
		String filename = arg[0] + ".b";
		File ff = new File(filename);
		if (!ff.exists()) {
			System.out.println("can't access file - " + filename);
			System.exit(1);
		}
		// Two hex characters each, e.g. "B0" gives 176; any non-hex character gives 0.
		int rev = hex.decode(arg[1], 0, 2);
		int bank = hex.decode(arg[2], 0, 2);
		try {
			f = new FileInputStream(ff);
		} catch (IOException e) {
			System.out.println("IOEx on file input stream - " + e.getMessage());
			System.exit(1);
		}

		/* Generate .prc file */
		/*--------------------*/
		try {
			tf = new textFileW();
			for (k = 0; k < nloops; k++) {
				int len = 4096;
				String outfilename = arg[0] + (k + 1) + "_epc.prc";
				System.out.println("outfilename=" + outfilename);
				tf.open(outfilename);
				tf.putln("CMD I_NOP");
				tf.putln("CMD I_BEGIN_DSP BANK=7 OFFSET=" + (dstptr - 0x4000));
				tf.putln("CMD I_ECHO_DISABLE");
				done = false;
				// Each full read takes six from len, so a file holds 683 lines (4098 bytes) and
				// the second file begins at OFFSET=4098.
				while ((!done) && (len > 0)) {
					n = f.read(b);
					if (n == -1) {
						done = true;
					} else {

						// Zeroes the tail of a short final read so bytes left from the previous
						// read are not emitted.
						for (i = n; i < 6; i++) {
							b[i] = 0;
						}
						String line =
							preamble + " D=" + hex.DQ() + "0x";
						for (i = 0; i < 6; i++) {
							int bb = bint(b[i]);
							sum = sum ^ bb;
							line = line + hex.n8(bb);
						}
						line = line + hex.DQ();
						tf.putln(line);
						dstptr += n;
						srcptr += n;
						// This break leaves only the while loop, so the for loop still moves on to
						// the next k.
						if (srcptr >= ulen) {
							break;
						}
					}
					len = len - n;
				}
				// Pushes k past nloops so no further file is opened after end of input.
				if (done) {
					k = 9999;
				}
			}
			// The trailer goes into the last file opened above.
			tf.putln("CMD I_ECHO_ENABLE");
			// e.g. 0x4000 bytes written gives b[1]=0x40 and b[2]=0x00; the patch address 0x8000 -
			// 4 prints as 7FFC.
			b[0] = (byte)rev;
			b[1] = (byte)((dstptr - 0x4000) / 256);
			b[2] = (byte)(dstptr - 0x4000);
			b[3] = (byte)sum;
			String line =
				"CMD I_PATCH4 BANK=7 ADDR=0x"
					+ hex.n16(0x8000 - 4)
					+ " D=0x";
			for (i = 0; i < 4; i++) {
				int bb = bint(b[i]);
				line = line + hex.n8(bb);
			}
			tf.putln(line);
			tf.putln("CMD I_BEGIN_GROUP bank=4 offset=0");
			tf.putln("CMD I_TO_EEPROM FROMBANK=7 TOBANK=0x" + hex.n8(bank));
			tf.putln("CMD I_CHK BANK=0x" + hex.n8(bank) + " REV=0x" + hex.n8(rev));
			tf.putln("CMD I_END_GROUP");
			tf.putln("CMD I_XGROUP BANK=4 OFFSET=0");
			tf.putln("# Upload Complete!!!");
			f.close();
			tf.close();
		} catch (IOException e) {
			System.out.println("IOEX - " + e.getMessage());
		} catch (ArrayIndexOutOfBoundsException ex) {
			System.out.println(
				"Outofbounds i=" + i + " n=" + n);
			System.exit(1);
		}
	}

}
