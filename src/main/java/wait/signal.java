package wait;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

// Tells the display programs waiting on this machine that a data set
// has been written: one UDP datagram to the loopback address on a port.
public class signal {
    public void send_signal(int port) {
	try {
	    DatagramSocket ds = new DatagramSocket();
	    ds.send(new DatagramPacket(new byte[0], 0,
				       InetAddress.getLoopbackAddress(), port));
	    ds.close();
	} catch (IOException e) {
	    System.out.println("can't signal port "+port+" - "+e.getMessage());
	}
    }
}
