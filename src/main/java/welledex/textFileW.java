/*
 * Writes text files line by line through a 160-character buffer. Any I/O failure prints a message
 * and ends the process, so callers never see an exception.
 */
package welledex;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

public class textFileW {

	// Support class for simple text file output

	protected BufferedWriter br;

	/**
	 * Must be called before the put methods, which all write through br.
	 */
	public void open(String path) {
		try {
			FileWriter f = new FileWriter(path);
			br = new BufferedWriter(f, 160);
		} catch (IOException e) {
			System.err.println("textFileW open: " + e.getMessage());
			System.exit(-1);
		}
		return;
	}

	public void close() {
		try {
			br.flush();
			br.close();
		} catch (IOException e) {
			System.err.println("textFileW close: " + e.getMessage());
			System.exit(-1);
		}
		return;
	}

	public void putString(String s) {
		try {
			br.write(s, 0, s.length());
		} catch (IOException e) {
			System.out.println("textFileW putString: " + e.getMessage());
			System.exit(-1);
		}
		return;
	}

	public void putNL() {
		try {
			br.newLine();
			// Flushing after every newline puts each line in the file before the next call.
			br.flush();
		} catch (IOException e) {
			System.out.println("newLine: " + e.getMessage());
			System.exit(-1);
		}
	}

	/**
	 * The line ends with the platform separator from newLine, not a fixed "\n".
	 */
	public void putln(String s) {
		// Convenience method that combines putString() and putNL().
		putString(s);
		putNL();
	}

}
