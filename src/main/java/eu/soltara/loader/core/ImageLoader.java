/*
 * Loads images by URI into ImageViews or hands them to listener callbacks. Each load checks an
 * in-memory cache first, then a disk cache, then a downloader, and runs optional decode, pre-,
 * extra- and post-processors on the result. displayImage binds a LoadImageTask to its view through
 * an AsyncDrawable placeholder, so a later request for a different URI cancels the earlier task,
 * and only the task still bound may set its bitmap. LoadUriTask performs the same load without a
 * view. A shared lock and two flags let callers hold background work or make finished tasks drop
 * their results, and cache upkeep runs through CacheAsyncTask message codes.
 */
package eu.soltara.loader.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import eu.soltara.loader.core.download.IImageDownloader;
import eu.soltara.loader.core.listener.IImageLoadingListener;
import eu.soltara.loader.decode.DecodeProcessor;
import eu.soltara.loader.display.CacheExtra;
import eu.soltara.loader.display.DisplayOptions;
import eu.soltara.loader.display.processor.IBitmapProcessor;
import eu.soltara.loader.display.processor.IExtraProcessor;
import eu.soltara.loader.util.ProcessUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ImageLoader {

	private final static String TAG = ImageLoader.class.getSimpleName();
	/**
	 * Read by both task types in doInBackground and onPostExecute. While true, LoadImageTask skips
	 * the disk read, and any finishing task reports a cancel instead of a result.
	 */
	private boolean mExitTasksEarly =  false;
	/**
	 * Monitor shared by setPauseWork and every task's wait loop. Tasks wait on it while mPauseWork
	 * is true, and setPauseWork(false) and onCancelled wake them.
	 */
	private final Object mPauseWorkLock = new Object();

	/**
	 * Codes passed as the single Integer parameter of CacheAsyncTask, which switches on them to
	 * pick one cache operation.
	 */
	private final static int MESSAGE_CLEAR = 0;
	private static final int MESSAGE_INIT_DISK_CACHE = 1;
	private static final int MESSAGE_FLUSH = 2;
	private static final int MESSAGE_CLOSE = 3;
	private static final int MESSAGE_CLEAR_MEM = 4;
	private static final int MESSAGE_DESTROY = 5;

	/**
	 * Defaults used by every overload that takes no DisplayOptions. Builder.displayOptions
	 * replaces it.
	 */
	DisplayOptions displayOptions;
	LoaderOptions options;
	protected Resources mResources;
	/**
	 * Lazily created by getInstance. pause, resume and destroy act on this object, and newInstance
	 * never assigns it.
	 */
	public static ImageLoader instance;
	protected boolean mPauseWork = false;

	/**
	 * A 1x1 fully transparent placeholder for AsyncDrawable when no loading image is configured.
	 * isAccessibileBitmap rejects 1-pixel sides, so it can never pass as a loaded image.
	 */
	private Bitmap mTransucentBitmap;

	/**
	 * Builds a standalone loader with default options and captures the Resources that
	 * AsyncDrawable needs for its placeholder.
	 */
	public static ImageLoader newInstance(Context context) {
		ImageLoader imp = new ImageLoader();
		LoaderOptions options = new LoaderOptions();
		imp.setOptions(options);

		imp.setDisplayOptions(new DisplayOptions());
		imp.mResources = context.getResources();
		// prepopulate a transparent bitmap
        imp.mTransucentBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        imp.mTransucentBitmap.eraseColor(0x00000000);

		return imp;
	}

	/**
	 * mResources stays unset on this path until config(Context, LoaderOptions) is called.
	 */
	public static ImageLoader getInstance() {
		if(instance == null){
			instance = new ImageLoader();
			LoaderOptions options = new LoaderOptions();
			instance.setOptions(options);

			instance.setDisplayOptions(new DisplayOptions());

	        // prepopulate a transparent bitmap
			instance.mTransucentBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			instance.mTransucentBitmap.eraseColor(0x00000000);
		}
		return instance;
	}

	/**
	 * Returns the shared loader, or null, without creating one.
	 */
	public static ImageLoader checkInstance(){
		return instance;
	}
	
	private void setDisplayOptions(DisplayOptions displayOptions) {
		this.displayOptions = displayOptions;
	}

	/**
	 * Replaces the whole LoaderOptions object, so settings made earlier through Builder on the old
	 * object no longer apply.
	 */
	public ImageLoader config(Context context, LoaderOptions options){
		mResources = context.getResources();
		this.options = options;
		return this;
	}

	public void setOptions(LoaderOptions options) {
		this.options = options;
	}

	public LoaderOptions getOptions() {
		return options;
	}
	
	public void displayImage(String url, ImageView imageView){
		displayImage(url, imageView, displayOptions);
	}
	
	public void displayImage(String url, ImageView imageView, IImageLoadingListener imageListener){
		displayImage(url, imageView, displayOptions, imageListener);
	}
	
	/**
	 * Load and display image async
	 * @param url
	 * @param imageView
	 * @param displayOptions
	 */
	public void displayImage(String url, ImageView imageView, DisplayOptions displayOptions){
		displayImage(url, imageView, displayOptions, null);
	}
	
	/**
	 * Load and display image async
	 * @param url
	 * @param imageView
	 * @param displayOptions
	 * @param imageListener
	 */
	public void displayImage(String url, ImageView imageView, DisplayOptions displayOptions, IImageLoadingListener imageListener){
		try {
			// A null URL only hides the view when the options ask for it. Any task already bound
			// to the view is left alone.
			if(url == null){
				if (displayOptions.isHideOnErrorOrEmpty() && imageView != null) {
					imageView.setVisibility(View.GONE);
				}
				return;
			}
			Bitmap bitmap = null;
			
			//Check Memory Cache
			ImageCache mImageCache = options.getImageCache();
			if (mImageCache != null) {
				String bitmapUrl = getCachedImageUri(url, displayOptions.getCacheExtra());
				bitmap = mImageCache.getBitmapFromMemCache(bitmapUrl);
			}
			
			// Memory hit: the image is shown synchronously and no task starts. The view must be
			// non-null here.
			if (bitmap != null) {
				if(options.isDebug()){
					debugUri(TAG, url, "Bitmap loaded from memory");
				}
				
                // LoadImageTask caches the bitmap before post-processing, so the post-processor
                // runs again on every memory hit.
                IBitmapProcessor postProcessor = displayOptions.getPostProcessor();
                if(postProcessor != null){
        			Context context = imageView.getContext();
                	bitmap = postProcessor.process(context, url, bitmap);
                }				
				
				imageView.setScaleType(displayOptions.getFinalScale());
				imageView.setImageBitmap(bitmap);
				imageView.setVisibility(View.VISIBLE);
				if(imageListener != null){
					
					Object extraDecoded = null;
					//Load extra cached
					if(displayOptions.isExtraCache()){
						String extraUri = getExtraUri(url, displayOptions.getCacheExtra());
						extraDecoded = mImageCache.getExtraFromMemCache(extraUri);
						
						if(extraDecoded == null){
						    IExtraProcessor extraProcessor = displayOptions.getExtraProcessor();
						    if(extraProcessor != null){
			        			 Context context = imageView.getContext();
							     extraDecoded = extraProcessor.process(context, extraUri, bitmap);
						    }
						}
					}
					
					imageListener.onLoadingComplete(url, imageView, bitmap, extraDecoded);
				}
				return;
			}

			// Returns false only when the view's bound task has the same URI. Otherwise any older
			// task is cancelled first.
			if (cancelPotentialWork(url, imageView)) {
				if(options.isDebug()){
					debugUri(TAG, url, "Loading bitmap with task...");
				}
				final LoadImageTask task = new LoadImageTask(imageView, imageListener, displayOptions.getFinalScale(), options.isDebug());

				// Setting the AsyncDrawable is what binds the view to the task. Without it,
				// getAttachedImageView returns null for this task.
				if(!displayOptions.isLoadingImageDisabled()){
					
					final AsyncDrawable asyncDrawable;
					if(displayOptions.getLoadingImage() != null){
						asyncDrawable	= new AsyncDrawable(mResources, displayOptions.getLoadingImage(), task);
					}
					else {
						asyncDrawable	= new AsyncDrawable(mResources, mTransucentBitmap, task);
					}
					
					imageView.setScaleType(displayOptions.getLoadingScale());
					imageView.setImageDrawable(asyncDrawable);
				}
				// The parameter order is url, options, displayOptions. doInBackground reads them
				// by index.
				task.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR, url, options, displayOptions);
				

			}
			// Otherwise a task for this same url is already bound to the view. The bound
			// AsyncDrawable is left in place so that task can still display its result.
			
		} catch (Exception e) {
			// Any failure ends the call silently unless debug logging is on.
			if(options.isDebug()){
				errorUri(TAG, url, "displayImage", e);
			}
		}
	}
	
	
	/**
	 * Memory-only lookup that never starts a task. The listener must be non-null: it is always
	 * called, even with a null bitmap after a miss or a caught exception.
	 */
	public void displayCachedExtra(String uri, Context context, DisplayOptions displayOptions, IImageLoadingListener imageListener){
		Object extraDecoded = null;
		Bitmap bitmap = null;
		try{
			//Check Memory Cache
			ImageCache mImageCache = options.getImageCache();
			if (mImageCache != null) {
				String bitmapUrl = getCachedImageUri(uri, displayOptions.getCacheExtra());
				bitmap = mImageCache.getBitmapFromMemCache(bitmapUrl);
			}
			
			if (bitmap != null) {
				if(options.isDebug()){
					debugUri(TAG, uri, "Bitmap loaded from memory");
				}
				
				//Load extra cached
				if(imageListener != null && displayOptions.isExtraCache()){
					String extraUri = getExtraUri(uri, displayOptions.getCacheExtra());
					extraDecoded = mImageCache.getExtraFromMemCache(extraUri);
					
					if(extraDecoded == null){
			            IExtraProcessor extraProcessor = displayOptions.getExtraProcessor();
			            if(extraProcessor != null){
						     extraDecoded = extraProcessor.process(context, extraUri, bitmap);
			            }
					}
				}
			}
		} catch (Exception e) {
			if(options.isDebug()){
				errorUri(TAG, uri, "displayExtra", e);
			}
		}


		imageListener.onLoadingComplete(uri, null, bitmap, extraDecoded);
	}
	
	
	/**
	 * Uses the key exactly as given, so callers pass getExtraUri output to match stored entries.
	 * An ImageCache must be configured.
	 */
	public Object getExtraFromMemCache(String url){
		ImageCache mImageCache = options.getImageCache();
		Object extra = mImageCache.getExtraFromMemCache(url);
		return extra;
	}
	
	/**
	 * Cancels the view's bound task but leaves its AsyncDrawable in place.
	 */
	public static void cancelWork(ImageView imageView) {
		final LoadImageTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		if (bitmapWorkerTask != null) {
			bitmapWorkerTask.cancel(true);
		}
	}

	/**
	 * imageUri is assigned only once doInBackground starts. A task still queued therefore has a
	 * null URI and is cancelled and replaced even for the same URL.
	 */
	public boolean cancelPotentialWork(Object data, ImageView imageView) {
		final LoadImageTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final String bitmapUri = bitmapWorkerTask.imageUri;
			if (bitmapUri == null || !bitmapUri.equals(data)) {
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress.
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}

	/**
	 * Complements getExtraUri: the suffix goes on the bitmap key only when extra is false. With a
	 * null CacheExtra, both keys equal the URL.
	 */
	private String getCachedImageUri(String url, CacheExtra cacheExtra) {
		String uri = url;
		if(cacheExtra != null){
			if(!cacheExtra.extra){
				uri = url + cacheExtra.value;
			}
		}
		
		return uri;
	}
	
	/**
	 * With value "_s" and extra true, the extra key is "u_s" while the bitmap key stays "u".
	 */
	public static String getExtraUri(String url, CacheExtra cacheExtra) {
		String uri = url;
		if(cacheExtra != null){
			if(cacheExtra.extra){
				uri = url + cacheExtra.value;
			}
		}
		
		return uri;
	}
	

	public void loadImage(Context context, String urlImage, IImageLoadingListener imageListener) {
		loadImage(context, urlImage, displayOptions, imageListener);
	}

	/**
	 * View-less load. Results go only to the listener, and on a miss LoadUriTask reports
	 * asynchronously.
	 */
	public void loadImage(Context context, String urlImage, DisplayOptions displayOptions, IImageLoadingListener imageListener) {
		Bitmap bitmap = null;
		Object extraDecoded = null;
		try{
			
			//Check Memory Cache
			ImageCache mImageCache = options.getImageCache();
			if (mImageCache != null) {
				String bitmapUrl = getCachedImageUri(urlImage, displayOptions.getCacheExtra());
				bitmap = mImageCache.getBitmapFromMemCache(bitmapUrl);
				
				String extraUri = getExtraUri(urlImage, displayOptions.getCacheExtra());
				extraDecoded = mImageCache.getExtraFromMemCache(extraUri);
			}
			
			// A recycled cached bitmap is treated like a miss, so it is reloaded.
			if (bitmap == null || bitmap.isRecycled()) {
				LoadUriTask task = new LoadUriTask( imageListener, options.isDebug());
				task.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR, context, urlImage, options, displayOptions);
			}
			else{
				if(options.isDebug()){
					Log.d(TAG, "Bitmap loaded from memory");
				}
			}
			if(imageListener != null){
				
				//Load extra cached
				if(displayOptions.isExtraCache()){
					String extraUri = getExtraUri(urlImage, displayOptions.getCacheExtra());
					extraDecoded = mImageCache != null ? mImageCache.getExtraFromMemCache(extraUri) : null;
					
					if(extraDecoded == null){
			            IExtraProcessor extraProcessor = displayOptions.getExtraProcessor();
			            if(extraProcessor != null){
						     extraDecoded = extraProcessor.process(context, extraUri, bitmap);
			            }
					}
				}

				imageListener.onLoadingComplete(urlImage, null, bitmap, extraDecoded);
			}
		} catch (Exception e) {
			if(options.isDebug()){
				Log.e(TAG, "loadImage", e);
			}
		}
	}
	
	/**
	 * Blocks the caller. It reads and stores the memory cache under urlImage itself, with no
	 * cache-extra suffix, and skips the disk cache.
	 */
	public Bitmap loadImageSync(Context context, String url){
		return loadImageSync(context, url, displayOptions);
	}
	
	/**
	 * This is not recommend although is an immediate load if you're caching the image, you're blocking the UI thread ... please use the AsyncTask
	 * @param context
	 * @param urlImage
	 * @param displayOptions 
	 * @return
	 */
	public Bitmap loadImageSync(Context context, String urlImage, DisplayOptions displayOptions) {

		Bitmap bitmap = null;
		try{
			//Check Memory Cache
			ImageCache mImageCache = options.getImageCache();
			if (mImageCache != null) {
				bitmap = mImageCache.getBitmapFromMemCache(urlImage);
			}
			
			if (bitmap != null) {
				if(options.isDebug()){
					Log.d(TAG, "Bitmap loaded from memory");
				}
			}
			else{
				

				// Downloads with no downloader extra. A null stream leaves the result null.
				InputStream isBitmap = getStream(urlImage);
				if (isBitmap != null) {
					DecodeProcessor decodeProcessor = displayOptions.getDecodeProcessor();
					byte[] data = ProcessUtil.processStream(isBitmap);
				    bitmap = decodeProcessor.process(context, urlImage, data);

					if(bitmap != null){
						// Add the bitmap to our cache
						if (mImageCache != null) {
							if(options.isDebug()){
								Log.d(TAG, "doInBackground - adding bitmap to cache...");
							}
							mImageCache.addBitmapToCache(urlImage, bitmap);
						}
					}
					else{
						// When decoding yields nothing, the configured loading image is returned
						// instead.
						bitmap = displayOptions.getLoadingImage();
					}
				}
			}

		} catch (Exception e) {
			if(options.isDebug()){
				Log.e(TAG, "loadImageSync", e);
			}
		}

		return bitmap;
	}
	
	/**
	 * Never downloads. It tries memory, then disk, and falls back to the default display options'
	 * loading image.
	 */
	public Bitmap loadImageFromCache(Context context, String urlImage){
		Bitmap bitmap = null;
		try{
			//Check Memory Cache
			ImageCache mImageCache = options.getImageCache();
			if (mImageCache != null) {
				bitmap = mImageCache.getBitmapFromMemCache(urlImage);
			}
			
			if (bitmap == null) {
				bitmap = mImageCache != null ? mImageCache.getBitmapFromDiskCache(urlImage) : null;
				if(bitmap == null){
					bitmap = displayOptions.getLoadingImage();
				}
			}
			else{
				if(options.isDebug()){
					Log.d(TAG, "Bitmap loaded from memory");
				}
			}
			
		} catch (Exception e) {
			if(options.isDebug()){
				Log.e(TAG, "loadImageSync", e);
			}
		}

		return bitmap;
	}

	/**
	 * An IOException is printed and turned into a null stream. Callers treat null as no image.
	 */
	private InputStream getStream(String urlImage) {
		InputStream isBitmap = null;
		IImageDownloader downloader = options.getDownloader();
		try {
			isBitmap = downloader.getStream(urlImage, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isBitmap;
	}

	/**
	 * pause and resume are static and reach only the shared instance, not loaders made by
	 * newInstance.
	 */
	public static void pause() {
		if(instance != null){
			instance.setExitTasksEarly(true);
		}
		else{
			Log.w(TAG, "Loader non initilized");
		}
		
	}
	public static void resume() {
		if(instance != null){
			instance.setExitTasksEarly(false);
		}
		else{
			Log.w(TAG, "Loader non initilized");
		}
	}
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	private boolean isEnabledDownload(Context context) {
		boolean downloadNetwork = options.isEnabledDownload();
		return downloadNetwork;
	}

	/**
	 * Returns null when the view is null, its drawable is not an AsyncDrawable, or the task has
	 * been collected.
	 */
	private static LoadImageTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	/**
	 * A custom Drawable that will be attached to the imageView while the work is in progress.
	 * Contains a reference to the actual worker task, so that it can be stopped if a new binding is
	 * required, and makes sure that only the last started worker task can bind its result.
	 */
	private static class AsyncDrawable extends BitmapDrawable {
		/**
		 * Held weakly so the placeholder does not keep a finished or abandoned task alive.
		 */
		private final WeakReference<LoadImageTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				LoadImageTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference =
					new WeakReference<LoadImageTask>(bitmapWorkerTask);
		}

		public LoadImageTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	/**
	 * Setting false wakes every waiting task. Setting true holds only tasks that have not yet
	 * passed their wait loop.
	 */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				mPauseWorkLock.notifyAll();
			}
		}
	}

	/**
	 * The actual AsyncTask that will asynchronously download the image.
	 */
	public class LoadImageTask extends AsyncTask<Object, Void, Object[]> {
		/**
		 * Written in doInBackground and read by cancelPotentialWork to compare requests.
		 */
		private String imageUri;

		private final String TAG = getClass().getSimpleName();

		private boolean debug =  false;
		private boolean loadedFromCache =  false;

		private final WeakReference<ImageView> imageViewReference;
		private IImageLoadingListener imageListener;
		private ImageView.ScaleType scaleType;
		/**
		 * Copied in doInBackground so onPostExecute can use it. It stays false if an exception
		 * happens before that line.
		 */
		private boolean hideOnErrorOrEmpty;

		public LoadImageTask(ImageView imageView, IImageLoadingListener imageListener, ImageView.ScaleType scaleType, boolean debug) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.debug = debug;
			this.imageListener = imageListener;
			this.scaleType = scaleType;
		}

		/**
		 * Background processing.
		 */
		@Override
		protected Object[] doInBackground(Object... params) {
			Bitmap bitmap = null;
			Object extraDecoded = null;

			try{
				imageUri = String.valueOf(params[0]);

				// Interrupts are ignored and the loop re-checks both conditions. A cancel, through
				// onCancelled's notify, lets a waiting task leave.
				synchronized (mPauseWorkLock) {
					while (mPauseWork && !isCancelled()) {
						try {
							mPauseWorkLock.wait();
						} catch (InterruptedException e) {}
					}
				}

				// Called from doInBackground with the view, or with null when this task is no
				// longer bound to it.
				if(imageListener != null){
					ImageView imageView = getAttachedImageView();
					imageListener.onLoadingStarted(imageUri, imageView );
				}
				
				LoaderOptions options = (LoaderOptions) params[1];
				DisplayOptions displayOptions = (DisplayOptions) params[2];
				
				hideOnErrorOrEmpty = displayOptions.isHideOnErrorOrEmpty();
				
				ImageCache mImageCache = options.getImageCache();
				
				ImageView imageView = imageViewReference.get();
				// The view was collected, so the task ends with no result.
				if(imageView == null){
					return null;
				}
				
				Context context = imageView.getContext();
							
				// One key serves the disk read and the cache write, keeping them consistent.
				String bitmapUrl = getCachedImageUri(imageUri, displayOptions.getCacheExtra());
				if (mImageCache != null && options.isDiskCache()) {
					// The disk is read only while the task is live, still bound to its view, and
					// not exiting early.
					if (!isCancelled() && getAttachedImageView() != null && !mExitTasksEarly) {
						bitmap = mImageCache.getBitmapFromDiskCache(bitmapUrl);
						if (bitmap != null) {
							loadedFromCache = true;
						}
					}
				}
				
				// The network is used only after a disk miss and only when downloads are enabled
				// in the options.
				if(!loadedFromCache && isEnabledDownload(context)){
					IImageDownloader downloader = options.getDownloader();
					InputStream isBitmap;

					isBitmap = downloader.getStream(imageUri, displayOptions.getExtraForDownloader());

					if (isBitmap != null) {
						DecodeProcessor decodeProcessor = displayOptions.getDecodeProcessor();
						byte[] data = ProcessUtil.processStream(isBitmap);
						// Empty or null data is skipped, so bitmap stays null and the load counts
						// as failed.
						if (data != null && data.length > 0) {
							bitmap = decodeProcessor.process(context, imageUri, data);
						}
					}
					
					// The pre-processor output is what gets cached, so later cache hits skip
					// pre-processing.
					if(bitmap != null){
							
			            IBitmapProcessor preProcessor = displayOptions.getPreProcessor();
			            if(preProcessor != null){
			        		bitmap = preProcessor.process(context, bitmapUrl, bitmap);
			            }
					}
				}
				
				// A bitmap of 1 pixel or less on either side is handled exactly like a failed
				// load.
				if (bitmap != null && isAccessibileBitmap(bitmap)) {
					if (mImageCache != null && (options.isDiskCache() || displayOptions.isMemCache())) {
						mImageCache.addBitmapToCache(bitmapUrl, bitmap);
					}

					
		            // The extra is derived from the pre-processed bitmap before post-processing.
		            // It is cached only when memory caching is on.
		            IExtraProcessor extraProcessor = displayOptions.getExtraProcessor();
		            if(extraProcessor != null){
		        		String extraUri = getExtraUri(imageUri, displayOptions.getCacheExtra());
		            	extraDecoded = extraProcessor.process(context, extraUri, bitmap);

		    			if(extraDecoded != null){
		    				if (mImageCache != null && displayOptions.isMemCache()) {
		    					mImageCache.addExtraToCache(extraUri, extraDecoded);
		    				}
						}
		            }
		            
		            // The post-processed bitmap is displayed but never cached.
		            IBitmapProcessor postProcessor = displayOptions.getPostProcessor();
		            if(postProcessor != null){
		        		bitmap = postProcessor.process(context, bitmapUrl, bitmap);
		            }
				}
			}catch (Exception e) {
				if(debug){
					Log.e(TAG, "doInBackground", e);
				}
			}
			
			// Index 0 is the bitmap and index 1 the extra, as onPostExecute reads them.
			return new Object[]{bitmap, extraDecoded};
		}

		/**
		 * Once the image is processed, associates it to the imageView
		 */
		@Override
		protected void onPostExecute(Object[] params) {
			try{
				Bitmap bitmap = (Bitmap)params[0];
				Object extraDecoded = params[1];
				
				// Null when a newer request has rebound the view, so a stale result is never
				// shown.
				ImageView imageView = getAttachedImageView();
				

				// if cancel was called on this task or the "exit early" flag is set then we're done
				if (isCancelled() || mExitTasksEarly) {
					if(imageListener != null){
						imageListener.onLoadingCancelled(imageUri, imageView);
					}
					return;
				}

				// With no bound view nothing happens and no listener fires. A failed load hides
				// the view only when hideOnErrorOrEmpty is set.
				if (isAccessibileBitmap(bitmap)) {
					if (imageView != null) {
						imageView.setScaleType(scaleType);
						imageView.setImageBitmap(bitmap);
						imageView.setVisibility(View.VISIBLE);
						if(imageListener != null){
							imageListener.onLoadingComplete(imageUri, imageView, bitmap, extraDecoded);
						}
					}
				} else if (imageView != null && hideOnErrorOrEmpty) {
					imageView.setVisibility(View.GONE);
					
					if(imageListener != null){
						imageListener.onHideOrError(imageUri, imageView);
					}
				}
			}catch (Exception e) {}
		}

		/**
		 * Returns the ImageView only while it is still bound to this task.
		 */
		private ImageView getAttachedImageView() {
			
			// Bound means the view's current AsyncDrawable points back to this exact task,
			// compared by identity.
			ImageView imageView = imageViewReference.get();
			final LoadImageTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

			if (this == bitmapWorkerTask) {
				return imageView;
			}

			return null;
		}

		@Override
		protected void onCancelled(Object[] params) {
			super.onCancelled(params);
			// Wakes paused tasks so a cancelled one can leave its wait loop. The others re-check
			// the flag and wait again.
			synchronized (mPauseWorkLock) {
				mPauseWorkLock.notifyAll();
			}
		}

	}

	/**
	 * For example, the 1x1 transparent placeholder fails this check and a 2x2 bitmap passes.
	 */
	private boolean isAccessibileBitmap(Bitmap bitmap) {
		return bitmap != null && bitmap.getWidth() > 1 && bitmap.getHeight() > 1 && !bitmap.isRecycled();
	}
	
	
	/**
	 * The parameter order is context, url, options, displayOptions. It reports only to its
	 * listener.
	 */
	public class LoadUriTask extends AsyncTask<Object, Void, Bitmap> {
		private String imageUri;

		private final String TAG = getClass().getSimpleName();

		private boolean debug =  false;
		private boolean loadedFromCache =  false;

		private IImageLoadingListener imageListener;

		public LoadUriTask(IImageLoadingListener imageListener, boolean debug) {
			this.debug = debug;
			this.imageListener = imageListener;
		}

		/**
		 * Background processing.
		 */
		@Override
		protected Bitmap doInBackground(Object... params) {
			Bitmap bitmap = null;
			
			try{
				imageUri = String.valueOf(params[1]);

				synchronized (mPauseWorkLock) {
					while (mPauseWork && !isCancelled()) {
						try {
							mPauseWorkLock.wait();
						} catch (InterruptedException e) {}
					}
				}

				Context context = (Context)params[0];
				LoaderOptions options = (LoaderOptions) params[2];
				DisplayOptions displayOptions = (DisplayOptions) params[3];
				
				ImageCache mImageCache = options.getImageCache();
				
				String bitmapUrl = getCachedImageUri(imageUri, displayOptions.getCacheExtra());
				if (mImageCache != null && options.isDiskCache()) {
					// There is no view binding to check, so only a cancel or the exit-early flag
					// blocks the disk read.
					if (!isCancelled() && !mExitTasksEarly) {
						bitmap = mImageCache.getBitmapFromDiskCache(bitmapUrl);
						if (bitmap != null) {
							loadedFromCache = true;
						}
					}
				}
				
				// Unlike LoadImageTask, this task downloads after a disk miss regardless of the
				// enabled-download option.
				if(!loadedFromCache){
					IImageDownloader downloader = options.getDownloader();
					InputStream isBitmap;

					isBitmap = downloader.getStream(imageUri, displayOptions.getExtraForDownloader());

					if (isBitmap != null) {
						DecodeProcessor decodeProcessor = displayOptions.getDecodeProcessor();
						byte[] data = ProcessUtil.processStream(isBitmap);
						if (data != null && data.length > 0) {
							bitmap = decodeProcessor.process(context, imageUri, data);
						}
					}
					
					if(bitmap != null){
							
			            IBitmapProcessor preProcessor = displayOptions.getPreProcessor();
			            if(preProcessor != null){
			        		bitmap = preProcessor.process(context, bitmapUrl, bitmap);
			            }
					}
				}
				
				// There is no size check here, so a 1x1 result is still cached and delivered.
				if (bitmap != null ) {
					if (mImageCache != null && (options.isDiskCache() || displayOptions.isMemCache())) {
						mImageCache.addBitmapToCache(bitmapUrl, bitmap);
					}
		            
		            IBitmapProcessor postProcessor = displayOptions.getPostProcessor();
		            if(postProcessor != null){
		        		bitmap = postProcessor.process(context, bitmapUrl, bitmap);
		            }
				}
			}catch (Exception e) {}
			
			return bitmap;
		}

		/**
		 * Once the image is processed, hands it to the listener
		 */
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			try{
				// if cancel was called on this task or the "exit early" flag is set then we're done
				if (isCancelled() || mExitTasksEarly) {
					// A bitmap is recycled only when no ImageCache exists, so a bitmap the cache
					// may hold is never recycled.
					if(bitmap != null && !bitmap.isRecycled() && options.getImageCache() == null){
						bitmap.recycle();
					}
					if(imageListener != null){
						imageListener.onLoadingCancelled(imageUri, null);
					}
					return;
				}
				
				// The listener hears of completion only for a bitmap that is not recycled.
				if ( !bitmap.isRecycled()) {
					if(imageListener != null){
						imageListener.onLoadingComplete(imageUri, null, bitmap, null);
					}
				}
			}catch (Exception e) {}
		}

		@Override
		protected void onCancelled(Bitmap bitmap) {
			super.onCancelled(bitmap);
			synchronized (mPauseWorkLock) {
				mPauseWorkLock.notifyAll();
			}
		}

	}
	

	/**
	 * Each internal cache operation below does nothing when no ImageCache is configured.
	 */
	protected void initDiskCacheInternal() {
		ImageCache mImageCache = options.getImageCache();
		if (mImageCache != null) {
			mImageCache.initDiskCache();
		}
	}


	protected void clearCacheInternal() {
		ImageCache mImageCache = options.getImageCache();
		if (mImageCache != null) {
			mImageCache.clearCache();
		}
	}

	protected void clearCacheMem() {
		ImageCache mImageCache = options.getImageCache();
		if (mImageCache != null) {
			mImageCache.clearCacheMem();
		}
	}

	protected void flushCacheInternal() {
		ImageCache mImageCache = options.getImageCache();
		if (mImageCache != null) {
			mImageCache.flush();
		}
	}

	protected void closeCacheInternal() {
		ImageCache mImageCache = options.getImageCache();
		if (mImageCache != null) {
			mImageCache.close();
		}
	}
	
	/**
	 * Clears the memory cache first, then closes the cache.
	 */
	private void closeBothCache() {
		ImageCache mImageCache = options.getImageCache();
		if (mImageCache != null) {
			mImageCache.clearCacheMem();
			mImageCache.close();
		}
			
	}
	



	// Creates a worker thread to carry out the task.
	protected class CacheAsyncTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			// Unknown codes fall through and do nothing.
			switch ((Integer)params[0]) {
			case MESSAGE_CLEAR:
				clearCacheInternal();
				break;
			case MESSAGE_INIT_DISK_CACHE:
				initDiskCacheInternal();
				break;
			case MESSAGE_FLUSH:
				flushCacheInternal();
				break;
			case MESSAGE_CLOSE:
				closeCacheInternal();
				break;
			case MESSAGE_CLEAR_MEM:
				clearCacheMem();
				break;
			case MESSAGE_DESTROY:
				closeBothCache();
				break;
			}
			return null;
		}
	}
	
	/**
	 * An inner class, created from a loader as loader.new Builder(). Each setter changes that
	 * loader's current LoaderOptions in place, and build returns that same object.
	 */
	public final class Builder {

		/**
		 * After registering the cache, its disk part is initialized in the background through
		 * MESSAGE_INIT_DISK_CACHE.
		 */
		public Builder imageCache(ImageCache.ImageCacheParams params) {
			options.setImageCache(ImageCache.findOrCreateCache(params));
			new CacheAsyncTask().execute(MESSAGE_INIT_DISK_CACHE);
			return this;
		}

		public Builder imageCache(FragmentManager fragmentManager,
				ImageCache.ImageCacheParams params) {
			
			ImageCache imageCache;

			// Without a FragmentManager, the lookup falls back to the params-only overload.
			if(fragmentManager != null){
				imageCache = ImageCache.findOrCreateCache(fragmentManager, params);
			}
			else{
				imageCache = ImageCache.findOrCreateCache(params);
			}

			options.setImageCache(imageCache);

			new CacheAsyncTask().execute(MESSAGE_INIT_DISK_CACHE);
			return this;
		}

		public Builder downloader(IImageDownloader downloader){
			options.setDownloader(downloader);
			return this;
		}

		public LoaderOptions build() {
			return options;
		}

		public Builder enabledDownload(boolean enabled) {
			options.setEnabledDownload(enabled);
			return this;
		}

		public Builder debug(boolean debug) {
			options.setDebug(debug);
			return this;
		}

		public Builder diskCache(boolean diskCache) {
			options.setDiskCache(diskCache);
			return this;
		}

		/**
		 * Sets the loader's default display options. These live outside LoaderOptions, so build
		 * does not return them.
		 */
		public Builder displayOptions(DisplayOptions displayOptions) {
			ImageLoader.this.displayOptions = displayOptions;
			return this;
		}
		
		
	}

	/**
	 * Each maintenance call queues a CacheAsyncTask with execute and returns at once.
	 */
	public void clearMem() {
		new CacheAsyncTask().execute(MESSAGE_CLEAR_MEM);
	}
	
	public void clearCache() {
		new CacheAsyncTask().execute(MESSAGE_CLEAR);
	}

	public void flushCache() {
		new CacheAsyncTask().execute(MESSAGE_FLUSH);
	}

	public void closeCache() {
		new CacheAsyncTask().execute(MESSAGE_CLOSE);
	}
	
	/**
	 * The exit flag is set on the shared instance, but the memory cache cleared is this loader's
	 * own.
	 */
	public void destroy(){
		if (instance != null) {
			instance.setExitTasksEarly(true);
		}
		new CacheAsyncTask().execute(MESSAGE_CLEAR_MEM);
	}

	
	//-----------------------------------------------------------
	// PRIVATE METHODS
	//-----------------------------------------------------------

	private void debugUri(String tag, String url, String msg) {
		// Logs in the form "u: <url> m:<msg>".
		Log.d(tag, "u: "+url+" m:"+msg);
	}
	private void errorUri(String tag, String url, String msg, Throwable e) {
		Log.e(tag, "u: "+url+" m:"+msg, e);
	}
}
