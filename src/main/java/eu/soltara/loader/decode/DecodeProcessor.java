/*
 * Contract for turning raw image bytes from a source into a Bitmap.
 */
package eu.soltara.loader.decode;

import android.content.Context;
import android.graphics.Bitmap;

public interface DecodeProcessor {
	Bitmap process(Context context, String source, byte[] imageData);
}
