/*
 * Assembles one packet at a time in a 4096-byte buffer: write appends pieces, output_packet
 * appends the collected bytes to the file and empties the buffer, and clear drops them unwritten.
 */
package welledex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

class Packet_writer {
    private RandomAccessFile f;
    private byte[] packet = new byte[4096];
    private int nbtotal = 0;

    public Packet_writer(String file_name) throws IOException {
	// truncate to zero
	new File(file_name).delete();

	//(re)create
	f = new RandomAccessFile(file_name,"rw");
    }

    public void clear() {
	nbtotal = 0;
    }

    /**
     * The pieces of one packet must total at most 4096 bytes.
     */
    public void write (byte[] in_array, int n) {
	System.arraycopy(in_array,0,packet,nbtotal,n);
	nbtotal += n;
    }

    public void output_packet() throws IOException {
	// Write to file
	if (nbtotal>0) {
	    f.write(packet,0,nbtotal);
	    nbtotal = 0;
	}
    }

    public void close() {
	try {
	    f.close();
	}
	catch (IOException e) {
	    // error closing at completion can be ignored
	}
    }
}
