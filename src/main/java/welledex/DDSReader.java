/*
 * Reads a DDS set at random: <base>.dix holds 32-byte index records, and <base>.ddb holds the
 * bytes they point to. read_index loads one record into indexRecord and sets ApID and the lengths.
 * read_item then uses that same record's offsets, so it must follow read_index.
 */
package welledex;

import java.io.IOException;
import java.io.RandomAccessFile;

// This class supports random reading from
// a DDS set

public class DDSReader
{
    private RandomAccessFile indexFile;
    private RandomAccessFile dataFile;
    private byte[] indexRecord;

    public int max_index;
    public int header_length;
    public int data_length;
    public byte[] header, data;
    public int ApID;

    public DDSReader(String inputBasename) throws IOException
    {
	indexRecord = new byte[32];
	String indexFileName = inputBasename + ".dix";
	indexFile = new RandomAccessFile(indexFileName, "r");
	String dataFileName = inputBasename + ".ddb";
	dataFile = new RandomAccessFile(dataFileName, "r");
	// Last valid record number; an empty index gives -1.
	max_index=(int)(indexFile.length()/32L - 1L);
    }

    /**
     * Builds a long from 8 bytes starting at offs, first byte most significant.
     */
    private long cvl(byte[] da, int offs)
    {
	long n = 0;
	for(int i=0; i<8; i++)
	    n = (n<<8) + isual.bint(da[i+offs]);
	return n;
    }

    public void read_index(int ndx) throws IOException
    {
	indexFile.seek(ndx*32);
	indexFile.read(indexRecord, 0, 32);
	// Byte 0 holds the ApID minus 1792, so a stored 12 reads as 1804.
	ApID = 1792 + isual.cvb(indexRecord, 0, 1);
	header_length = isual.cvb(indexRecord, 27, 1);
	data_length = isual.cvb(indexRecord, 28, 4);
    }

    public void read_item() throws IOException
    {
	if(header_length > 0)
	{
	    // The header offset is the 8-byte value at byte 11 and the data offset is at byte 19. When
	    // a length is zero, the previous header or data array is kept.
	    long ofs = cvl(indexRecord, 11);
	    dataFile.seek(ofs);
	    header = new byte[header_length];
	    dataFile.read(header);
	}
	data_length = isual.cvb(indexRecord, 28, 4);
	if(data_length > 0)
	{
	    long ofs = cvl(indexRecord, 19);
	    dataFile.seek(ofs);
	    data = new byte[data_length];
	    dataFile.read(data);
	}
    }

    public void close() throws IOException
    {
	dataFile.close();
	indexFile.close();
    }
}
