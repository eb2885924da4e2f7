package welledex;

import java.io.IOException;

/**
 * Rebuilds packets from frames into tm.lz; errors are counted and logged to pvtm.log.
 */
public class PVTM {
    static PVCF_reader pvcfr = null;
    static int nerrs=0;
    public static textFileW log = new textFileW();

    public static void main(String[] args) {
        int pdl,apid,check;
        byte[] packet = new byte[4096];
        int npacket;
        Packet_writer tm=null;

	log.open("pvtm.log");

        String input_filename = "pvcf.dat";
        if (args.length >= 1) {
            input_filename = args[0];
        }

	try {
	    pvcfr = new PVCF_reader(input_filename);
	} catch ( IOException ex) {
	    System.out.println("can't access PVCF file - "+ex.getMessage());
	    System.exit(1);
	}

        String output_file = "tm.lz";
	try {
	    tm = new Packet_writer(output_file);
	}
	catch (IOException e) {
	    eroar("can't open output file - "+output_file+" e="+e.getMessage());
	    System.exit(1);
	}

	// Optional start parameter -- skip N frames
	int start_frames = 0;
	if (args.length==2) {
	    // Optional second argument skips that many frames that carry a packet header.
	    start_frames = Integer.parseInt(args[1],10);
	}
	for (int i=0;i<start_frames;i++) {
	    pvcfr.skip_to_next_packet_header();
	}

        // This is the main loop
        npacket = 0;

	while (true) {
	    tm.clear();

	    // read full packet headers -- 1st 4 bytes, plus length parameter
	    int nb_req = 6; // length of CCSDS Packet Header (includes length bytes)
	    int nb_expect,nb_avail;
	    nb_avail = pvcfr.read(packet,nb_req);

	    // A header of 1-5 bytes is not treated as the end; only 0 bytes stops.
	    if (nb_avail < nb_req) {
		// There aren't enough bytes left to get a full header -- give up.
		if (nb_avail == 0) break;
	    }
	    // A zero first byte is taken as an idle packet and ends the run.
	    if (packet[0]==0) {     // assume Idle Packet
		break;
            }
	    if (packet[0]!=(byte)0x0f) {
		eroar("packet[0]="+Integer.toHexString(isual.bint(packet[0])));
	    }

	    apid = isual.cvb(packet,0,2)&0x7ff;

	    // CCSDS Application Packet Length
	    pdl = 1+isual.cvb(packet,4,2);

	    // Header plus data must fit the 4096-byte buffer.
	    if (pdl > 4096-6) {
		eroar("illegal packet data length="+pdl);
		pvcfr.skip_to_next_packet_header();
		continue;
	    }

	    // sequence counter
	    int sseq = isual.cvb(packet,2,2);

	    tm.write(packet,6);

	    // read remainder of SCET header plus CSPP header
	    nb_req = 10;
	    nb_avail = pvcfr.read(packet,nb_req);
	    if (nb_avail<nb_req) {
		log.putln("unexpected EOF 1");
		break;
	    }

	    // Checksum is the XOR of all bytes after the 6-byte header except the trailer, compared
	    // with the trailer's first byte.
	    check = check(packet,nb_avail);
	    tm.write(packet,nb_avail);

	    // get remaining packet data field
	    nb_expect = pdl-nb_req;
	    // Data length must exceed the 10 secondary header bytes.
	    if (nb_expect<=0) {
		eroar("packet_data_length="+nb_expect);
		System.exit(1);
	    }
	    while (true) {
		nb_req = (nb_expect>4096) ? 4096 : nb_expect;
		// Two bytes are held back so the trailer is read separately; with pdl at most 4090 one
		// pass usually leaves exactly 2.
		int nb_read = pvcfr.read(packet,nb_req-2);
		if (nb_read<nb_req-2) {
		    // Truncated file -- must be the end
		    log.putln("unexpected EOF 2");
		    break;
		}

		check ^= check(packet,nb_read);
		try {
		    tm.write(packet,nb_read);
		} catch(ArrayIndexOutOfBoundsException ex) {
		    eroar("out of bounds "+ex.getMessage()+" nb="+nb_read);
		    System.exit(1);
		}
		nb_expect -= nb_read;

		if (nb_expect==2) break;
	    }


	    // trailer is 2 bytes (included in packet_data_length)
	    nb_req = 2;
	    nb_avail = pvcfr.read(packet,nb_req);
	    if (nb_avail<nb_req) {
		log.putln("unexpected EOF 3");
		break; // EOF in middle of packet 
	    }

	    // Handle errors
	    if (isual.bint(packet[1])!=0xaa) {
		eroar("did not see Trailer -- "+
		      Integer.toHexString(isual.bint(packet[1]))+
		      "  offset="+Integer.toHexString(pvcfr.get_offset())+
		      " ck="+Integer.toHexString(check));
		pvcfr.skip_to_next_packet_header(); 
	    }

	    // A bad packet is dropped; tm is cleared at the top of the loop.
	    if (isual.bint(packet[0])!=check) {
		eroar("packet checksum failure - "+
		      "ApID="+Integer.toHexString(apid));
		// skip packets with a bad checksum
		continue;

	    }
	    tm.write(packet,2);

            // write the whole packet to file
	    try {tm.output_packet();}
	    catch (IOException ex) {
		eroar("error writing output - "+ex.getMessage());
		System.exit(1);
	    }

            System.out.println("wrote packet - ApID="+Integer.toHexString(apid)+
                               " sseq="+(sseq&0x3f));
            npacket ++;
        }
        tm.close();

        System.out.println("number of input PVCFs = "+pvcfr.N);
        System.out.println("number of packets written = "+npacket);
	if (nerrs>0) {
	    System.out.println("ERRORS!  -- "+nerrs+" of them");
	    String disp_cmd = "java -jar eRoar.jar";
	    try {Runtime.getRuntime().exec(disp_cmd);}
	    catch(IOException e) {}
	}
	log.close();
    }


    public static void printt(String s) {
	// Use this instead of println to log without counting an error
	log.putln(s);
    }

    /**
     * Adds the frame count so log lines can be located in the input.
     */
    public static void eroar(String s) {
	// Use this instead of println if errors should be counted
	// and written to the log.
	String p = s;
	if (pvcfr !=null) {
	    p += " - PVCF#="+pvcfr.N;
	}
	System.out.println(p);
	nerrs ++;
	log.putln(p);
    }

    private static int check(byte[] buf, int len) {
	int ck = 0;
	for (int i=0;i<len;i++) {
	    ck ^= isual.bint(buf[i]);
	}
	return ck;
    }
}
