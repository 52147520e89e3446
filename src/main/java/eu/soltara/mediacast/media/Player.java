package eu.soltara.mediacast.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.TimedText;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.media.MediaRouter;
import android.view.SurfaceHolder;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.meta.Device;

public abstract class Player {
    /**
     * These values also index PlaylistItem.stateStr (1 to 4), so PlaylistItem.toString depends on
     * them staying in that range.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_PLAY_PENDING = 4;

    /**
     * Keys in the default shared preferences that getPreferencesItem reads back; nothing in this
     * class writes them.
     */
    private static final String STATE_PARAM = "eu.soltara.mediacast.media.PLAY_STATE";
    private static final String TITLE_PARAM = "eu.soltara.mediacast.media.PLAY_TITLE";
    private static final String SUBTITLE_PARAM = "eu.soltara.mediacast.media.PLAY_SUBTITLE";
    private static final String MIME_PARAM = "eu.soltara.mediacast.media.PLAY_MIME";
    private static final String IMAGE_PARAM = "eu.soltara.mediacast.media.PLAY_IMAGE";

    public static final int LOOP_NONE = 0;
    public static final int LOOP_CURRENT = 1;
    public static final int LOOP_ALL = 2;
    protected ControllerCallback mCallback;

    protected Context mContext;
    protected PlaylistItem item;
    /**
     * Stays null for service players, which turns startProgressUpdate and stopProgressUpdate into
     * no-ops.
     */
    Handler mHandler;
    private final int UPDATE_DELAY = 1000;
    /**
     * Reposts itself after each run, so once started it polls every UPDATE_DELAY ms until
     * removeCallbacks cancels it.
     */
    private final Runnable mUpdateSeekRunnable = new Runnable() {
        public void run() {
            //update player status every UPDATE_DELAY msec
            Player.this.getStatus(true);
            if (mHandler != null)
                mHandler.postDelayed(this, UPDATE_DELAY);
        }
    };

    public abstract void connect(MediaRouter.RouteInfo route);

    /* -- generic controlling methods -- */

    public abstract void seek(int pos);

    public abstract void getStatus(boolean immediately);

    /* -- player playback transport controlling methods -- */

    public abstract void pause();

    public abstract void resume();

    public abstract void stop();

    public abstract boolean isPaused();

    /* class abstract public methods for common playing status */

    public abstract int getDuration();

    public abstract int getCurrentPosition();

    public abstract boolean isPlaying();

    public abstract boolean isServicePlayback();

    public abstract boolean isRemotePlayback();

    public abstract void toggleSubtitles();

    public abstract boolean isSubtitlesEnabled();

    /* -- Releasing memory and resources methods --  */

    public void release() {
        // The display is detached first, then the callback is told and dropped so later events go
        // nowhere, and finally polling is cancelled.
        setDisplay(null);
        if (mCallback != null) {
            mCallback.onPlayerReleased();
            mCallback = null;
        }
        stopProgressUpdate();
    }

    /* -- playback controlling methods -- */
    public void toggleShuffle() {
    }

    public void toggleLoop() {

    }

    /**
     * Any state that is not playing, idle included, goes to play() rather than resume().
     */
    public void togglePlay() {
        if (isPlaying())
            pause();
        else
            play();
    }

    public abstract void play();

    /* -- getters and setters for class members -- */

    public PlaylistItem getItem() {
        return item;
    }

    public void setItem(PlaylistItem item) {
        this.item = item;
    }

    public void setCallback(ControllerCallback callback) {
        this.mCallback = callback;
    }

    public ControllerCallback getCallback() {
        return mCallback;
    }

    /* -- factory pattern for player creation */

    public static Player create(Context context) {
        // A null route with useService true always yields a ServicePlayer.
        return create(context, null, true);
    }

    public static Player create(Context context, MediaRouter.RouteInfo route, boolean useService) {
        Player player = null;

        // For example, a Cast route with REMOTE_PLAYBACK gives CastPlayer, a null route with
        // useService false gives LocalPlayer, and any other case gives ServicePlayer.
        if (route != null && route.supportsControlCategory("android.media.intent.category.REMOTE_PLAYBACK")) {
            player = new CastPlayer(context);
        } else if (!useService) {
            player = new LocalPlayer(context);
        } else {
            player = new ServicePlayer(context);
        }
        // registerProgressHandler asks isServicePlayback, so it works before connect; preferences
        // are cleared before the route is attached.
        player.registerProgressHandler();
        player.clearPreferenceInfo();
        player.connect(route);
        return player;
    }

    /**
     * Set up in the same order as create, but connect gets null because the device and UPnP
     * service are passed to the constructor instead.
     */
    public static Player createDlnaPlayer(Context context, Device device, AndroidUpnpService upnpServiceArg) {
        Player player = null;
        player = new DlnaPlayer(context, device, upnpServiceArg);
        player.registerProgressHandler();
        player.clearPreferenceInfo();
        player.connect(null);
        return player;
    }

    /* -- event handlers -- */

    public void onSubtitlesStatusChanged(boolean enabled) {
        if (mCallback != null)
            mCallback.onSubtitlesStatusChanged(enabled);
    }

    public void onSubtitlesPrepared(boolean enabled) {
        if (mCallback != null)
            mCallback.onSubtitlesPrepared(enabled);
    }

    /**
     * Only remote players have stored preference info to clear.
     */
    public void reset() {
        if (isRemotePlayback())
            clearPreferenceInfo();
    }

    /**
     * Stops polling but reports no status change, so the callback sees only the error code.
     */
    public void onError(int error) {
        if (mCallback != null) {
            mCallback.onError(error);
        }
        stopProgressUpdate();
    }

