package eu.soltara.loader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import eu.soltara.loader.core.assist.FailReason;

/**
 * Listener for image loading process.
 */
public interface IImageLoadingListener {
	/** Is called when image loading task has started. */
	void onLoadingStarted(String uri, View view);

	/** Is called when an error was occurred during image loading or result image was null. */
	void onLoadingFailed(String uri, View view, FailReason failReason);

	/**
	 * Is called when image is loaded successfully (and displayed in View if it is not null).
	 *
	 * @param loadedImage
	 *            Loaded bitmap. Can be <b>null</b>.
	 */
	void onLoadingComplete(String uri, View view, Bitmap loadedImage,
			Object extraResult);

	/**
	 * Is called when image loading is canceled.
	 *
	 */
	void onLoadingCancelled(String uri, View view);

	/**
	 * Gets the same uri and view as the other callbacks but no fail reason; implementers must
	 * handle it, since the interface has no default.
	 */
	void onHideOrError(String uri, View view);
}
