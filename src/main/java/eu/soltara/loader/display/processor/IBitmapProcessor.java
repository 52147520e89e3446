/*
 * Turns a decoded Bitmap, keyed by a string index, into another Bitmap.
 */
package eu.soltara.loader.display.processor;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Process image before displaying
 */
public interface IBitmapProcessor {

	public Bitmap process(Context context, String index, Bitmap originalImage);

}
