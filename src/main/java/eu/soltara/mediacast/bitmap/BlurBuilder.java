package eu.soltara.mediacast.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a header background: the bitmap is scaled down, box-blurred in both directions and
 * scaled back up.
 */
public class BlurBuilder {

	private static final float SCALE = 0.4f;
	private static final int RADIUS = 8;

	public static Bitmap blur(Context context, Bitmap image) {
		int width = Math.max(1, Math.round(image.getWidth() * SCALE));
		int height = Math.max(1, Math.round(image.getHeight() * SCALE));
		Bitmap small = Bitmap.createScaledBitmap(image, width, height, true);
		int[] pixels = new int[width * height];
		small.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] pass = new int[pixels.length];
		boxBlur(pixels, pass, width, height, 1, width);
		boxBlur(pass, pixels, height, width, width, 1);
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return Bitmap.createScaledBitmap(result, image.getWidth(), image.getHeight(), true);
	}

	/**
	 * Averages each pixel with its RADIUS neighbours on each side along one direction: lines of
	 * length len, step apart within a line, lineStep apart between lines.
	 */
	private static void boxBlur(int[] in, int[] out, int len, int lines, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - RADIUS); k <= Math.min(len - 1, i + RADIUS); k++) {
					int c = in[base + k * step];
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}
}
