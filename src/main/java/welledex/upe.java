/*
 * Converts the ".b" binary named by the first argument into one ".prc" command script. It writes
 * six-byte hex data lines, then a patch of revision, length and XOR checksum at 0x7FFC, then a
 * group that copies bank 7 to the requested bank and checks it.
 */
package welledex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class upe {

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
		String preamble;
		String line;
		int n = 0;
		int sum = 0;
		boolean done = false;
		// Starts at 0x4000 so that dstptr - 0x4000 is the number of bytes sent, padding included.
		int dstptr = 0x4000;
		int srcptr = 0;
		textFileW tf;

		if (arg.length < 3) {
			System.out.println("Invoke:");
			System.out.println(" Java -jar upload.jar filename revision bank");
			System.out.println("Example:");
			System.out.println(" Java -jar upload.jar debhp 76 B2");
			System.exit(1);
		}
		// Limit on source bytes; the "debh" and "debhp" names lower it to 0x500.
		int ulen = 0x4000;
		if (arg[0].equals("debhp")) {
			ulen = 0x0500;
			System.out.println("0x500 for debhp");
		}
		if (arg[0].equals("debh")) {
			ulen = 0x0500;
			System.out.println("0x500 for debh");
		}
		String filename = arg[0] + ".b";
		File ff = new File(filename);
		if (!ff.exists()) {
			System.out.println("can't access file - " + filename);
			System.exit(1);
		}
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
		String prcname = arg[0] + ".prc";
		tf = new textFileW();
		tf.open(prcname);
		tf.putln("CMD I_NOP");
		tf.putln("CMD I_BEGIN_DSP BANK=7 OFFSET=0");
		preamble = "CMD I_DSP ";
		tf.putln("CMD I_ECHO_DISABLE");
		try {
			done = false;
			// Stops at end of input or once srcptr reaches ulen; e.g. with ulen 0x500, 214 lines
			// (1284 bytes) go out before srcptr passes 1280.
			while (!done) {
				n = f.read(b);
				if (n == -1) {
					done = true;
				} else {

					// Pads a short final read with zeros, which leave the XOR sum unchanged.
					for (i = n; i < 6; i++) {
						b[i] = 0;
					}
					line =
						preamble + " D=" + hex.DQ() + "0x";
					for (i = 0; i < 6; i++) {
						int bb = bint(b[i]);
						// Running XOR of every byte sent, written later as the fourth patch byte.
						sum = sum ^ bb;
						line = line + hex.n8(bb);
					}
					line = line + hex.DQ();
					tf.putln(line);
					// Every line carries 6 bytes, including a zero-padded last one.
					dstptr += 6;
					srcptr += n;
					if (srcptr >= ulen) {
						done = true;
					}
				}
			}
			tf.putln("CMD I_ECHO_ENABLE");
			b[0] = (byte)rev;
			// High and low byte of the sent length; e.g. 1284 (0x504) gives 0x05 and 0x04.
			b[1] = (byte)((dstptr - 0x4000) / 256);
			b[2] = (byte)(dstptr - 0x4000);
			b[3] = (byte)sum;
			// The patch value is quoted like the data lines, and e16 renders the address as
			// 0x7FFC.
			line =
				"CMD I_PATCH4 BANK=7 ADDR="
					+ hex.e16(0x8000 - 4)
					+ " D="
					+ hex.DQ()
					+ "0x";
			for (i = 0; i < 4; i++) {
				int bb = bint(b[i]);
				line = line + hex.n8(bb);
			}
			line = line + hex.DQ();
			tf.putln(line);
			tf.putln("CMD I_BEGIN_GROUP bank=4 offset=0");
			// e8 writes the bank and revision with a 0x prefix, e.g. bank "B2" becomes 0xB2.
			tf.putln("CMD I_TO_EEPROM FROMBANK=7 TOBANK=" + hex.e8(bank));
			tf.putln("CMD I_CHK BANK=" + hex.e8(bank) + " REV=" + hex.e8(rev));
			tf.putln("CMD I_END_GROUP");
			tf.putln("CMD I_XGROUP BANK=4 OFFSET=0");
			tf.putln("; Upload Complete!!!");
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
