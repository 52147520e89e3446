/*
 * Runs the image loader under Robolectric against a local HTTP server and a file in the cache dir,
 * with a 256×256 red PNG as the only image. Each test builds a loader and shows a URI in a fresh
 * ImageView through show(). show() polls the listener and idles the main looper until a result or
 * a hide arrives. The test then checks the bitmap size and the server's request count.
 */
package eu.soltara.loader.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import eu.soltara.loader.core.assist.ImageSize;
import eu.soltara.loader.core.download.BaseImageDownloader;
import eu.soltara.loader.core.listener.SimpleImageLoadingListener;
import eu.soltara.loader.decode.DecodeStreamProcessor;
import eu.soltara.loader.display.DisplayOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Images shown from file:// and http:// sources through the memory and disk caches. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    /**
     * The decode target. The 256 px source must come back at exactly 64 px (256 / 64 = 4), which
     * shows that decoding used the view size.
     */
    private static final int VIEW_SIZE = 64;

    private Context context;
    private HttpServer server;
    /**
     * Incremented on the server's handler thread and read on the test thread, hence atomic.
     */
    private final AtomicInteger downloads = new AtomicInteger();
    private byte[] png;
    private DisplayOptions display;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Bitmap source = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
        // Port 0 lets the system pick a free port, and httpUrl reads back the one chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" matches every path, so any URL on this server returns the same PNG.
        server.createContext("/", exchange -> {
            downloads.incrementAndGet();
            // The declared length is the PNG's size, so the client reads the whole body from one
            // write.
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png);
            }
        });
        server.start();
        // The view is VIEW_SIZE square and images are decoded for it, as LoaderUtil does for the grid.
        display = new DisplayOptions();
        display.setDecodeProcessor(new DecodeStreamProcessor(new ImageSize(VIEW_SIZE, VIEW_SIZE)));
    }

    @After
    public void tearDown() {
        // stop(0) closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * download sets whether the loader may fetch over the network. Each call builds a new loader
     * over the app's disk cache dir.
     */
    private ImageLoader loader(boolean download) {
        ImageLoader loader = ImageLoader.newInstance(context);
        ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(ImageCache.getDiskCacheDir(context));
        loader.new Builder().imageCache(params).enabledDownload(download)
                .downloader(new BaseImageDownloader(context)).build();
        return loader;
    }

    private String httpUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/art.png";
    }

    /** Shows uri in a new view and waits for the listener. */
    private Listener show(ImageLoader loader, String uri) throws Exception {
        Listener listener = new Listener();
        ImageView view = new ImageView(context);
        loader.displayImage(uri, view, display, listener);
        // A ten-second limit, so a load that never reports fails with its URI instead of hanging
        // the run.
        long end = System.currentTimeMillis() + 10000;
        while (!listener.done) {
            assertTrue("no result for " + uri, System.currentTimeMillis() < end);
            Thread.sleep(5);
            // Runs what was posted to the main looper, where the listener's callbacks are
            // delivered. Without it, done would not become true.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return listener;
    }

    @Test
    public void fileImageIsDecodedToTheViewSize() throws Exception {
        File file = new File(context.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png);
        }
        Bitmap shown = show(loader(true), "file://" + file.getPath()).loaded;
        assertNotNull(shown);
        assertEquals(VIEW_SIZE, shown.getWidth());
        assertEquals(VIEW_SIZE, shown.getHeight());
    }

    @Test
    public void httpImageIsDownloadedOnceThenComesFromMemoryThenFromDisk() throws Exception {
        ImageLoader loader = loader(true);
        // The first show misses both caches, so exactly one request reaches the server.
        Bitmap first = show(loader, httpUrl()).loaded;
        assertEquals(VIEW_SIZE, first.getWidth());
        assertEquals(1, downloads.get());

        // assertSame shows that the second show got the very bitmap held in the memory cache, not
        // a new decode.
        assertSame(first, show(loader, httpUrl()).loaded);

        // With only the memory cache emptied, the third show must come from the disk cache. The
        // count staying at 1 proves that no new download ran.
        loader.getOptions().getImageCache().clearCacheMem();
        Bitmap fromDisk = show(loader, httpUrl()).loaded;
        assertEquals(VIEW_SIZE, fromDisk.getWidth());
        assertEquals(1, downloads.get());
    }

    @Test
    public void withDownloadsOffNothingIsFetched() throws Exception {
        // Makes a load that cannot fetch report through onHideOrError, which is what ends show()
        // in this test.
        display.setHideOnErrorOrEmpty(true);
        assertTrue(show(loader(false), httpUrl()).hidden);
        assertEquals(0, downloads.get());
    }

    private static class Listener extends SimpleImageLoadingListener {
        /**
         * Volatile so the polling loop in show() sees the write. loaded and hidden are set before
         * done, so once done reads true their values are visible as well.
         */
        volatile boolean done;
        Bitmap loaded;
        boolean hidden;

        @Override
        public void onLoadingComplete(String uri, View view, Bitmap loadedImage, Object extraResult) {
            loaded = loadedImage;
            done = true;
        }

        @Override
        public void onHideOrError(String uri, View view) {
            hidden = true;
            done = true;
        }
    }
}
