// Reads the old clear record ("clearlog.dat": ints a, b, c, d[15], e[15], f[15], g, z) for G.Convert_SDS.
package evrevan.a.c;

import java.io.DataInputStream;
import java.io.FileInputStream;

import evrevan.shmusume.G;

public class d {
	private static final String FileName = "clearlog.dat";

	public int a;
	public int b;
	public int c;
	public int[] d = new int[15];
	public int[] e = new int[15];
	public int[] f = new int[15];
	public int g;
	public int z;

	/**
	 * Zeroes the fields, then fills them from the old file if there is one.
	 */
	public void b() {
		a = 0; b = 0; c = 0; g = 0; z = 0;
		for (int i = 0; i < 15; i++) { d[i] = 0; e[i] = 0; f[i] = 0; }
		FileInputStream fin = null;
		DataInputStream in = null;
		try {
			fin = G._context.openFileInput(FileName);
			in = new DataInputStream(fin);
			a = in.readInt();
			b = in.readInt();
			c = in.readInt();
			for (int i = 0; i < 15; i++) d[i] = in.readInt();
			for (int i = 0; i < 15; i++) e[i] = in.readInt();
			for (int i = 0; i < 15; i++) f[i] = in.readInt();
			g = in.readInt();
			z = in.readInt();
		} catch (Exception ex) {
		} finally {
			try {
				if (in != null) in.close();
				if (fin != null) fin.close();
			} catch (Exception ex) {}
		}
	}

	/**
	 * Deletes the old file, so it is imported only once.
	 */
	public static void c() {
		G._context.deleteFile(FileName);
	}

	/**
	 * Nothing else to finish; kept for G.Convert_SDS.
	 */
	public static void d() {
	}
}
