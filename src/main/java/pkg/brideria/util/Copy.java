/*
 * Streams one file into another through an 8 KB buffer, truncating the target first. The nested
 * finally blocks close the output before the input, and the input is still closed when the output
 * cannot be opened.
 */
package pkg.brideria.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Copy {

	/**
	 * Copies xFrom over xTo, replacing what xTo held.
	 */
	public static void File(java.io.File xFrom, java.io.File xTo) throws IOException {
		InputStream xInput = new FileInputStream(xFrom);
		try {
			OutputStream xOutput = new FileOutputStream(xTo);
			try {
				byte[] vbBuffer = new byte[8192];
				int iLen;
				// read returns -1 at end of file, which ends the loop; each pass writes only the
				// iLen bytes actually read, so a short last chunk never copies stale buffer bytes.
				while ((iLen = xInput.read(vbBuffer)) > 0)
					xOutput.write(vbBuffer, 0, iLen);
			} finally {
				xOutput.close();
			}
		} finally {
			xInput.close();
		}
	}
}
