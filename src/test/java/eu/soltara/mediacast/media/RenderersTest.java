/*
 * Tests how playback goes out to renderers and the web server they fetch from, under Robolectric.
 * start writes two tagged songs of a given length, registers a DLNA renderer named "Living room",
 * fakes the media store, services and Wi-Fi, launches MainActivity and waits until MediaService
 * knows one renderer. Renderers are picked and disconnected through the player fragment's cast
 * icon dialog. play advances simulated time a second at a time. The tests cover the server's URL
 * routes, a Cast route in the renderer list, DLNA transport control with the move to the next
 * song, and the free version's 120 s limit with its billing dialog. leave tears down whatever
 * start or a test set up.
 */
package eu.soltara.mediacast.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.media.MediaRouter;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.common.util.MimeType;

import eu.soltara.mediacast.AndroidHost;
import eu.soltara.mediacast.MainActivity;
import eu.soltara.mediacast.TaggedMp3;
import eu.soltara.mediacast.app.MediaCastApp;
import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.billing.util.IabHelper;
import eu.soltara.mediacast.billing.util.IabResult;
import eu.soltara.mediacast.billing.util.Purchase;
import eu.soltara.mediacast.fragment.network.DeviceDialog;
import eu.soltara.mediacast.fragment.player.ServicePlayerFragment;
import eu.soltara.mediacast.model.IPlayable;
import eu.soltara.mediacast.services.MediaService;
import eu.soltara.mediacast.services.UpnpConnectionService;
import eu.soltara.mediacast.util.QueueUtil;
import eu.soltara.musicmind.R;
import eu.soltara.stubs.upnp.StandInRenderer;

/**
 * Renderers from the app's start: the stand-in DLNA renderer, a Cast route, the
 * web server they fetch from and the free version's limit.
 */
@RunWith(RobolectricTestRunner.class)
public class RenderersTest {

    /**
     * The fields are set by start and the tests; leave checks each for null because a test can
     * fail before they are set.
     */
    private StandInRenderer renderer;
    private MediaRouter.RouteInfo route;
    private MainActivity activity;
    private MediaService service;

