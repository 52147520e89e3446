/*
 * Configures the shared ImageLoader once, with a disk cache, an optional memory cache and
 * content-based art downloading, and builds the display options that save decoded art and
 * optionally extract theme colors. getColoredDisplayOptions and getCacheExtraByTheme map a theme
 * to the same dark or light CacheExtra. getExtraByTheme uses that extra to find a cached color,
 * first in the loader's memory cache and then through ColorAlbumProcessor.
 */
package eu.soltara.mediacast.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;

import eu.soltara.loader.core.ImageCache;
import eu.soltara.loader.core.ImageLoader;
import eu.soltara.loader.core.LoaderOptions;
import eu.soltara.loader.core.assist.ImageSize;
import eu.soltara.loader.display.CacheExtra;
import eu.soltara.loader.display.DisplayOptions;
import eu.soltara.mediacast.app.MediaCastApp;
import eu.soltara.mediacast.bitmap.ColorAlbumProcessor;
import eu.soltara.mediacast.bitmap.ContentArtDownloader;
import eu.soltara.mediacast.bitmap.IArtFileListener;
import eu.soltara.mediacast.bitmap.SaveArtFileProcessor;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.musicmind.R;

import java.io.File;

/**
 * Provides utilities for {@link eu.soltara.loader.core.ImageLoader}
 * It simplifies all initialization process.
 */
public class LoaderUtil {

    public static final String TAG = LoaderUtil.class.getSimpleName();

    /**
     * Memory cache size percent used for {@link eu.soltara.loader.core.ImageLoader} initialization
     */
    public static final float DEFAULT_MEM_SIZE = .3f;

    /**
     * A memory size at or below this value turns the memory cache off.
     */
    public static final float MEM_CACHE_DISABLED = 0f;

    public static void initLoader(Context context) {
        initLoader(context, DEFAULT_MEM_SIZE);
    }
    /**
     * Initializes the Loader with default values
     *
     * @param context
     *            {@link android.content.Context}
     */
    public static void initLoader(Context context, float memSize) {
        try {
            ImageLoader loader = ImageLoader.checkInstance();
            if (loader == null) {
                File cacheDir = ImageCache.getDiskCacheDir(context);
                ImageCache.ImageCacheParams cacheParam = new ImageCache.ImageCacheParams(cacheDir);
                cacheParam.diskCacheEnabled = true;
                cacheParam.memoryCacheEnabled = memSize > MEM_CACHE_DISABLED;
                if (cacheParam.memoryCacheEnabled) {
                    cacheParam.setMemCacheSizePercent(memSize);
                }
                DisplayOptions displayOptions = getDefaultDisplayOptions(context, cacheParam.memoryCacheEnabled);
                // Downloads are disabled when the "wifionly" preference is set and Wi-Fi is not
                // connected. This is decided once, at setup time.
                boolean onlyWifi = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("wifionly", false);
                boolean download = true;
                if (onlyWifi) {
                    if (!MediaCastApp.isWifiConnected(context)) {
                        download = false;
                    }
                }

                loader = ImageLoader.getInstance();
                LoaderOptions options = loader.new Builder()
                                .debug(false)
                                .enabledDownload(download)
                                .diskCache(cacheParam.diskCacheEnabled)
                                .displayOptions(displayOptions)
                                .imageCache(cacheParam)
                                .downloader(new ContentArtDownloader(context))
                                .build();
                loader.config(context, options);
            } else {
                Log.w(TAG, "Loader already initialized...skipping");
            }
        } catch (Exception ex) {
            Log.e(TAG, "initLoader", ex);
        }
    }

    /**
     * Shows the loading_album drawable while loading and saves decoded art at grid_width square.
     */
    public static DisplayOptions getDefaultDisplayOptions(final Context context, boolean memCache) {
        Bitmap loadingImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_album);
        int widthPixel = context.getResources().getDimensionPixelSize(R.dimen.grid_width);
        ImageSize imageSize = new ImageSize(widthPixel, widthPixel);
        DisplayOptions displayOptions = new DisplayOptions();
        displayOptions.setLoadingImage(loadingImage);
        displayOptions.setMemCache(memCache);
        displayOptions.setDecodeProcessor(new SaveArtFileProcessor(imageSize, new IArtFileListener() {

            @Override
            public void onSavedArt(Context context, String id, String fileUri) {
                // Only album-art content URIs from the media provider are written back through
                // MediaUtils; other saved files are left alone.
                if (fileUri.startsWith("content://media/external/audio/albumart")) {
                    // Save in media provider
                    MediaUtils.saveAlbumArt(context, id, fileUri);
                }
            }
        }));
        return displayOptions;
    }

    /**
     * The memory cache is always enabled here. The dark or light color processor is attached only
     * for colored themes, with the black theme picking DARK and any other colored theme picking
     * LIGHT.
     */
    public static DisplayOptions getColoredDisplayOptions(final Context context,
            final int mThemeId) {
        DisplayOptions displayOptions = getDefaultDisplayOptions(context, true);
        displayOptions.setExtraCache(true);
        if (ThemeUtil.isColored(mThemeId)) {
            CacheExtra themeExtraParam;
            ImageUtil.ColorType type;
            if (ThemeUtil.isBlackTheme(mThemeId)) {
                themeExtraParam = CacheExtra.THEME_DARK;
                type = ImageUtil.ColorType.DARK;
            } else {
                themeExtraParam = CacheExtra.THEME_LIGHT;
                type = ImageUtil.ColorType.LIGHT;
            }
            displayOptions.setCacheExtra(themeExtraParam);
            displayOptions.setExtraProcessor(new ColorAlbumProcessor(type));
        }
        return displayOptions;
    }

    /**
     * Returns null for themes that are not colored. Otherwise it looks up the color under the URI
     * combined with the theme's extra, first in the loader's memory cache and then in
     * ColorAlbumProcessor's cache.
     */
    public static Object getExtraByTheme(final Context context, String uri, final int mThemeId) {

        Integer extraDisplay = null;
        CacheExtra cacheExtra = getCacheExtraByTheme(mThemeId);
        if (cacheExtra != null) {
            uri = ImageLoader.getExtraUri(uri, cacheExtra);
            // The cached extra must be an Integer; any other stored type fails this cast.
            extraDisplay = (Integer) ImageLoader.getInstance().getExtraFromMemCache(uri);
            if (extraDisplay == null) {
                extraDisplay = ColorAlbumProcessor.getColorFromCache(context, uri);
            }
        }
        return extraDisplay;
    }

    /**
     * Uses the same theme-to-extra mapping as getColoredDisplayOptions, so lookups use the extra
     * that processing was configured with.
     */
    private static CacheExtra getCacheExtraByTheme(final int mThemeId) {
        CacheExtra themeExtraParam = null;
        if (ThemeUtil.isColored(mThemeId)) {
            if (ThemeUtil.isBlackTheme(mThemeId)) {
                themeExtraParam = CacheExtra.THEME_DARK;
            } else {
                themeExtraParam = CacheExtra.THEME_LIGHT;
            }
        }
        return themeExtraParam;
    }
}
