/*
 * Reads packets one at a time from a file and exposes the last one's ApID, length and bytes in
 * public fields. readPacket skips to a 0x0f byte, reads the 6-byte header, then reads the data
 * field and requires its last byte to be 0xaa. packetoffset counts the bytes consumed. After the
 * stream closes itself at end of data, the next readPacket reopens the file and skips to where it
 * stopped.
 */
package welledex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PacketReader {
    private File f;
    private FileInputStream in;
    private String fname;

    private long packetoffset = 0;
    private boolean opened = false;

    public int ApID;
    public byte[] data_array;
    public int data_length;
    public byte[] hd = new byte[6];

    public PacketReader(String fname) throws IOException {
	this.fname = fname;
        open_file();
    }

    public PacketReader(String fname, boolean skip_to_end) throws IOException {
	this.fname = fname;
        open_file();
        if (skip_to_end) {
            // Starts within the last 256 bytes of the file, or at the start if the file is shorter
            // than that.
            packetoffset = in.available()-256;
            if (packetoffset<0) {
                packetoffset = 0;
            } else {
                packetoffset = in.skip(packetoffset);
            }
        }
    }


    private void open_file() throws IOException {
	f = new File(fname);
	in = new FileInputStream(f);
        // If the file is now shorter than packetoffset, reading restarts from its beginning.
        if (in.available()<packetoffset) {
            packetoffset = 0;
        } else {
            packetoffset = in.skip(packetoffset);
        }
	opened = true;
    }

    public void close_file() {
        try {
            in.close();
        } catch (IOException e) {}
    }

    public boolean readPacket() throws IOException {
        if (!opened) {
            open_file();
        }
    	while (true) {
	    if (in.available()==0) {
		in.close(); // note that we "auto-close" as well
                opened = false;
		return false;
	    }

	    in.read(hd,0,1);
	    if (hd[0]==(byte)0x0f) break;
	    packetoffset ++;
	}

	if (in.available()<5) {
	    in.close();
	    opened = false;
	    return false;
	}

	in.read(hd,1,5);
	ApID = isual.cvb(hd,0,2)&0x7ff;
	// data_length is one more than the header's length field in bytes 4-5, and it includes the
	// trailing 0xaa byte.
	data_length = 1+isual.cvb(hd,4,2); // PCC + data field
       	if (data_length>4095) {
		throw new IOException("length too big - "+data_length);
        }


	// allocate a new array each time
	if (in.available()<data_length) {
	    in.close();
	    opened = false;
	    return false;
	}
	data_array = new byte[data_length];
	in.read(data_array,0,data_length);

	// check the trailer
	if (isual.bint(data_array[data_length-1])!=0xaa) {
	    throw new IOException("missing AA Trailer");
	}

	packetoffset += (6+data_length);
	return true;
    }

}
