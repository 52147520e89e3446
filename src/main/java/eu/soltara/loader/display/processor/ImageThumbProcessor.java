/*
 * Shrinks a bitmap by compressing it in memory at quality 80 and decoding it back with sample size
 * 3. The input is recycled and must not be reused.
 */
package eu.soltara.loader.display.processor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import eu.soltara.loader.core.ImageCache;
import eu.soltara.loader.util.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ImageThumbProcessor implements IBitmapProcessor {
	@Override
	public Bitmap process(Context context, String index, Bitmap originalImage) {
		Bitmap mainImage = null;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		ByteArrayInputStream streamIn = null;

		try {
			originalImage.compress(ImageCache.DEFAULT_COMPRESS_FORMAT, 80,stream);
			originalImage.recycle();
			streamIn = new ByteArrayInputStream(stream.toByteArray());
			BitmapFactory.Options op = new BitmapFactory.Options();

			// A sample size above 1 yields a smaller decoded bitmap.
			op.inSampleSize = 3;
			mainImage = BitmapFactory.decodeStream(streamIn, null, op);
		} catch (Exception e) {
			// Decoding is the last step of the try block, so any exception leaves mainImage null.
			return mainImage;
		} finally {
			IoUtils.closeSilently(stream);
			IoUtils.closeSilently(streamIn);
		}

		return mainImage;
	}
}
