/*
 * Per-request display settings passed to ImageLoader.displayImage: bitmap processors, a cache
 * suffix, a placeholder bitmap, a decoder, an extra-result processor, an opaque downloader value
 * and several flags. Every setter stores its argument unchecked, so null is accepted for each
 * object field, including the decoder. The activities shown build a new instance for each image
 * view and set only what they need.
 */
package eu.soltara.loader.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

import eu.soltara.loader.decode.DecodeProcessor;
import eu.soltara.loader.decode.DecodeStreamProcessor;
import eu.soltara.loader.display.processor.IBitmapProcessor;
import eu.soltara.loader.display.processor.IExtraProcessor;

public class DisplayOptions {
	/**
	 * Both processors start null, so none is configured until a setter is called.
	 */
	private IBitmapProcessor preProcessor;
	private IBitmapProcessor postProcessor;
	/**
	 * Null until set; when set, it holds one of the CacheExtra suffix constants.
	 */
	private CacheExtra cacheExtra;
	private Bitmap loadingImage;
	private boolean hideOnErrorOrEmpty;
	/**
	 * Each instance gets its own DecodeStreamProcessor created with no ImageSize, so the size
	 * passed to ProcessUtil is null unless a different decoder is set.
	 */
	private DecodeProcessor decodeProcessor = new DecodeStreamProcessor();
	private IExtraProcessor extraProcessor;
	/**
	 * Stored and returned untouched; this class never reads it.
	 */
	private Object extraForDownloader;
	/**
	 * Both cache flags start false and must be switched on explicitly.
	 */
	private boolean memCache = false;
	private boolean extraCache = false;
	private boolean loadingImageDisabled;
	/**
	 * Defaults are CENTER_CROP for the final image and CENTER_INSIDE while loading; the setters
	 * accept null.
	 */
	private ImageView.ScaleType finalScale = ImageView.ScaleType.CENTER_CROP;
	private ImageView.ScaleType loadingScale = ImageView.ScaleType.CENTER_INSIDE;

	public DisplayOptions() {
	}

	public IBitmapProcessor getPreProcessor() {
		return preProcessor;
	}

	public void setPreProcessor(IBitmapProcessor preProcessor) {
		this.preProcessor = preProcessor;
	}

	public IBitmapProcessor getPostProcessor() {
		return postProcessor;
	}

	public void setPostProcessor(IBitmapProcessor postProcessor) {
		this.postProcessor = postProcessor;
	}

	public CacheExtra getCacheExtra() {
		return cacheExtra;
	}

	public void setCacheExtra(CacheExtra cacheExtra) {
		this.cacheExtra = cacheExtra;
	}

	public Object getExtraForDownloader() {
		return extraForDownloader;
	}

	public void setExtraForDownloader(Object extraForDownloader) {
		this.extraForDownloader = extraForDownloader;
	}

	public Bitmap getLoadingImage() {
		return loadingImage;
	}

	public void setLoadingImage(Bitmap loadingImage) {
		this.loadingImage = loadingImage;
	}

	public boolean isHideOnErrorOrEmpty() {
		return hideOnErrorOrEmpty;
	}

	public void setHideOnErrorOrEmpty(boolean hideOnErrorOrEmpty) {
		this.hideOnErrorOrEmpty = hideOnErrorOrEmpty;
	}

	public DecodeProcessor getDecodeProcessor() {
		return decodeProcessor;
	}

	/**
	 * Passing null replaces the default decoder rather than restoring it.
	 */
	public void setDecodeProcessor(DecodeProcessor decodeProcessor) {
		this.decodeProcessor = decodeProcessor;
	}

	public IExtraProcessor getExtraProcessor() {
		return extraProcessor;
	}

	public void setExtraProcessor(IExtraProcessor extraProcessor) {
		this.extraProcessor = extraProcessor;
	}

	public boolean isMemCache() {
		return memCache;
	}

	public void setMemCache(boolean memCache) {
		this.memCache = memCache;
	}

	public boolean isExtraCache() {
		return extraCache;
	}

	public void setExtraCache(boolean extraCache) {
		this.extraCache = extraCache;
	}

	public ImageView.ScaleType getFinalScale() {
		return finalScale;
	}

	public void setFinalScale(ImageView.ScaleType finalScale) {
		this.finalScale = finalScale;
	}

	public ImageView.ScaleType getLoadingScale() {
		return loadingScale;
	}

	public void setLoadingScale(ImageView.ScaleType loadingScale) {
		this.loadingScale = loadingScale;
	}

	public boolean isLoadingImageDisabled() {
		return loadingImageDisabled;
	}

	public void setLoadingImageDisabled(boolean loadingImageDisabled) {
		this.loadingImageDisabled = loadingImageDisabled;
	}
}
