/*
 * Decodes a fixed record of time, position, velocity and four quaternion-named values from a byte
 * array, reading big-endian integers and dividing each by a fixed scale.
 */
package welledex;

public class tpa {

	public isual_time t = new isual_time();
	public double xPos;
	public double yPos;
	public double zPos;
	public double xV;
	public double yV;
	public double zV;
	public double Q1;
	public double Q2;
	public double Q3;
	public double Q4;

	public void decode(byte x[], int loc) {
		t.decode(x, loc);
		xPos = isual.cvb(x,loc + 10,4) / 16.0;
		yPos = isual.cvb(x,loc + 14,4) / 16.0;
		zPos = isual.cvb(x,loc + 18,4) / 16.0;
		xV = isual.cvb(x,loc + 22,4) / 65536.0;
		yV = isual.cvb(x,loc + 26,4) / 65536.0;
		zV = isual.cvb(x,loc + 30,4) / 65536.0;
		// Two-byte values are read unsigned, so these span 0 to just under 2; 0x8000 gives 1.0.
		Q1 = isual.cvb(x,loc + 34,2) / 32768.0;
		Q2 = isual.cvb(x,loc + 36,2) / 32768.0;
		Q3 = isual.cvb(x,loc + 38,2) / 32768.0;
		Q4 = isual.cvb(x,loc + 40,2) / 32768.0;
	}

}
