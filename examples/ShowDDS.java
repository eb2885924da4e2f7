import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import welledex.DDSReader;
import welledex.SetValue;
import welledex.isual;
import welledex.isual_time;
import welledex.textbox;

// Shows one item of a DDS set, as a display program does:
//   java -cp target/welledex.jar examples/ShowDDS.java tm
public class ShowDDS extends Frame {
    textbox tb = new textbox("00000", 8, 8);

    public void paint(Graphics g) {
	tb.display(g, 20, 60);
    }

    public static void main(String[] args) throws Exception {
	DDSReader dds = new DDSReader(args[0]);
	ShowDDS f = new ShowDDS();
	SetValue sv = new SetValue(f, "item (0 to " + dds.max_index + ")", "0");
	sv.setVisible(true);
	if (!sv.OK) System.exit(0);
	dds.read_index(sv.newvalue);
	dds.read_item();
	isual_time t = new isual_time();
	t.decode(dds.header, 0);
	f.setTitle("ApID " + dds.ApID + "  " + t.display());
	// the first 16-bit data samples, or the header bytes when there is no data
	for (int k = 0; k < 64; k++) {
	    if (dds.data_length > 0 && 2 * k + 1 < dds.data_length)
		f.tb.put(k % 8, k / 8, isual.cvb(dds.data, 2 * k, 2));
	    else if (dds.data_length == 0 && k < dds.header_length)
		f.tb.put(k % 8, k / 8, isual.bint(dds.header[k]));
	}
	f.addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		System.exit(0);
	    }
	});
	f.setSize(560, 260);
	f.setVisible(true);
    }
}
