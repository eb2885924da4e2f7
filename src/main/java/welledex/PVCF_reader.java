/*
 * Reads a file of fixed 1108-byte frames as one byte stream. read copies payload bytes 3 to 1107
 * of consecutive frames into the caller's buffer and fetches the next frame when the current one
 * is used up. next_pvcf loads each frame and checks that byte 0 counts up modulo 256; when the
 * file began with 0x1a, it first scans for the 4-byte sync pattern. skip_to_next_packet_header
 * positions reading at the packet start that a frame's pointer gives.
 */
package welledex;

import java.io.IOException;
import java.io.RandomAccessFile;

class PVCF_reader {
    private RandomAccessFile file;
    public boolean eof = false;
    public int N = 0;

    public byte[] pvcf = new byte[1108];
    private int pvcf_offset; // current byte inside last PVCF
    private int vcfc;        // VCFC of last PVCF
    private boolean first_pvcf = true;
    long offset = 0;
    long pvoff;
    /**
     * offset is the file position where the current frame was read, and pvoff the payload position
     * at the start of the last read call.
     */
    public int get_offset() {return (int)(offset+pvoff);}
    public String msg = null;

    private final int[] syncpat = {0x1a,0xcf,0xfc,0x1d};
    private boolean TransferFrames = false;


    public void sync() {
	int c;
	int k=0;

	try {
	    while (true) {
		c = file.read();
		if (c==-1) {
		    eof=true;
		    break;
		}
		offset ++; 
		if (c==syncpat[k]) {
		    if (++k==4) {
			// found a sync -- skip control bytes
			byte[] skipbuf = new byte[3];
			file.read(skipbuf,0,3);
			break;
		    }
		}
		else {
		    // On a mismatch the partial match restarts, counting this byte as the pattern's first
		    // if it equals 0x1a; e.g. 1a 1a cf fc 1d still matches.
		    k = (c==syncpat[k=0])?1:0;
		}
	    }
	}
	catch (IOException e) {
	    System.out.println("IOx in Sync - "+e.getMessage());
	}
    }

    public PVCF_reader(String pvcf_file_name) throws IOException {
	file = new RandomAccessFile(pvcf_file_name,"r");

	int c = file.read();
	file.seek(0);
	if (c==0x1a) {
	    TransferFrames = true;
	    System.out.println("Transferframes");
	}

	pvcf_offset = 0;
	skip_to_next_packet_header();
    }

    public int read(byte[] buf, int n) {
	int nleft=n, nb;
	int avail; // bytes available in current pvcf
	int to=0;

	if (eof) return 0;

	pvoff = pvcf_offset;
	while (nleft>0) {
	    avail = 1105-pvcf_offset;
	    if (avail==0) {
		next_pvcf();
		// Reaching end of input midway returns 0 even if some bytes were already copied, so
		// callers see either all n bytes or nothing.
		if (eof) return 0;
		pvcf_offset = 0;
		avail = 1105;
	    }
	    nb = (nleft>avail) ? avail : nleft;
	    System.arraycopy(pvcf,pvcf_offset+3,buf,to,nb);
	    pvcf_offset += nb;
	    to += nb;
	    nleft -= nb;
	}
	return n;
    }

    public void next_pvcf() {
	if (TransferFrames) {
	    sync();
	}

	if (eof) return;

	// first grab the current pvcf
	try {
	    offset = file.getFilePointer();
	    if (file.read(pvcf)!=pvcf.length) {
		eof = true;
		return;
	    }
	}
	catch (IOException e) {
	    System.out.println(e.getMessage());
	    eof = true;
	    return;
	}
	N++;

	// Check VCFC if possible
	if (first_pvcf) {
	    vcfc = isual.bint(pvcf[0]);
	    first_pvcf = false;
	}
	else {
	    if (++vcfc==256) vcfc = 0;
	    int iden = isual.bint(pvcf[0]);
	    // A gap is reported through PVTM.eroar, and counting resumes from the received value.
	    if (iden!=vcfc) {
		PVTM.eroar("break in VCFC -- expected="+
			   Integer.toHexString(vcfc)+
			   " got="+Integer.toHexString(iden));
		vcfc = iden;
	    }
	}	
    }

    public void skip_to_next_packet_header() {
	while (true) {
	    next_pvcf(); // keep vcfc up to date
	    if (eof) return;
	    // Bits 0-10 of bytes 1-2 give the payload offset of the first packet header; 0x7ff and
	    // values over 1104 are reported, and the next frame is tried.
	    pvcf_offset = isual.cvb(pvcf,1,2)&0x7ff;
	    if (pvcf_offset==0x7ff) {
		PVTM.eroar("skipped PVCF with no 1st hdr ptr");
		continue;
	    }
	    if (pvcf_offset>1104) {
		PVTM.eroar("illegal 1st header pointer -- "+pvcf_offset);
		continue;
	    }

	    // good first header pointer -- we are done with this PVCF
	    break;
	}
    }

    public void close_reader() {
	try {file.close();} catch (IOException e){}
    }

    public String show(byte[] a, int off, int len) {
	String p = "";
	for (int k=0;k<len;k++) {
	    p += hex.n8(a[off+k])+" ";
	}
	return p;
    }
}
