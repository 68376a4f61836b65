// Reads the old clear record ("clearlog.dat": the ints of the fields below, in their order) for G.Convert_SDS.
package evrevan.shmusume;

import java.io.DataInputStream;
import java.io.FileInputStream;

public class OldClearLog {
	private static final String FileName = "clearlog.dat";

	public int ClearGirls;
	public int ClearLevelCount;
	public int ClearLevelFlag;
	public int[] PlayCount = new int[15];
	public int[] ClearCount = new int[15];
	public int[] BestTime = new int[15];
	public int Difficulty;
	public int Completed;

	/**
	 * Zeroes the fields, then fills them from the old file if there is one.
	 */
	public void Load() {
		// All fields are zeroed first, so a missing file leaves a zero record. A file that ends
		// early keeps the values read before the end and zeros after.
		ClearGirls = 0; ClearLevelCount = 0; ClearLevelFlag = 0; Difficulty = 0; Completed = 0;
		for (int i = 0; i < 15; i++) { PlayCount[i] = 0; ClearCount[i] = 0; BestTime[i] = 0; }
		FileInputStream fin = null;
		DataInputStream in = null;
		try {
			// openFileInput throws when there is no file. The empty catch turns that, and a short
			// file, into the zeroed record.
			fin = G._context.openFileInput(FileName);
			in = new DataInputStream(fin);
			ClearGirls = in.readInt();
			ClearLevelCount = in.readInt();
			ClearLevelFlag = in.readInt();
			for (int i = 0; i < 15; i++) PlayCount[i] = in.readInt();
			for (int i = 0; i < 15; i++) ClearCount[i] = in.readInt();
			for (int i = 0; i < 15; i++) BestTime[i] = in.readInt();
			Difficulty = in.readInt();
			// This reads 3 + 3 × 15 + 2 = 50 ints, 200 bytes. The order must match the writer's
			// field for field.
			Completed = in.readInt();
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
	public static void Delete() {
		G._context.deleteFile(FileName);
	}
}
