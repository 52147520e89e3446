/*
 * Mutable holder for loader-wide settings: an image downloader, an image cache and three flags.
 * Each has a plain getter and setter that store the value without checks.
 */
package eu.soltara.loader.core;

import eu.soltara.loader.core.download.IImageDownloader;

public class LoaderOptions {

	private IImageDownloader downloader;
	private ImageCache imageCache;
	private boolean debug;
	/**
	 * Disk caching and downloading start enabled and debug starts off; the downloader and
	 * imageCache stay null until set.
	 */
	private boolean diskCache = true;
	private boolean enabledDownload = true;

	public LoaderOptions() {
	}

	public IImageDownloader getDownloader() {
		return downloader;
	}

	public void setDownloader(IImageDownloader downloader) {
		this.downloader = downloader;
	}

	public ImageCache getImageCache() {
		return imageCache;
	}

	public void setImageCache(ImageCache imageCache) {
		this.imageCache = imageCache;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean isDiskCache() {
		return diskCache;
	}

	public void setDiskCache(boolean diskCache) {
		this.diskCache = diskCache;
	}

	public boolean isEnabledDownload() {
		return enabledDownload;
	}

	public void setEnabledDownload(boolean enabledDownload) {
		this.enabledDownload = enabledDownload;
	}

}
