/*
 * Builds a header background from a decoded image in one of two ways, chosen by the blur flag.
 * With blur on, a desaturated copy at the image's own size is handed to BlurBuilder.blur, and the
 * header size is not used. With blur off, the image is widened to the header width if it is
 * narrower, and its top rows are cropped into a new header-sized bitmap. Any exception is logged
 * and the bitmap variable is returned as it stands.
 */
package eu.soltara.mediacast.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import eu.soltara.loader.display.processor.IBitmapProcessor;

public final class HeaderBitmapProcessor implements IBitmapProcessor {
	private final String TAG = getClass().getSimpleName();
	private int header_width;
	private int header_height;
	private boolean blur;

	public HeaderBitmapProcessor(int width, int height, boolean blur) {
		this(width, height, blur, 2.5F);
	}

	public HeaderBitmapProcessor(int width, int height, boolean blur, float blurRadius) {
		this.header_width = width;
		this.header_height = height;
		this.blur = blur;
	}

	@Override
	public Bitmap process(Context context, String url, Bitmap bitmap) {
		Bitmap background = null;
		try {
			if (blur) {
				Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvasResult = new Canvas(bitmapResult);
				Paint paint = new Paint();
				final float CONTRAST_BOOST = 0.2F;
				ColorMatrix colorMatrix = new ColorMatrix();
				// A saturation of 0.2 keeps 20% of the colour, where 0 would be greyscale and 1
				// unchanged.
				colorMatrix.setSaturation(CONTRAST_BOOST);
				final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
				paint.setColorFilter(filter);
				canvasResult.drawBitmap(bitmap, 0, 0, paint);
				background = BlurBuilder.blur(context, bitmapResult);
			} else {
				final Canvas canvas = new Canvas();
				// create a bitmap for the background
				background = Bitmap.createBitmap(header_width, header_height, Bitmap.Config.ARGB_8888);
				// associate a canvas to the background bitmap
				canvas.setBitmap(background);
				// draw the bitmap in the background
				int bit_height = bitmap.getHeight();
				int bit_width = bitmap.getWidth();
				boolean bLarge = false;
				if (bit_width < header_width) {
					bLarge = true;
					// Widens a narrower image to header_width and keeps its aspect ratio. For
					// example, a 540x300 image for a 1080-wide header gets scale 2.0 and becomes
					// 1080x600.
					float scale = (float) (header_width * 1.0 / bit_width);
					int nh = (int) (bit_height * scale);
					bitmap = Bitmap.createScaledBitmap(bitmap, header_width, nh, true);
				}
				Rect src = new Rect();
				src.top = 0;
				src.left = 0;
				src.right = src.left + bitmap.getWidth();
				// Only the top header_height rows are copied, row for row. A source wider than the
				// header is squeezed horizontally into header_width.
				src.bottom = src.top + header_height;
				Rect dst = new Rect();
				dst.top = 0;
				dst.left = 0;
				dst.right = dst.left + header_width;
				dst.bottom = dst.top + header_height;
				canvas.drawBitmap(bitmap, src, dst, null);
				// Only the scaled copy made above is recycled; the caller's bitmap is left alone.
				if (bLarge && bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "process", e);
			background = bitmap;
		}
		return background;
	}

}
