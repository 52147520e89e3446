/*
 * Makes a reduced-quality copy of a bitmap: it is compressed to JPEG at quality 40 in memory, then
 * the bytes are decoded again through ProcessUtil.processData for the target ImageSize.
 */
package eu.soltara.mediacast.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import eu.soltara.loader.core.assist.ImageSize;
import eu.soltara.loader.display.processor.IBitmapProcessor;
import eu.soltara.loader.util.IoUtils;
import eu.soltara.loader.util.ProcessUtil;

import java.io.ByteArrayOutputStream;

public class ImageThumbProcessor implements IBitmapProcessor {
	protected ImageSize imageSize;
	public static final int DEFAULT_BUFFER_SIZE = 16 * 1024; // 16 Kb
	public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
	public static final int DEFAULT_COMPRESS_QUALITY = 40;

	public ImageThumbProcessor(ImageSize imageSize) {
		this.imageSize = imageSize;
	}

	@Override
	public Bitmap process(Context context, String imageUri, Bitmap bitmap) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			bitmap.compress(DEFAULT_COMPRESS_FORMAT, DEFAULT_COMPRESS_QUALITY, os);
			byte[] data = os.toByteArray();
			// The input is recycled once its bytes are captured, so callers must not draw it after
			// process returns.
			bitmap.recycle();
			return ProcessUtil.processData(data, imageSize);
		} finally {
			IoUtils.closeSilently(os);
		}

	}

}
