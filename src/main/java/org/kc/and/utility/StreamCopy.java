/*
 * Utility that pumps one stream into another, chunk by chunk, until the input ends.
 */
package org.kc.and.utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StreamCopy {

	/**
	 * Copies everything from in to out; neither stream is closed.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		// Writes only the count just read, because the last chunk may fill only part of the
		// buffer.
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		out.flush();
	}
}
