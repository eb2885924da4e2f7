/*
 * Wraps a buffered reader over a text file and turns I/O errors into return values: false from
 * open, -1 from getc, null from readString.
 */
package welledex;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class textFileR {
	// Support class for simple text file input

	protected FileReader f;
	protected BufferedReader br;

	/**
	 * Must succeed before any other call, since the other methods use br directly.
	 */
	public boolean open(String path) {
		boolean success = true;
		try {
			f = new FileReader(path);
			br = new BufferedReader(f, 160);
		} catch (IOException e) {
			success = false;
		}
		return success;
	}

	public void close() {
		try {
			// Errors on close are ignored.
			br.close();
			f.close();
		} catch (IOException e) {
		}
		return;
	}

	public int getc() {
		int c;
		try {
			c = br.read();
		} catch (IOException e) {
			c = -1;
		}
		return c;
	}

	public String readString() {
		String s;
		try {
			s = br.readLine();
		} catch (IOException e) {
			s = null;
		}
		return s;
	}

}
