package DC;

// DDS's way in to the decompressor.
public class DCstub extends DC207 {
    public DCstub(String infile, String outfile) {
	super(infile, outfile);
    }
}
