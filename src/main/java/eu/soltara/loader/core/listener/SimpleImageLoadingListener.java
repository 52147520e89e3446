package eu.soltara.loader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import eu.soltara.loader.core.assist.FailReason;

/**
 * Listener with empty callbacks; override only the ones needed.
 */
public class SimpleImageLoadingListener implements IImageLoadingListener {

	@Override
	public void onLoadingStarted(String uri, View view) {
	}

	@Override
	public void onLoadingFailed(String uri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String uri, View view, Bitmap loadedImage, Object extraResult) {
	}

	@Override
	public void onLoadingCancelled(String uri, View view) {
	}

	@Override
	public void onHideOrError(String uri, View view) {
	}
}
