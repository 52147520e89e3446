/*
 * Toggles an ImageView's colour filter between fully desaturated and unchanged colours.
 */
package eu.soltara.loader.util;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

public class GreyScaleUtil {

	public static void setGrayScale(ImageView imageView){   
	    ColorMatrix matrix = new ColorMatrix();
	    // Saturation 0 maps every pixel to grey.
	    matrix.setSaturation(0);

	    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
	    imageView.setColorFilter(filter);
	}

	public static void setNormal(ImageView imageView){
	    ColorMatrix matrix = new ColorMatrix();
	    // Saturation 1 gives an identity matrix, which replaces the grey filter with one that
	    // keeps colours as they are.
	    matrix.setSaturation(1);

	    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
	    imageView.setColorFilter(filter);
	}

}
