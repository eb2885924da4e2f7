/*
 * Converts <base>.lz packets into a DDS set through DDSWriter, with the same main loop as DDS.
 * Each product header packet makes assembleData collect the next ApID's data packets into the
 * shared compressed_data and data_checksum. Header, data and index entry are then written in that
 * order. AUR words are checked and written as gathered. Sprite, SPF, APH and checksummed SPS data
 * pass through DC207 via temporary files. At the end, one signal covers both image products, and
 * SPF, SPS and APH each get their own.
 */
package welledex;

import DC.DC207;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import wait.signal;

// Variant of DDS that stores AUR data without decompressing it
// and uses DC207 for the other products.
public class DDS2{

    static PacketReader pr;
    static DDSWriter ddsw;
    static int ApID;
    static byte[] imarray;
    /**
     * Word count of the current product's compressed data, read from its header packet and used by
     * assembleData to size the packet count.
     */
    static int nOI;
    static byte[] compressed_data;
    static byte[] time;
    /**
     * Set false by assembleData on a sequence gap, so the loop reuses the packet already in pr.
     */
    static boolean need_to_read=true;
    static int data_checksum;
    static boolean imgdata = false;
    static boolean spfdata = false;
    static boolean spsdata = false;
    static boolean apdata  = false;

/**
 * Writes 4*nsamples bytes to dc1.tmp, runs DC207 into dc2.tmp and returns the full contents of
 * dc2.tmp; each step is printed. Both files sit in the working directory and are overwritten per
 * call. Any exception exits the process with code 1.
 */
static byte[] decompress(byte[] compressed_data, int nsamples){
    byte[] da = null;
    try{
	System.out.println(" write compressed data to a temporary file");
	String d1 = "dc1.tmp";
	FileOutputStream fout = new FileOutputStream(d1);
	fout.write(compressed_data, 0, 4*nsamples);
	fout.close();
	System.out.println("invoke the decompressor class");
	String d2 = "dc2.tmp";
	DC207 dc = new DC207(d1,d2);
	System.out.println("dc.doDecompression");
	dc.doDecompression();
	System.out.println("read decompressed data back into an array");
	File fp = new File(d2);
	da = new byte[(int)fp.length()];
	FileInputStream fin = new FileInputStream(fp);
	System.out.println("func.read");
	fin.read(da);
	System.out.println("func.close");
	fin.close();
    } catch (IOException fx) {
	System.out.println("IOEX reading decompressed");
	System.out.println(fx.getMessage());
	System.exit(1);
    } catch (Exception fx) {
	System.out.println("other exception reading decompressed");
	System.out.println(fx.getMessage());
	System.exit(1);
    }
    System.out.println("return");
    return da;
}	

public static void main(String[] args){
    byte[] header = new byte[10];

    String lz_in;
    if(args.length<1)
	lz_in="tm";
    else
	lz_in=args[0];
    lz_in+=".lz";

    try
    {
	pr=new PacketReader(lz_in);
    }

    catch(IOException e)
    {
	System.out.println("can't open LZ file -- "+lz_in);
	System.exit(1);
    }

    String dds_base;
    if(args.length < 2)
	dds_base="tm";
    else
	dds_base=args[1];
    try
    {
	ddsw = new DDSWriter(dds_base);
    }
    catch (IOException e)
    {
	System.out.println("can't open output DDS file -- "+dds_base);
	System.exit(1);
    }

    try
    {
        // While need_to_read is false, readPacket is skipped so the packet left by assembleData is
        // dispatched here.
        while(!need_to_read || pr.readPacket())
        {
	    need_to_read=true;
	    ApID = pr.ApID;
	    // Saved before assembleData moves pr on, so the index entry gets the header packet's first
	    // 10 bytes.
	    for(int i=0;i<10;i++)
		header[i] = pr.data_array[i];

	    switch(ApID)
	    {
		// Header-only ApIDs: the packet is written as a header plus an index entry, with no data.
		case 1795:
		case 1797:
		case 1801:
		case 1816:
		case 1818:
		case 1819:
		case 1820:
		case 1821:
		case 1822:
		case 1823:
		    ddsw.writeHeader(pr.data_array, pr.data_length);
		    ddsw.writeIndex(ApID, header);
		    break;

		case 1804:
		    ddsw.writeHeader(pr.data_array, pr.data_length);
		    nOI = isual.cvb(pr.data_array, 33, 4);
		    compressed_data = new byte[4*nOI];
		    int ndatarows = isual.cvb(pr.data_array, 24, 1);
		    int sampsize = 524;
		    int nch = 128;
		    // This buffer is unused for AUR, since imarray is replaced by compressed_data below.
		    imarray = new byte[ndatarows*2*sampsize*nch];
		    boolean dataCSC_present=true;
		    if(pr.data_array[32] == 0) dataCSC_present=false;
		    int tm_dataCSC = isual.cvb(pr.data_array, 121, 4);
		    // Gathers the packets of ApID 1805 into compressed_data and XORs their words into
		    // data_checksum.
		    assembleData(1805);
		    if(dataCSC_present)
			if(data_checksum!=tm_dataCSC)
			{
			    System.out.println("warning: AUR data checksum failed");
			    System.out.println("was="+hex.n32(data_checksum)+" "+"s/b="+hex.n32(tm_dataCSC));
			}
                    imarray=compressed_data;
		    // Stored length is the raw compressed size: 1000 words give 4,000 bytes.
		    ddsw.writeData(imarray, 4*nOI);
		    ddsw.writeIndex(1804, header);
		    System.out.println("wrote AUR");
		    imgdata=true;
		    break;

		case 1806:
		    ddsw.writeHeader(pr.data_array, pr.data_length);
		    nOI = isual.cvb(pr.data_array, 228, 4);
		    compressed_data = new byte[4*nOI];
		    ndatarows = isual.cvb(pr.data_array, 34, 1);
		    sampsize = 524;
		    nch = 128;
		    // Decompressed Sprite size is rows*2*524*128 bytes; 3 rows give 402,432.
		    imarray = new byte[ndatarows*2*sampsize*nch];
		    dataCSC_present=true;
		    if(pr.data_array[146] == 0) dataCSC_present=false;
		    tm_dataCSC = isual.cvb(pr.data_array, 232, 4);
		    assembleData(1807);
		    // A failed check only prints a warning; writing continues.
		    if(dataCSC_present)
			if(data_checksum!=tm_dataCSC)
			{
			    System.out.println("warning: Sprite data checksum failed");
			    System.out.println(Integer.toHexString(data_checksum)+" "+Integer.toHexString(tm_dataCSC));
			}
		    imarray=decompress(compressed_data, nOI);
		    ddsw.writeData(imarray, ndatarows*2*sampsize*nch);
		    ddsw.writeIndex(1806, header);
		    System.out.println("wrote Sprite");
		    imgdata=true;
		    break;

		case 1808:
		    ddsw.writeHeader(pr.data_array, pr.data_length);
		    nOI = isual.cvb(pr.data_array, 46, 4);
		    compressed_data = new byte[4*nOI];
		    int nsamples = isual.cvb(pr.data_array, 20, 2);
		    dataCSC_present=true;
		    if(pr.data_array[45] == 0) dataCSC_present=false;
		    tm_dataCSC = isual.cvb(pr.data_array, 134, 4);
		    assembleData(1809);
		    if(dataCSC_present)
			if(data_checksum!=tm_dataCSC)
			{
			    System.out.println("warning: SPF data checksum failed");
			    System.out.println(Integer.toHexString(data_checksum)+" "+Integer.toHexString(tm_dataCSC));
			}
		    imarray=decompress(compressed_data, nOI);
		    // SPF writes nsamples*12 bytes of the decompressed result.
		    ddsw.writeData(imarray, nsamples*2*6);
		    ddsw.writeIndex(1808, header);
		    System.out.println("wrote SPF");
		    spfdata=true;
		    break;

		case 1810:
		    ddsw.writeHeader(pr.data_array, pr.data_length);
		    nOI = isual.cvb(pr.data_array, 125, 4);
		    compressed_data = new byte[4*nOI];
		    nsamples = isual.cvb(pr.data_array, 20, 2);
		    dataCSC_present=true;
		    if(pr.data_array[124] == 0) dataCSC_present=false;
		    tm_dataCSC = isual.cvb(pr.data_array, 129, 4);
		    assembleData(1811);
		    // A zero checksum flag byte at offset 124 also means the SPS data is stored without
		    // decompression.
		    if(dataCSC_present)
		    {
			if(data_checksum!=tm_dataCSC)
			{
			    System.out.println("warning: SPS data checksum failed");
			    System.out.println(Integer.toHexString(data_checksum)+" "+Integer.toHexString(tm_dataCSC));
			}
			imarray=decompress(compressed_data, nOI);
		    }
		    else
			imarray=compressed_data;
		    ddsw.writeData(imarray, nsamples*2*6);
		    ddsw.writeIndex(1810, header);
		    System.out.println("wrote SPS");
		    spsdata=true;
		    break;

		case 1812:
		    ddsw.writeHeader(pr.data_array, pr.data_length);
		    nOI = isual.cvb(pr.data_array, 138, 4);
		    compressed_data = new byte[4*nOI];
		    nsamples = isual.cvb(pr.data_array, 21, 2);
		    dataCSC_present=true;
		    if(pr.data_array[137] == 0) dataCSC_present=false;
		    tm_dataCSC = isual.cvb(pr.data_array, 142, 4);
		    assembleData(1813);
		    if(dataCSC_present)
			if(data_checksum!=tm_dataCSC)
			{
			    System.out.println("warning: APH data checksum failed");
			    System.out.println(Integer.toHexString(data_checksum)+" "+Integer.toHexString(tm_dataCSC));
			}

		    imarray=decompress(compressed_data, nOI);
		    // APH writes 64 bytes per sample: 50 samples give 3,200 bytes.
		    ddsw.writeData(imarray, nsamples*2*32);
		    ddsw.writeIndex(1812, header);
		    System.out.println("wrote APH");
		    apdata=true;
		    break;

		default:
		    System.out.println("skipping ApiD "+hex.n12(ApID));
		    break;
	    }
	}
    }

    catch(IOException e)
    {
	// Also reached on premature EOF from assembleData; closing and signalling still follow.
	System.out.println("I/O err -- "+e.getMessage());
    }

    try
    {
	ddsw.close();
    }
    catch (IOException e)
    {
	System.out.println("IOEx on close - "+e.getMessage());
	System.exit(1);
    }

    System.out.println("DDS "+dds_base+" successfully written");

    signal s = new signal();
    // Unlike DDS, AUR and Sprite have no separate codes here; both raise only 8221.
    if(imgdata)
	s.send_signal(8221);
    if(spfdata)
	s.send_signal(8222);
    if(spsdata)
	s.send_signal(8223);
    if(apdata)
	s.send_signal(8224);
}

// Collects the data packets of the given ApID into compressed_data and
// XORs their words into data_checksum.
static void assembleData(int dataApID) throws IOException {
    int expected_seq = 0;
    int destPos = 0;
    int seq;
    int nsamples_left = 0;
    int packet_counter=0;
    int nsamples_total=0;
    // Packet count at 1018 words per packet, rounded up: 1018 words give 1 packet, 1019 give 2.
    int npackets = (nOI + 1017)/1018;

    data_checksum = 0;

    while(true){
	// Running out of packets mid-product raises an IOException that ends the main loop.
	if(!pr.readPacket ()) {
	    throw new IOException("premature EOF reading data packets");
	}
	// Foreign packets are discarded here and are not seen by main.
	if(pr.ApID != dataApID) {
	    System.out.println("skipping "+hex.n12(pr.ApID));
	    continue;
	}
	seq = isual.cvb(pr.data_array, 10, 2);
	// The mismatched packet stays in pr for main; the product keeps whatever was gathered,
	// zero-filled beyond destPos.
	if(expected_seq != seq) {
	    need_to_read=false;
	    System.out.println("data ApID="+hex.n12(dataApID)+"-- sequence err -- "+
		    "was="+seq+" expected="+expected_seq);
	    break;
	}
	expected_seq++;
	nsamples_left = isual.cvb(pr.data_array, 12, 2);
	int nbytes = 4 * nsamples_left;
	// Words start at offset 14; the count at offset 12 is in 4-byte words.
	System.arraycopy(pr.data_array, 14, compressed_data, destPos, nbytes);
	destPos += nbytes;
	for(int i=0;i<nsamples_left ; i++)
	{
	    int n1 = isual.cvb(pr.data_array, 14+(4*i), 4);
	    data_checksum ^= n1;
	}
	nsamples_total+=nsamples_left;
	packet_counter++;
	if(packet_counter==npackets)
	    break;
    }
}

/**
 * Combines four bytes from offs into an int, first byte most significant.
 */
private static int cvw(byte[] da, int offs){
    return (isual.bint(da[offs])<<24) +
	(isual.bint(da[offs+1])<<16) +
	(isual.bint(da[offs+2])<<8) +
	isual.bint(da[offs+3]);
}

}
