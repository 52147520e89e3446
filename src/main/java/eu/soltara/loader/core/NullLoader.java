/*
 * An ImageLoader whose overridden display and load methods do nothing: no view is changed, no
 * listener callback is invoked, and the synchronous load returns null.
 */
package eu.soltara.loader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import eu.soltara.loader.core.listener.IImageLoadingListener;
import eu.soltara.loader.display.DisplayOptions;

public class NullLoader extends ImageLoader {

	@Override
	public void displayImage(String uri, ImageView imageView) {
		
	}

	@Override
	public void displayImage(String uri, ImageView imageView,
			DisplayOptions displayOptions) {
		
	}

	@Override
	public void displayImage(String uri, ImageView imageView,
			IImageLoadingListener imageListener) {
		
	}

	@Override
	public void displayImage(String uri, ImageView imageView,
			DisplayOptions displayOptions, IImageLoadingListener imageListener) {
		
	}

	@Override
	public void loadImage(Context context, String uri,
			IImageLoadingListener imageListener) {
		
	}

	@Override
	public Bitmap loadImageSync(Context context, String uri) {
		// Callers of the synchronous load must handle null, the only result this class returns.
		return null;
	}
	
}
