/*
 * Derives an arbitrary object from a file path and a Bitmap.
 */
package eu.soltara.loader.display.processor;

import android.content.Context;
import android.graphics.Bitmap;

public interface IExtraProcessor {
	public Object process(Context context, String filePath, Bitmap originalImage);
}
