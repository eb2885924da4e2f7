/*
 * Turns a parameter file into two command scripts. name.prc loads the lines of each listed stack
 * file, plus a 16-byte header, into bank 4 and then copies it to the target bank; name_setup.prc
 * checksums and loads each block. The parameter file gives rev, bank and a hex main-memory offset,
 * then stack file and command pairs until end of input or a line starting with '*'. Byte XOR
 * checksums are kept both per stack file and over everything written, and dspx tracks where the
 * next block starts.
 */
package welledex;

import java.util.StringTokenizer;

public class GDSP {
    private static textFileR input;

    /**
     * Returns the first whitespace-separated token of the next parameter line, or null at end of
     * input or on a '*' line, which also ends the stack file list.
     */
    private static String getparm() {
	String line = input.readString();
	if (line==null) return null;
	if (line.charAt(0)=='*') return null;
	StringTokenizer st = new StringTokenizer(line);
	return st.nextToken();
    }

    public static void main(String[] args) {
	if (args.length!=1) {
            System.out.println("invoke:");
            System.out.println(" Java GDSP " +
			       "paramfilename");
            System.exit(1);
	}
	String paramfile_name = args[0];

	int n,k,v,uck8_dbb,dspx,addr,mmaddr,nwords,nw;

	input = new textFileR();
	if (!input.open(paramfile_name)) {
	    System.out.println("can't open parameter file - "+paramfile_name);
	    System.exit(1);
	}

	String rev = getparm();
	String bank = getparm();
	int mmaoff = hex.decode(getparm(),0,8);
	int total_bytes = 0;

	textFileW out = new textFileW();
	out.open(paramfile_name+".prc");
	out.putln("/I_NOP");

	textFileW setupout = new textFileW();
	setupout.open(paramfile_name+"_setup.prc");
	setupout.putln("; DCM_SETUP - from "+paramfile_name);
	setupout.putln("/I_NOP");
	setupout.putln("/I_BEGIN_GROUP BANK=4 OFFSET=0");
	setupout.putln("; Power on the DCM");
        setupout.putln("/I_DCM_ON");
	setupout.putln("; wait for status 03");
        setupout.putln("/I_WAIT_SOH_BYTE offset=111 min=3 max=3");

	String dsp_header = "/I_DSP D=";



	textFileR binfile = new textFileR();
	uck8_dbb = 0;

	// Blocks are placed from 0x4000 upward; commands print offsets relative to 0x4000. Each
	// block's lines are written 16 bytes past its start so the header fits in front.
	dspx = 0x4000;
	String stkfile;
	String cmd;
	while (true) {
	    stkfile = getparm();
	    System.out.println("reading stkfile="+stkfile);
	    if (stkfile==null) break;
	    cmd = getparm();

	    out.putln("/I_BEGIN_DSP BANK=4 OFFSET=X'"+
		      hex.n16(dspx-0x4000+16)+"'"); // leave 16 bytes for header
	    out.putln("/I_ECHO_DISABLE");

	    int nbytes,nlines,iline,data_h,data_acc,save_uck8;

	    if (!binfile.open(stkfile)) {
		System.out.println("can't open input - "+stkfile);
		System.exit(1);
	    }

	    String line; // 6 bytes per line (12 hex chars)

	    line = binfile.readString();
	    // The first stack file line carries the byte count in its characters 16-23; every
	    // following line holds 6 bytes as 12 hex characters, so 30 bytes give 5 lines.
	    nbytes = hex.decode(line,16,8); // header
	    nlines = nbytes/6;
	    n = nbytes;
	    data_h = 0;
	    data_acc = 0;
	    save_uck8 = 0;

	    // data_acc XORs the data as 32-bit words: a pair of 6-byte lines makes three words. These
	    // are the even line's first four bytes, its last two joined to the odd line's first two,
	    // and the odd line's last four.
	    for (iline=0;iline<nlines;iline++) {
		line = binfile.readString();
		for (k=0;k<12;k+=2) {
		    v = hex.decode(line,k,2);
		    uck8_dbb ^= v;
		    save_uck8 ^= v;
		}
		if ((iline%2)==0) {
		    // fold first four bytes of even lines, keep the last two
		    data_acc ^= hex.decode(line,0,8);

		    data_h = hex.decode(line,8,4);
		}
		else {
		    // combine saved last two bytes of the even line with the first two bytes of the odd line
		    data_acc ^= (data_h<<16)+hex.decode(line,0,4);

		    // factor last four bytes of odd line into data_acc
		    data_acc ^= hex.decode(line,4,8);
		}
		out.putln(dsp_header+"X'"+line+"'");
	    }
	    binfile.close();
	    // An odd line count gets a zero line so the last word is complete; XORing data_h<<16 alone
	    // equals joining it with two zero bytes.
	    if ((nlines%2)==1) {
		// pad with 6 bytes of zeros
		out.putln(dsp_header+"X'000000000000'");
		n += 6;
		nlines += 1;
		data_acc ^= (data_h<<16);
	    }
	    out.putln("/I_ECHO_ENABLE");

	    String header;

	    // Header is 4 words (16 bytes -- including checksum)

	    header = hex.n32(mmaoff+4);
	    out.putln("/I_PATCH4 BANK=4 ADDR=X'"+hex.n16(dspx)+"' "+
			      "D=X'"+header+"'");
	    for (k=0;k<8;k+=2) {
		v = hex.decode(header,k,2);
		uck8_dbb ^= v;
		save_uck8 ^= v;
	    }
	    // Example: 12 data bytes give 3 words; after the 16-byte header is added, n is 28 and
	    // nwords is 7.
	    nwords = n/4; // words
	    header = hex.n32(nwords);
	    out.putln("/I_PATCH4 BANK=4 ADDR=X'"+hex.n16(dspx+4)+"' "+
			      "D="+nwords);
	    for (k=0;k<8;k+=2) {
		v = hex.decode(header,k,2);
		uck8_dbb ^= v;
		save_uck8 ^= v;
	    }
	    header = hex.n32(data_acc);
	    out.putln("/I_PATCH4 BANK=4 ADDR=X'"+hex.n16(dspx+8)+"' "+
			      "D=X'"+header+"'");
	    for (k=0;k<8;k+=2) {
		v = hex.decode(header,k,2);
		uck8_dbb ^= v;
		save_uck8 ^= v;
	    }
	    out.putln("/I_PATCH4 BANK=4 ADDR=X'"+hex.n16(dspx+12)+"' "+
			      "D=X'"+cmd+"'");
	    for (k=0;k<8;k+=2) {
		v = hex.decode(cmd,k,2);
		uck8_dbb ^= v;
		save_uck8 ^= v;
	    }

	    n += 16;
	    nwords += 4;
	    total_bytes += n;

	    setupout.putln("; "+stkfile);
	    setupout.putln("/I_CHECKSUM BANK=X'"+bank+"' OFFSET=X'"+
			   (hex.n16(dspx-0x4000))+"' NBYTES="+n);
	    setupout.putln("/I_WAIT_SOH_BYTE OFFSET=13 MIN=X'"+
			   hex.n8(save_uck8)+"' MAX=X'"+hex.n8(save_uck8)+"'");
	    System.out.println("stkfile="+stkfile+" uck8="+save_uck8);
	    // copy to main memory in chunks of at most 256 words
	    addr = dspx;
	    mmaddr = mmaoff;
	    // Each command moves at most 256 words: 600 words become 256, 256 and 88. The EEPROM
	    // address advances 4 bytes per word while mmaddr advances by the word count.
	    while (nwords>0) {
		nw = (nwords>0x100) ? 0x100 : nwords;
		setupout.putln("/I_EEPROM_TO_MM BANK=X'"+bank+"' OFFSET=X'"+
			       (hex.n16(addr-0x4000))+
			       "' NWORDS="+nw+" MM=X'"+hex.n32(mmaddr)+"'");
		nwords -= nw;
		addr += 4*nw;
		mmaddr += nw;
	    }
	    setupout.putln("/I_LOAD_DCM");

	    dspx += n;
	}

	// The closing patch at 0x7FFC joins rev with total_bytes/256, total_bytes and uck8_dbb, each
	// passed through hex.n8.
	out.putString("/I_PATCH4 BANK=4 ADDR=X'7FFC' D=X'"+rev);
	out.putString(hex.n8(total_bytes/256)+hex.n8(total_bytes)+hex.n8(uck8_dbb&0xff)+
		  "'");
	out.putNL();
	out.putln("/I_CHK bank=4 rev=X'"+rev+"'");
	out.putln("/I_TO_EEPROM FROMBANK=4 TOBANK=X'"+bank+"'");
	out.close();

	setupout.putln("/I_CHK BANK=X'"+bank+"' REV=X'"+rev+"'");
	setupout.putln("/I_END_GROUP");
	setupout.putln("/I_XGROUP BANK=4 OFFSET=0"); 
	setupout.close();

	input.close();
    }
}
