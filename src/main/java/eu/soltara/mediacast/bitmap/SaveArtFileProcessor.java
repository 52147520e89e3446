/*
 * Saves the raw art bytes for a URL into the disk cache's art folder under a hashed file name. It
 * then reports the saved path to the listener and decodes the same bytes for the inherited
 * imageSize. getFileName builds the same path, so other code can find a saved file from its URL.
 */
package eu.soltara.mediacast.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import eu.soltara.loader.core.ImageCache;
import eu.soltara.loader.core.assist.ImageSize;
import eu.soltara.loader.decode.DecodeStreamProcessor;
import eu.soltara.loader.util.IoUtils;
import eu.soltara.loader.util.ProcessUtil;

import java.io.File;
import java.io.FileOutputStream;

public class SaveArtFileProcessor extends DecodeStreamProcessor {
	private final String TAG = getClass().getSimpleName();
	private static final String ART_DIR = "art";
	private IArtFileListener listener;
	public SaveArtFileProcessor(ImageSize imageSize, IArtFileListener listener) {
		super(imageSize);
		this.listener = listener;
	}

	@Override
	public Bitmap process(Context context, String url, byte[] data) {
		FileOutputStream fos = null;
		// Set only after write and flush succeed. A listener failure therefore keeps the file,
		// while a write failure deletes the partial one.
		boolean saved = false;
		try {
			final File saveDir = ImageCache.getDiskCacheDir(context, ART_DIR);
			if (!saveDir.exists()) {
				saveDir.mkdir();
			}
			// Hashing the URL gives one file per URL, and a repeat download overwrites it because
			// FileOutputStream truncates the file.
			File fileName = new File(saveDir + "/" + ImageCache.hashKeyForDisk(url));
			if (!fileName.exists()) {
				fileName.createNewFile();
			}
			fos = new FileOutputStream(fileName);
			fos.write(data);
			fos.flush();
			saved = true;
			// An exception from saving or from the listener is logged and the data is still
			// decoded; an exception from decoding makes process return null.
			listener.onSavedArt(context, fileName.toString(), url);
		} catch (Exception e) {
			Log.w(TAG, "process", e);
			if (!saved) {
				IoUtils.closeSilently(fos);
				new File(getFileName(context, url)).delete();
			}
		} finally {
			IoUtils.closeSilently(fos);
		}	
		try {
			return ProcessUtil.processData(data, imageSize);
		} catch (Exception e) {
			Log.w(TAG, "process", e);
		}
		return null;
	}
	/**
	 * Must build the path exactly as process does, or the delete in process and lookups by other
	 * code would miss the file.
	 */
	public static String getFileName(Context context, String url) {
		final File saveDir = ImageCache.getDiskCacheDir(context, ART_DIR);
		File fileName = new File(saveDir + "/" + ImageCache.hashKeyForDisk(url));
		return fileName.toString();			
	}
}
