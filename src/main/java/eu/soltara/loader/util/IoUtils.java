package eu.soltara.loader.util;

import java.io.Closeable;

public final class IoUtils {

	private IoUtils() {
	}

	/**
	 * Closes the stream, if any, ignoring errors.
	 */
	public static void closeSilently(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
			}
		}
	}
}
