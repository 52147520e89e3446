package eu.soltara.loader.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import eu.soltara.loader.core.assist.ImageSize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProcessUtil {

	/**
	 * Reads the stream to its end and closes it. Returns null if reading fails.
	 */
	public static byte[] processStream(InputStream is) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		try {
			while ((read = is.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			IoUtils.closeSilently(is);
		}
	}

	/**
	 * Decodes the image, halving it while both sides stay at least the requested size. A null size
	 * decodes at full size. Returns null if the data is not an image.
	 */
	public static Bitmap processData(byte[] data, ImageSize size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (size != null && size.getWidth() > 0 && size.getHeight() > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= size.getWidth()
					&& options.outHeight / (sample * 2) >= size.getHeight()) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
