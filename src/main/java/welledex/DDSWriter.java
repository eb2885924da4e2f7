/*
 * Writes measurements as two files: header and data blocks are appended back to back in name.ddb,
 * and each writeIndex call appends a fixed 32-byte record to name.dix that locates them. For each
 * measurement the expected order is writeHeader, then writeData, then writeIndex. writeIndex
 * records the positions and lengths saved by the two earlier calls and then zeroes the lengths.
 */
package welledex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DDSWriter {
    private RandomAccessFile indexFile, dataFile;
    private int header_length;
    private int data_length;
    private long header_file_pointer;
    private long data_file_pointer;
    private byte[] indexRecord = new byte[32];

    public DDSWriter(String name) throws IOException {
	File file_dix = new File(name+".dix");
	// Deleting first makes each writer start from empty files, since opening with "rw" alone would
	// keep old bytes past the new writes.
	file_dix.delete();
	indexFile = new RandomAccessFile(file_dix,"rw");
	File file_ddb = new File(name+".ddb");
	file_ddb.delete();
	dataFile = new RandomAccessFile(file_ddb,"rw");
	data_length = 0;
	header_length = 0;
    }

    private void bcopy(byte[] dst_array, int dst_offset,
		       byte[] src_array, int src_offset,
		       int nbytes) {
	for (int k=0;k<nbytes;k++) {
	    dst_array[dst_offset+k] = src_array[src_offset+k];
	}
    }

    /**
     * Stores the low nbytes bytes of n, most significant first; e.g. n=0x1234 with nbytes 2 puts
     * 0x12 then 0x34.
     */
    private void bstore(byte[] array, int offset, int n, int nbytes) {
	for (int k=offset+nbytes-1;;k--) {
	    array[k] = (byte)(n&0xff);
	    n >>= 8;
	    if (--nbytes == 0) break;
	}
    }

    private void bstoreFilePointer(byte[] array, int offset, long n) {
	for (int k=offset+8-1,nb=8;;k--) {
	    array[k] = (byte)(n&0xff);
	    n >>= 8;
	    if (--nb == 0) break;
	}
    }

    public void writeHeader(byte[] header, int n) throws IOException {
	header_length = n;
	header_file_pointer = dataFile.getFilePointer();
	dataFile.write(header,0,n);
    }

    public void writeData(byte[] data, int n) throws IOException {
	data_length = n;
	data_file_pointer = dataFile.getFilePointer();
	dataFile.write(data,0,n);
    }

    public void writeIndex(int ApID, byte[] obs_time) throws IOException {
	// Byte 0 holds ApID minus 0x0700 (0x0705 gives 5), bytes 1-10 obs_time, 11-18 and 19-26 the
	// header and data file pointers big-endian, 27 the header length cut to its low byte, and
	// 28-31 the data length.
	indexRecord[0] = (byte)(ApID-0x0700);
	bcopy(indexRecord,1,obs_time,0,10);
	bstoreFilePointer(indexRecord,11,header_file_pointer);
	bstoreFilePointer(indexRecord,19,data_file_pointer);
	indexRecord[27] = (byte)header_length;
	bstore(indexRecord,28,data_length,4); // big-endian
	indexFile.write(indexRecord);

	//reset for next measurement
	data_length = 0;
	header_length = 0; 
    }

    public void close() throws IOException {
	indexFile.close();
	dataFile.close();
    }
}
