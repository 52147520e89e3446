/*
 * Takes an accent color from a bitmap with the support Palette and caches it as decimal text in a
 * file in the color directory of the image disk cache, named by the hashed image URI. process
 * computes and stores the color on a miss and reads the stored value on a hit. getColorFromCache
 * only reads and returns null on a miss, and setColorToCache always writes the given color. All
 * three build the same path, so a value written by one is found by the others.
 */
package eu.soltara.mediacast.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;
import android.util.Log;

import eu.soltara.loader.core.ImageCache;
import eu.soltara.loader.display.processor.IExtraProcessor;
import eu.soltara.loader.util.IoUtils;
import eu.soltara.mediacast.util.ImageUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class ColorAlbumProcessor implements IExtraProcessor {
	private static final String TAG = ColorAlbumProcessor.class.getSimpleName();
	private static final String COLOR_DIR = "/color";
	/**
	 * Selects the light or dark vibrant swatch; any other type yields 0.
	 */
	private ImageUtil.ColorType type;

	public ColorAlbumProcessor(ImageUtil.ColorType type) {
		super();
		this.type = type;
	}

	@Override
	public Integer process(Context context, String imageUri, Bitmap drawable) {
		FileWriter fWriter = null;
		BufferedReader input = null;
		File newFile = null;
		// 0 is returned on any failure, and also when the palette has no swatch of the requested
		// type.
		Integer color = 0;
		try {
			File cacheDir = ImageCache.getDiskCacheDir(context);
			String fileName = ImageCache.hashKeyForDisk(imageUri);
			File colorDir = new File(cacheDir + COLOR_DIR);
			if (!colorDir.exists()) {
				colorDir.mkdirs();
			}
			File colorFile = new File(colorDir + "/" + fileName);
			if (!colorFile.exists()) {
				// newFile marks a file that has been created but not yet fully written. The
				// finally block deletes it, so an exception before the flush leaves no empty or
				// partial file for later reads to fail on. It is cleared once the write has been
				// flushed.
				newFile = colorFile.createNewFile() ? colorFile : null;
				Palette palette = Palette.generate(drawable);
				int colorTemp = getColorByType(palette);
				fWriter = new FileWriter(colorFile);
				fWriter.write(String.valueOf(colorTemp));
				fWriter.flush();
				newFile = null;
				color = colorTemp;

			} else {
				input = new BufferedReader(new FileReader(colorFile));
				// A hit parses the first line as an int. Content that fails to parse goes to the
				// catch and yields 0.
				color = Integer.parseInt(input.readLine());
			}

		} catch (Exception e) {
			return color;
		} finally {
			IoUtils.closeSilently(fWriter);
			IoUtils.closeSilently(input);
			if (newFile != null) {
				newFile.delete();
			}
		}
		return color;
	}

	private int getColorByType(Palette palette) {
		int colorTemp = 0;
		switch (type) {
			case LIGHT:
				colorTemp = palette.getLightVibrantColor(0);
				break;
			case DARK:
				colorTemp = palette.getDarkVibrantColor(0);
				break;

			default:
				break;
		}
		return colorTemp;
	}

	public static Integer getColorFromCache(Context context, String imageUri) {
		// null separates a cache miss from a cached color of 0.
		Integer color = null;
		BufferedReader input = null;
		try {
			File cacheDir = ImageCache.getDiskCacheDir(context);
			String fileName = ImageCache.hashKeyForDisk(imageUri);
			File colorDir = new File(cacheDir + COLOR_DIR);
			if (colorDir.exists()) {
				File colorFile = new File(colorDir + "/" + fileName);
				if (colorFile.exists()) {
					input = new BufferedReader(new FileReader(colorFile));
					color = Integer.parseInt(input.readLine());
				}

			}

		} catch (Exception e) {
			Log.e(TAG, "process", e);
		} finally {
			IoUtils.closeSilently(input);
		}
		return color;
	}

	/**
	 * Overwrites any existing value and returns the color passed in, even when the write failed.
	 */
	public static Integer setColorToCache(Context context, String imageUri, Integer color) {
		FileWriter fWriter = null;
		try {
			File cacheDir = ImageCache.getDiskCacheDir(context);
			String fileName = ImageCache.hashKeyForDisk(imageUri);
			File colorDir = new File(cacheDir + COLOR_DIR);
			if (!colorDir.exists()) {
				colorDir.mkdirs();
			}
			File colorFile = new File(colorDir + "/" + fileName);
			if (!colorFile.exists()) {
				colorFile.createNewFile();
			}
			fWriter = new FileWriter(colorFile);
			fWriter.write(String.valueOf(color));
			fWriter.flush();

		} catch (Exception e) {
			Log.e(TAG, "process", e);
		} finally {
			IoUtils.closeSilently(fWriter);
		}
		return color;
	}

}
