package DC;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

// Decompressor for the instrument's compressed data.
// The input file holds big-endian 32-bit words: a repeat count in the
// upper 16 bits and a 16-bit sample in the lower 16 bits. For every word
// the output file gets that sample, big-endian, count times.
public class DC207 {
    private String infile, outfile;

    public DC207(String infile, String outfile) {
	this.infile = infile;
	this.outfile = outfile;
    }

    public void doDecompression() throws IOException {
	long nwords = new File(infile).length()/4;
	DataInputStream in = new DataInputStream(
	    new BufferedInputStream(new FileInputStream(infile)));
	DataOutputStream out = new DataOutputStream(
	    new BufferedOutputStream(new FileOutputStream(outfile)));
	for (long i=0;i<nwords;i++) {
	    int w = in.readInt();
	    for (int k=w>>>16;k>0;k--) {
		out.writeShort(w);
	    }
	}
	in.close();
	out.close();
    }
}
