package bs.core.io.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the disk caches live.
 */
public class DiskLruCache {

	/**
	 * A folder of the app's external cache when external storage is mounted, else of its internal
	 * cache. The folder itself is not created.
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File cacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = context.getExternalCacheDir();
		}
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		return new File(cacheDir, uniqueName);
	}
}
