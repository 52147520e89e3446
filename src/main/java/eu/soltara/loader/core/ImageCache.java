package eu.soltara.loader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

import bs.core.io.utils.DiskLruCache;
import bs.core.io.utils.IOUtils;
import eu.soltara.loader.util.IoUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Two-level bitmap cache: a memory LRU sized as a share of the heap, and a disk cache of
 * compressed files (named by the key's hash) that drops the least recently used files past its
 * size. Extras (such as a colour taken from an image) are kept in memory only.
 */
public class ImageCache {

	public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
	private static final int DEFAULT_COMPRESS_QUALITY = 70;
	private static final String DEFAULT_DIR = "images";
	private static final String TAG = "ImageCache";

	private final ImageCacheParams params;
	private LruCache<String, Bitmap> memCache;
	private final LruCache<String, Object> extraCache = new LruCache<String, Object>(256);
	private final Object diskLock = new Object();
	private boolean diskStarting = true;
	private boolean diskReady;
	private long diskSize;

	private ImageCache(ImageCacheParams params) {
		this.params = params;
		if (params.memoryCacheEnabled) {
			memCache = new LruCache<String, Bitmap>(params.memCacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return Math.max(1, bitmap.getByteCount() / 1024);
				}
			};
		}
	}

	public static ImageCache findOrCreateCache(ImageCacheParams params) {
		return new ImageCache(params);
	}

	/**
	 * Keeps the cache in a retained fragment, so it outlives configuration changes.
	 */
	public static ImageCache findOrCreateCache(FragmentManager fm, ImageCacheParams params) {
		RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(TAG);
		if (fragment == null) {
			fragment = new RetainFragment();
			fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
		}
		if (fragment.cache == null) {
			fragment.cache = new ImageCache(params);
		}
		return fragment.cache;
	}

	/**
	 * Opens the disk cache; disk reads and writes wait until this has run.
	 */
	public void initDiskCache() {
		synchronized (diskLock) {
			diskSize = 0;
			if (params.diskCacheEnabled && (params.diskCacheDir.isDirectory() || params.diskCacheDir.mkdirs())) {
				for (File f : diskFiles()) {
					diskSize += f.length();
				}
				diskReady = true;
				trimDisk();
			}
			diskStarting = false;
			diskLock.notifyAll();
		}
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		if (key == null || bitmap == null) {
			return;
		}
		if (memCache != null) {
			memCache.put(key, bitmap);
		}
		synchronized (diskLock) {
			if (!waitForDisk()) {
				return;
			}
			File file = diskFile(key);
			diskSize -= file.length();
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				bitmap.compress(DEFAULT_COMPRESS_FORMAT, DEFAULT_COMPRESS_QUALITY, out);
			} catch (Exception e) {
				file.delete();
			} finally {
				IoUtils.closeSilently(out);
			}
			diskSize += file.length();
			trimDisk();
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return memCache == null || key == null ? null : memCache.get(key);
	}

	/**
	 * Marks the file as recently used. Returns null when it is missing or not an image.
	 */
	public Bitmap getBitmapFromDiskCache(String key) {
		synchronized (diskLock) {
			if (key == null || !waitForDisk()) {
				return null;
			}
			File file = diskFile(key);
			if (!file.exists()) {
				return null;
			}
			file.setLastModified(System.currentTimeMillis());
			return BitmapFactory.decodeFile(file.getPath());
		}
	}

	public void addExtraToCache(String key, Object extra) {
		if (key != null && extra != null) {
			extraCache.put(key, extra);
		}
	}

	public Object getExtraFromMemCache(String key) {
		return key == null ? null : extraCache.get(key);
	}

	public void removeFromCache(String key) {
		if (memCache != null) {
			memCache.remove(key);
		}
		synchronized (diskLock) {
			if (waitForDisk()) {
				File file = diskFile(key);
				diskSize -= file.length();
				file.delete();
			}
		}
	}

	/** Empties both levels; the disk cache stays open. */
	public void clearCache() {
		clearCacheMem();
		synchronized (diskLock) {
			if (waitForDisk()) {
				for (File f : diskFiles()) {
					f.delete();
				}
				diskSize = 0;
			}
		}
	}

	public void clearCacheMem() {
		if (memCache != null) {
			memCache.evictAll();
		}
		extraCache.evictAll();
	}

	/** Files are written as they are added, so this only enforces the size limit. */
	public void flush() {
		synchronized (diskLock) {
			if (diskReady) {
				trimDisk();
			}
		}
	}

	/** Closes the disk cache until initDiskCache is called again. */
	public void close() {
		synchronized (diskLock) {
			diskReady = false;
		}
	}

	private boolean waitForDisk() {
		while (diskStarting) {
			try {
				diskLock.wait();
			} catch (InterruptedException e) {
				return false;
			}
		}
		return diskReady;
	}

	private File diskFile(String key) {
		return new File(params.diskCacheDir, hashKeyForDisk(key));
	}

	/** The cache's own files: plain files directly in its folder, not the subfolders others keep there. */
	private File[] diskFiles() {
		File[] files = params.diskCacheDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isFile();
			}
		});
		return files == null ? new File[0] : files;
	}

	private void trimDisk() {
		if (diskSize <= params.diskCacheSize) {
			return;
		}
		File[] files = diskFiles();
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return a.lastModified() < b.lastModified() ? -1 : (a.lastModified() == b.lastModified() ? 0 : 1);
			}
		});
		for (int i = 0; i < files.length && diskSize > params.diskCacheSize; i++) {
			diskSize -= files[i].length();
			files[i].delete();
		}
	}

	/** The loader's default cache folder, which other parts also keep subfolders in. */
	public static File getDiskCacheDir(Context context) {
		return getDiskCacheDir(context, DEFAULT_DIR);
	}

	public static File getDiskCacheDir(Context context, String uniqueName) {
		return DiskLruCache.getDiskCacheDir(context, uniqueName);
	}

	public static String hashKeyForDisk(String key) {
		return IOUtils.hashKeyForDisk(key);
	}

	/**
	 * Cache settings; by default both levels are on, memory takes a tenth of the heap and the
	 * disk 10 MB.
	 */
	public static class ImageCacheParams {
		public File diskCacheDir;
		public long diskCacheSize = 10 * 1024 * 1024;
		public int memCacheSize;
		public boolean memoryCacheEnabled = true;
		public boolean diskCacheEnabled = true;

		public ImageCacheParams(File diskCacheDir) {
			this.diskCacheDir = diskCacheDir;
			setMemCacheSizePercent(0.1f);
		}

		/**
		 * Sets the memory cache size (kilobytes) as a share of the heap, from 0.01 to 0.8.
		 */
		public void setMemCacheSizePercent(float percent) {
			if (percent < 0.01f || percent > 0.8f) {
				throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
			}
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	/** Headless fragment that keeps the cache across configuration changes. */
	public static class RetainFragment extends Fragment {
		ImageCache cache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}
	}
}
