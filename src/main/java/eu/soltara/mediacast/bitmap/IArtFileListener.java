/*
 * Callback given the local path where art for a URI has been saved.
 */
package eu.soltara.mediacast.bitmap;

import android.content.Context;

public interface IArtFileListener {
	void onSavedArt(Context context, String fileLocalPath, String originalUri);
}