    /**
     * Both songs last the given number of seconds; the Alpha file is returned so tests can compare
     * served bytes with it.
     */
    private File start(int seconds) throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        File alpha = TaggedMp3.write(new File(music, "a.mp3"), "Alpha", "Ann", "First", 1, "Rock", seconds);
        TaggedMp3.write(new File(music, "b.mp3"), "Beta", "Bob", "Second", 1, "Jazz", seconds);
        renderer = StandInRenderer.register("Living room");
        AndroidHost.mediaStore(music.getParentFile());
        AndroidHost.services();
        AndroidHost.wifi("127.0.0.1");
        activity = (MainActivity) AndroidHost.launch().get();
        service = AndroidHost.service(MediaService.class);
        AndroidHost.until(new Callable<Boolean>() {
            public Boolean call() {
                // Exactly one renderer means the registered "Living room" one has been discovered.
                return service.getRendersMap().size() == 1;
            }
        });
        return alpha;
    }

    @After
    public void leave() {
        if (route != null) {
            // The route, then MediaService and the UPnP connection service, then the renderer are
            // released in that order.
            MediaRouter.removeRoute(route);
        }
        if (service != null) {
            service.onDestroy();
            AndroidHost.service(UpnpConnectionService.class).onDestroy();
        }
        if (renderer != null) {
            renderer.unregister();
        }
    }

    /** The cast icon opens the renderer list (or, with one selected, that renderer's dialog). */
    private AlertDialog castIcon() {
        shadowOf(activity).clickMenuItem(R.id.media_route_menu_item);
        // Runs the menu click so the DeviceDialog fragment is added under DEVICE_DIALOG_TAG in the
        // player's child manager.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) player().getChildFragmentManager()
                .findFragmentByTag("DEVICE_DIALOG_TAG")).getDialog();
    }

    private ServicePlayerFragment player() {
        return (ServicePlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.player);
    }

    private void pickRenderer(int row) throws Exception {
        // The row index also serves as the clicked item's id.
        castIcon().getListView().performItemClick(null, row, row);
        // The selection reaches MediaService as a started-service intent, so it is delivered and
        // the resulting work settled before the test looks at the renderer.
        AndroidHost.deliverStartedServices();
        AndroidHost.settle();
    }

    /** With a renderer selected, the cast icon shows it; its Disconnect button lets it go. */
    private String disconnect() throws Exception {
        AlertDialog selected = castIcon();
        String name = ((TextView) selected.findViewById(R.id.title)).getText().toString();
        // The neutral button is Disconnect.
        selected.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AndroidHost.deliverStartedServices();
        AndroidHost.settle();
        return name;
    }

    /**
     * Simulated seconds of play. DlnaPlayer spaces its renderer queries (5 s) by the wall clock,
     * new Date(), which Robolectric's clock leaves alone: its last query's stamp goes back instead.
     */
    private void play(int seconds) throws Exception {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ((DlnaPlayer) service.getMediaPlayer()).lastGetStatus -= 1000;
            AndroidHost.settle();
        }
    }

    private void tap(int id) throws Exception {
        player().getView().findViewById(id).performClick();
        AndroidHost.deliverStartedServices();
        AndroidHost.settle();
    }

    private AlertDialog trialDialog() {
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("eu.soltara.mediacast.DIALOG_TAG")).getDialog();
    }

    private String text(int id) {
        return ((TextView) player().getView().findViewById(id)).getText().toString();
    }

    /** The status and body of a GET, with a Range header if one is given. */
    private static String get(String url, String range) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        int code = connection.getResponseCode();
        // Codes of 400 and up are read from the error stream so 404 bodies come back as text
        // instead of an exception.
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            // ISO-8859-1 maps each byte to one char, so binary bodies compare exactly with strings
            // built the same way from the file's bytes.
            String body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            // A connection of its own each time: NanoHTTPD 2.1.1 keeps a kept-alive one's headers.
            connection.disconnect();
            return code + " " + body;
        }
    }

    @Test
    public void webServerAnswersItsUrlTable() throws Exception {
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        File clip = new File(movies, "clip.mp4");
        movies.mkdirs();
        Files.write(clip.toPath(), new byte[] {0, 0, 0, 8, 'f', 'r', 'e', 'e'});
        // a film of over 2 GB (sparse on disk)
        try (RandomAccessFile film = new RandomAccessFile(clip, "rw")) {
            // 3,000,000,000 bytes is past Integer.MAX_VALUE, so the Content-Range check below
            // covers offsets that need a long.
            film.setLength(3000000000L);
        }
        String srt = "1\n00:00:01,000 --> 00:00:02,000\nHello\n";
        Files.write(new File(movies, "clip.srt").toPath(), srt.getBytes());
        File pic = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "pic.png");
        pic.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", pic);
        // A second local HTTP server on a free port answers /song.mp3 with four bytes, giving the
        // proxy route a remote source to relay.
        HttpServer elsewhere = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        elsewhere.createContext("/song.mp3", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("ID3x".getBytes());
            exchange.close();
        });
        elsewhere.start();
        try {
            File alpha = start(5);
            pickRenderer(0);
            String media = renderer.getCurrentURI();
            String base = media.replaceFirst("/media/.*", "");
            byte[] song = Files.readAllBytes(alpha.toPath());
            assertEquals("200 " + new String(song, StandardCharsets.ISO_8859_1), get(media, null));
            // The media URL also answers with an .mp3 suffix, and "bytes=100-" returns 206 with
            // the body from byte 100.
            assertEquals("206 " + new String(song, 100, song.length - 100, StandardCharsets.ISO_8859_1),
                    get(media + ".mp3", "bytes=100-"));
            HttpURLConnection ranged = (HttpURLConnection) new URL(media).openConnection();
            // With the DLNA content-features header and a range, the reported length is the
            // remaining bytes, song.length - 100.
            ranged.setRequestProperty("getcontentfeatures.dlna.org", "1");
            ranged.setRequestProperty("Range", "bytes=100-");
            assertEquals(song.length - 100, ranged.getContentLengthLong());
            ranged.disconnect();
            // Looks up the video's media id by its path, used in the /media, /srt and /srtToVtt
            // routes.
            long video = MediaUtils.getSubtitleMediaId(activity, clip.getPath(), "mp4");
            HttpURLConnection far = (HttpURLConnection) new URL(base + "/media/" + video).openConnection();
            far.setRequestProperty("Range", "bytes=2500000000-");
            // The range runs to the last byte index, length - 1, over the full 3,000,000,000
            // length.
            assertEquals("bytes 2500000000-2999999999/3000000000", far.getHeaderField("Content-Range"));
            far.disconnect();
            assertEquals("200 " + srt, get(base + "/srt/" + video + ".srt", null));
            assertTrue(get(base + "/srtToVtt/" + video + ".vtt", null).startsWith("200 WEBVTT"));
            long image = MediaUtils.getSubtitleMediaId(activity, pic.getPath(), "png");
            // The /art route returns the PNG written above, starting with the PNG signature.
            assertTrue(get(base + "/art/" + image, null).startsWith("200 \u0089PNG"));

            MusicTrack track = new MusicTrack("remote-1", "0", "Far", null, null, (String) null,
                    new Res(new MimeType("audio", "mpeg"), 4L, "http://127.0.0.1:" + elsewhere.getAddress().getPort() + "/song.mp3"));
            // Queues a DIDL track whose resource is on the other server; it is then found in the
            // queue by that resource's URI.
            assertTrue(QueueUtil.addDidlToQueue(activity, track, null));
            IPlayable queued = MediaCastDao.getQueueMediaByUri(activity, track.getFirstResource().getValue());
            // /proxy/<queue id> relays the other server's body.
            assertEquals("200 ID3x", get(base + "/proxy/" + queued.getId(), null));

            String cached = MediaUtils.getSubtitleCachePath(activity, "Far", "srt");
            Files.write(new File(cached).toPath(), srt.getBytes());
            String name = new File(cached).getName().replace(".srt", ".vtt");
            // A cached .srt is served from /remote/ under the same name with .vtt, converted to
            // WebVTT.
            assertTrue(get(base + "/remote/" + name, null).startsWith("200 WEBVTT"));
            Files.write(new File(new File(cached).getParentFile().getParentFile(), "outside.vtt").toPath(), srt.getBytes());
            // outside.vtt sits one directory above the cache directory, and an encoded "../" name
            // reaching it is answered 404 even though the file exists.
            assertTrue(get(base + "/remote/..%2Foutside.vtt", null).startsWith("404"));
            assertEquals("404 Resource not found: /nothing", get(base + "/nothing", null));
        } finally {
            // Stopped in finally so its port is freed even when an assert fails.
            elsewhere.stop(0);
        }
    }

    @Test
    public void castIconListsCastAndDlnaRenderersAndTheSelectedOneDisconnects() throws Exception {
        start(5);
        route = MediaRouter.addCastRoute("cast-1", "Kitchen", "127.0.0.1", 8009);
        shadowOf(Looper.getMainLooper()).idle();
        // The cast menu item is visible once a route exists.
        assertTrue(activity.getToolBar().getMenu().findItem(R.id.media_route_menu_item).isVisible());
        ListAdapter rows = castIcon().getListView().getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            names.add(((DeviceDialog) rows.getItem(i)).description);
        }
        // Cast routes are described with a " (Chromecast)" suffix, DLNA renderers by their name
        // alone.
        assertTrue(names.toString(), names.contains("Kitchen (Chromecast)") && names.contains("Living room"));

        pickRenderer(names.indexOf("Living room"));
        assertEquals(StandInRenderer.PLAYING, renderer.getTransportState());
        assertEquals("Living room", disconnect());
        assertEquals(StandInRenderer.STOPPED, renderer.getTransportState());
        // After disconnecting, no renderer is selected and playback is back on the local player.
        assertEquals(null, service.getSelectedRenderer());
        assertTrue(service.getMediaPlayer() instanceof LocalPlayer);
    }

    @Test
    public void castRouteGetsTheSongOnTheWebServerAndDropsItsClientWithoutPlayServices() throws Exception {
        start(5);
        route = MediaRouter.addCastRoute("cast-1", "Kitchen", "127.0.0.1", 8009);
        shadowOf(Looper.getMainLooper()).idle();
        // The row is taken as the position of the route id "cast-1" among getRendersMap's keys.
        pickRenderer(new ArrayList<String>(service.getRendersMap().keySet()).indexOf("cast-1"));

        CastPlayer cast = (CastPlayer) service.getMediaPlayer();
        String uri = cast.getItem().getUri().toString();
        assertTrue(uri, uri.matches("http://127\\.0\\.0\\.1:\\d+/media/\\d+"));
        // The item's art URL mirrors its media URL with /art/ in place of /media/.
        assertEquals(uri.replace("/media/", "/art/"), cast.getItem().getArt());
        // Google Play services are not on this machine: the connection fails and the client goes.
        assertEquals(null, cast.mApiClient);
        assertEquals("Kitchen (Chromecast)", disconnect());
        assertTrue(service.getMediaPlayer() instanceof LocalPlayer);
    }

    @Test
    public void dlnaRendererPlaysPausesSeeksAndGoesOnAtCompletion() throws Exception {
        File alpha = start(5);
        pickRenderer(0);
        assertEquals(StandInRenderer.PLAYING, renderer.getTransportState());
        String uri = renderer.getCurrentURI();
        assertTrue(uri, uri.startsWith("http://127.0.0.1:"));
        try (InputStream in = new URL(uri).openStream()) {
            // The renderer's URI serves Alpha's exact bytes.
            assertArrayEquals(Files.readAllBytes(alpha.toPath()), in.readAllBytes());
        }
        // The renderer receives DIDL metadata carrying the song's title.
        assertTrue(renderer.getCurrentURIMetaData().contains("<dc:title>Alpha</dc:title>"));

        play(1);
        // One simulated second of play shows as 00:01 on the player.
        assertEquals("00:01", text(R.id.currentDuration));
        tap(R.id.toggle);
        assertEquals(StandInRenderer.PAUSED_PLAYBACK, renderer.getTransportState());
        SeekBar seek = (SeekBar) player().getView().findViewById(R.id.seek);
        seek.setProgress(60);
        // Calls the seek bar's listener directly; 60 on this 5-second song lands at 3000 ms, i.e.
        // 60 per cent of 5000 ms.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        AndroidHost.deliverStartedServices();
        AndroidHost.settle();
        assertEquals(3000, renderer.getPositionMillis());
        tap(R.id.toggle);
        assertEquals(StandInRenderer.PLAYING, renderer.getTransportState());

        // The renderer ends the song 2 s on; the player sees it at its next query, within 5 s.
        play(6);
        assertTrue(renderer.getCurrentURIMetaData().contains("<dc:title>Beta</dc:title>"));
        assertEquals(StandInRenderer.PLAYING, renderer.getTransportState());
        assertEquals("Beta", text(R.id.title));
    }

    @Test
    public void freeVersionStopsAt120sOnDlnaAndTheTrialDialogBuysThroughBilling() throws Exception {
        // Songs of 130 s let playback reach the 120 s limit within the first song.
        start(130);
        pickRenderer(0);
        play(119);
        assertEquals(StandInRenderer.PLAYING, renderer.getTransportState());
        // Two more seconds take playback to 121 s, past the limit, where the renderer is stopped
        // and the trial dialog shown.
        play(2);
        assertEquals(StandInRenderer.STOPPED, renderer.getTransportState());
        AlertDialog trial = trialDialog();
        assertEquals(activity.getString(R.string.expiredFreeNetwork),
                ((TextView) trial.findViewById(android.R.id.message)).getText().toString());
        // The positive button starts the purchase flow.
        trial.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The billing stand-in answers unpaid: the app stays free.
        assertEquals(false, MediaCastApp.isFullVersion(activity));
    }

    /** The billing stand-in made paid by the test: the purchase flow buys what it is asked for. */
    @Implements(IabHelper.class)
    public static class PaidBilling {
        /**
         * Runs in place of IabHelper's purchase flow and reports at once an OK result with a
         * purchase of the requested sku.
         */
        @Implementation
        protected void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                IabHelper.OnIabPurchaseFinishedListener listener, String extraData) {
            listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Bought"), new Purchase(sku));
        }
    }

    @Test
    @Config(shadows = PaidBilling.class, instrumentedPackages = "eu.soltara.mediacast.billing.util")
    public void boughtThroughTheTrialDialogTheRendererPlaysOnPast120s() throws Exception {
        start(130);
        pickRenderer(0);
        // 121 seconds takes playback past the limit, so the trial dialog is up.
        play(121);
        trialDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MediaCastApp.isFullVersion(activity));
        // Playback was stopped at the limit, so the toggle resumes it.
        tap(R.id.toggle);
        play(125);
        assertEquals(StandInRenderer.PLAYING, renderer.getTransportState());
        // The position is beyond 120000 ms, so playback went on past the free limit.
        assertTrue(renderer.getPositionMillis() > 120000);
    }
}