    /**
     * Clears the item's position and marks it idle, then OnStatusChanged(STATE_IDLE) stops polling
     * and, for remote players, writes the idle state a second time.
     */
    public void onCompletion() {
        if (mCallback != null)
            mCallback.onCompletion();
        if (isRemotePlayback()) {
            updatePreferenceStateInfo(Player.STATE_IDLE);
        }
        if (item != null) {
            item.setCurrentDuration(0);
            item.setState(STATE_IDLE);
        }
        OnStatusChanged(Player.STATE_IDLE);
    }

    public void onSeekComplete() {
        if (mCallback != null)
            mCallback.onSeekComplete();
    }

    /**
     * Reporting STATE_PLAYING here is what starts the progress poll after preparation.
     */
    public void onPrepared() {
        if (mCallback != null)
            mCallback.onPrepared();
        OnStatusChanged(Player.STATE_PLAYING);
    }

    public void OnBufferingUpdate(int progress) {
        if (mCallback != null)
            mCallback.OnBufferingUpdate(progress);
    }

    public void OnProgressChanged(int progress, int duration) {
        if (mCallback != null)
            mCallback.OnProgressChanged(progress, duration);
    }

    /**
     * Every status except STATE_PLAYING, including PAUSED and PLAY_PENDING, cancels polling.
     */
    public void OnStatusChanged(int status) {
        if (mCallback != null)
            mCallback.OnStatusChanged(status);
        if (status == STATE_PLAYING)
            startProgressUpdate();
        else
            stopProgressUpdate();
        if (isRemotePlayback())
            updatePreferenceStateInfo(status);
    }

    public void onUpdateStatus(int status) {
        if (mCallback != null)
            mCallback.onUpdateStatus(status);
    }

    public void onUpdateStatus(int status, boolean shuffle, int repeatType) {
        if (mCallback != null)
            mCallback.onUpdateStatus(status, shuffle, repeatType);
    }

    /* -- other utility methods -- */

    public void updatePreferenceStateInfo(int state) {

    }

    public void clearPreferenceInfo() {
    }

    /**
     * Returns null unless a title was stored. The rebuilt item has a null URI and null
     * PendingIntent, so localUri stays unset. Missing strings become "", and a missing state
     * becomes 0.
     */
    public static PlaylistItem getPreferencesItem(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        PlaylistItem item = null;
        if (!pref.contains(TITLE_PARAM))
            return null;
        String title = pref.getString(TITLE_PARAM, "");
        String mime = pref.getString(MIME_PARAM, "");

        item = new PlaylistItem(null, mime, title, null);
        item.setAlbum(pref.getString(SUBTITLE_PARAM, ""));
        item.setArt(pref.getString(IMAGE_PARAM, ""));
        item.setState(pref.getInt(STATE_PARAM, 0));
        return item;
    }

    public void setDisplay(SurfaceHolder holder) {

    }

    /**
     * Requires an item with a non-null URI, because getUri().toString() is called on it.
     */
    public Bundle getBundleItem(PlaylistItem item) {
        Bundle b = new Bundle();
        b.putInt(PlaylistItem.QUERY_POSITION_EXTRA, item.getQueryPosition());
        b.putInt(PlaylistItem.QUERY_TYPE_EXTRA, item.getQueryType());
        b.putString(PlaylistItem.TITLE_EXTRA, item.getTitle());
        b.putString(PlaylistItem.ALBUM_EXTRA, item.getAlbum());
        b.putString(PlaylistItem.ARTURI_EXTRA, item.getArt());
        b.putString(PlaylistItem.EXTRA_MIME, item.getMime());
        b.putString(PlaylistItem.EXTRA_MEDIAURI, item.getUri().toString());
        b.putString(PlaylistItem.LOCAL_ARTURI_EXTRA, item.getLocalArtUri());
        return b;
    }

    /**
     * No-op here; ServicePlayer overrides it to overwrite its tracked state.
     */
    public void setState(Integer state) {
    }

    public void onPreventiveStop() {
        if (mCallback != null)
            mCallback.onPreventiveStop();
    }

    /* -- progress handling methods -- */

    public void registerProgressHandler() {
        //service playback needs no progress handler
        if (isServicePlayback())
            return;
        // Created only once. Handler() binds to the calling thread's Looper, so this must run on a
        // thread that has one.
        if (mHandler == null)
            this.mHandler = new Handler();
    }

    public void stopProgressUpdate() {
        if (this.mHandler != null)
            mHandler.removeCallbacks(this.mUpdateSeekRunnable);
    }

    /**
     * Removing before posting keeps repeated calls from stacking parallel poll chains; the first
     * tick comes UPDATE_DELAY ms later.
     */
    public void startProgressUpdate() {
        if (this.mHandler != null) {
            mHandler.removeCallbacks(mUpdateSeekRunnable);
            mHandler.postDelayed(mUpdateSeekRunnable, UPDATE_DELAY);
        }
    }

    /* controller callback interface for player callbacks */
    public interface ControllerCallback {
        /* general actions */

        public void onPlayerReleased();

        public void onError(int error);

        public void onPreventiveStop();

        /* async mediaplayer event listeners */

        public void onPrepared();

        public void onCompletion();

        public void onSeekComplete();

        public void onTimedText(TimedText text);

        public void OnBufferingUpdate(int progress);

        public void setMediaPlayer(Player mpc);


        public void onItemChanged(Bundle previousItem);


        /* player controller ui actions */

        public void onSubtitlesPrepared(boolean enabled);

        public void onSubtitlesStatusChanged(boolean enabled);

        public void OnProgressChanged(int progress, int duration);

        public void OnStatusChanged(int status);

        public void OnStatusChanged(int status, boolean shuffle, int repeatType);

        public void onUpdateStatus(int status);

        public void onUpdateStatus(int status, boolean shuffle, int repeatType);
    }
}
