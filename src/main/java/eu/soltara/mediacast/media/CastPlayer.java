/*
 * Plays a playlist item on a Cast receiver through Google Play services, as the remote
 * implementation of Player. connect() builds the API client and RemoteMediaPlayer; once the client
 * connects, ConnectionCallbacks launches the receiver app, prepare() registers the media channel
 * and requests status, and load() sends the item's MediaInfo with autoplay from its saved
 * position. Pause, stop, seek and play of a loaded item are sent only while the client is
 * connected, and their result callbacks update the shared PlaylistItem state and notify the
 * inherited Player hooks. The item state 4 marks a seek in flight, which status polling and
 * isPlaying skip. Builds that are not the full version poll the stream position and stop playback
 * past a fixed limit.
 */
package eu.soltara.mediacast.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.media.MediaRouter;
import android.util.Log;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.WebImage;

import eu.soltara.mediacast.app.MediaCastApp;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.services.MediaService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class CastPlayer extends Player {

    private static final String TAG = "RemotePlayer";
    private static final boolean DEBUG = false;

    /**
     * Receiver application IDs; onConnected picks APP_ID when the package name equals the package
     * string checked there, otherwise APP_ID_FREE.
     */
    final String APP_ID = "YOUR_CAST_APP_ID";
    final String APP_ID_FREE = "YOUR_CAST_APP_ID_FREE";
    CastDevice mSelectedDevice;
    GoogleApiClient mApiClient;
    /**
     * Set when the Google API connection is suspended, so the next onConnected resumes the session
     * instead of launching the receiver app again.
     */
    boolean mWaitingForReconnect;
    /**
     * True after launchApplication succeeds; teardown uses it to decide whether to stop the
     * receiver app.
     */
    boolean mApplicationStarted;

    RemoteMediaPlayer mRemoteMediaPlayer;
    /**
     * Track ID given to the English subtitle track in getMediaInfo and passed again to
     * setActiveMediaTracks to select that track.
     */
    private static final long PRIMARY_SUBTITLE_ID = 1L;

    /**
     * Only stores the context; the API client and remote player are created later by connect().
     */
    public CastPlayer(Context context) {
        mContext = context;
    }

    @Override
    public boolean isRemotePlayback() {
        return true;
    }

    /**
     * Reads the Cast device from the selected route's extras and builds a fresh client and remote
     * player, replacing the fields from any earlier call; setup continues asynchronously in
     * ConnectionCallbacks.onConnected once the connection is made.
     */
    @Override
    public void connect(MediaRouter.RouteInfo route) {

        mSelectedDevice = CastDevice.getFromBundle(route.getExtras());
        Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions
                .builder(mSelectedDevice, mCastClientListener);
        mApiClient = new GoogleApiClient.Builder(this.mContext)
                .addApi(Cast.API, apiOptionsBuilder.build())
                .addConnectionCallbacks(new ConnectionCallbacks())
                .addOnConnectionFailedListener(new ConnectionFailedListener())
                .build();

        // A new RemoteMediaPlayer per connection; its listeners below turn receiver status into
        // item state and Player hooks.
        mRemoteMediaPlayer = new RemoteMediaPlayer();
        mRemoteMediaPlayer
                .setOnStatusUpdatedListener(new RemoteMediaPlayer.OnStatusUpdatedListener() {

                    @Override
                    public void onStatusUpdated() {
                        MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
                        MediaInfo mediaInfo = mRemoteMediaPlayer.getMediaInfo();
                        if (mediaStatus != null) {
                            // Idle with reason FINISHED means the media played to its end, so it
                            // is reported as completion; any other state, including idle for other
                            // reasons, is copied onto the item and reported as a status update. A
                            // null status is ignored.
                            if (mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE
                                    && mediaStatus.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED) {
                                onCompletion();
                            } else {
                                if (item != null)
                                    item.setState(mediaStatus.getPlayerState());
                                onUpdateStatus(mediaStatus.getPlayerState());
                            }
                        }
                    }
                });
        mRemoteMediaPlayer
                .setOnMetadataUpdatedListener(new RemoteMediaPlayer.OnMetadataUpdatedListener() {

                    @Override
                    public void onMetadataUpdated() {
                        MediaInfo mediaInfo = mRemoteMediaPlayer.getMediaInfo();
                        if (mediaInfo != null) {
                            MediaMetadata metadata = mediaInfo.getMetadata();
                        }
                    }
                });
        // Connecting is asynchronous; the result arrives in ConnectionCallbacks or
        // ConnectionFailedListener.
        mApiClient.connect();
    }

    /**
     * A field initializer, so the listener exists before connect() passes it to the Cast options
     * builder. Receiver app status changes trigger a status request, and a disconnect of the
     * receiver app tears the session down.
     */
    Cast.Listener mCastClientListener = new Cast.Listener() {

        @Override
        public void onApplicationStatusChanged() {
            if (mApiClient != null) {
                try {
                    // Any exception from the status request is swallowed so this listener callback
                    // never throws.
                    Cast.CastApi.requestStatus(mApiClient);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onVolumeChanged() {
            if (mApiClient != null) {
            }
        }

        @Override
        public void onApplicationDisconnected(int errorCode) {
            teardown();
        }
    };

    /**
     * Attaches to a receiver app that is already running instead of launching it: registers the
     * media channel first so status messages reach mRemoteMediaPlayer, then loads the item once
     * joining succeeds.
     */
    private void join() {
        try {
            Cast.CastApi.setMessageReceivedCallbacks(mApiClient,
                    mRemoteMediaPlayer.getNamespace(),
                    mRemoteMediaPlayer);
            Cast.CastApi.joinApplication(mApiClient)
                    .setResultCallback(
                            new ResultCallback<Cast.ApplicationConnectionResult>() {
                                @Override
                                public void onResult(Cast.ApplicationConnectionResult result) {
                                    Status status = result.getStatus();
                                    if (status.isSuccess()) {
                                        load();
                                    }
                                }
                            });
        } catch (Exception e) {
        }
    }

	/**
	 * Builds the MediaInfo sent by load() from the current item: title and album metadata,
	 * optional cover image, content type, buffered stream type and, when the item has a subtitle
	 * URL, a single text track.
	 */
	private MediaInfo getMediaInfo() {

        MediaMetadata mediaMetadata = new MediaMetadata(getMediaTypeByItem());
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, item.getTitle());
        mediaMetadata.putString(MediaMetadata.KEY_ARTIST, item.getAlbum());
		
		// Cover art is attached only when it is non-null and does not begin with the prefix read
		// from the musicmind.artServices system property or its default; art under that prefix is
		// left out.
		if (item.getArt() != null && !item.getArt().startsWith(System.getProperty("musicmind.artServices", "https://203.0.113.19:8447"))){
	        WebImage image = new WebImage(Uri.parse(item.getArt()));
	        mediaMetadata.addImage(image);
		}
		
        String url = item.getUri().toString();
        MediaInfo.Builder builder = new MediaInfo.Builder(url)
                .setContentType(item.getMime())
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(mediaMetadata);

        // Subtitles are reset to disabled on every build; they are switched on only after
        // setActiveMediaTracks succeeds in onSubtitlePrepared or toggleSubtitles.
        item.setSubsEnabled(false);
        if (item.getSubtitle() != null) {
            // The track ID has to equal PRIMARY_SUBTITLE_ID because that is the ID later activated
            // on the receiver.
            MediaTrack subtitleEN = new MediaTrack.Builder(
                    PRIMARY_SUBTITLE_ID,
                    MediaTrack.TYPE_TEXT)
                    .setName("Subtitle EN")
                    .setContentId(item.getSubtitle())
                    .setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
                    .setLanguage("en-US")
                    .build();
            List<MediaTrack> tracks = new ArrayList<MediaTrack>();
            tracks.add(subtitleEN);
            builder.setMediaTracks(tracks);
        }
        MediaInfo mediaInfo = builder.build();
        return mediaInfo;
    }

    /**
     * Video MIME types are checked first and map to MOVIE, then image types map to PHOTO; a type
     * that is neither is sent as a music track.
     */
    private int getMediaTypeByItem() {
        return MediaUtils.isVideo(item.getMime()) ? MediaMetadata.MEDIA_TYPE_MOVIE
                : MediaUtils.isImage(item.getMime()) ? MediaMetadata.MEDIA_TYPE_PHOTO : MediaMetadata.MEDIA_TYPE_MUSIC_TRACK;
    }

    /**
     * After the first call the client is null, so repeat calls only clear the device and reconnect
     * flag. The receiver app is stopped only if the app was started and the client is still
     * connected; the client is always disconnected.
     */
    private void teardown() {
        if (mApiClient != null) {
            if (mApplicationStarted) {
                if (mApiClient.isConnected()) {
                    Cast.CastApi.stopApplication(mApiClient);
                }
                mApplicationStarted = false;
            }
            mApiClient.disconnect();
            mApiClient = null;
        }
        mSelectedDevice = null;
        mWaitingForReconnect = false;
    }

    @Override
    public void release() {
        // The base-class release runs first; teardown errors are logged so they cannot escape
        // release().
        super.release();
        try {
            teardown();
        } catch (Exception e) {
            Log.e(TAG, "release", e);
        }
    }

    /**
     * Runs after the receiver app launches: registers the media channel, asks the receiver for
     * status and loads the item only if that request succeeds. An IOException from registering the
     * channel is logged; other exceptions are dropped.
     */
    public void prepare() {
        try {
            Cast.CastApi.setMessageReceivedCallbacks(mApiClient,
                    mRemoteMediaPlayer.getNamespace(),
                    mRemoteMediaPlayer);
            mRemoteMediaPlayer.requestStatus(mApiClient)
                    .setResultCallback(
                            new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                                @Override
                                public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                                    if (!result.getStatus()
                                            .isSuccess()) {
                                        Log.e(TAG, "Failed to request status.");
                                    } else {
                                        load();
                                    }
                                }
                            });
        } catch (IOException e) {
            Log.e(TAG, "Exception while creating media channel", e);
        } catch (Exception e) {
        }
    }

    /**
     * Runs after load or play succeeds for an item with a subtitle. If the loaded media carries
     * tracks it reports subtitles as available, applies the text style and activates
     * PRIMARY_SUBTITLE_ID, marking the item enabled only when activation succeeds; with no media
     * info or no tracks it reports them as unavailable.
     */
    public void onSubtitlePrepared() {
        if (mRemoteMediaPlayer != null && mRemoteMediaPlayer.getMediaInfo() != null) {
            List<MediaTrack> mediaTracks = mRemoteMediaPlayer.getMediaInfo().getMediaTracks();
            if (mediaTracks != null && mediaTracks.size() > 0) {
                getCallback().onSubtitlesPrepared(true);

                TextTrackStyle trackStyle = new TextTrackStyle();
                // ARGB colour with alpha 0x01, giving an almost fully transparent black background
                // behind the subtitle text.
                trackStyle.setBackgroundColor(Color.parseColor("#01000000"));
                mRemoteMediaPlayer.setTextTrackStyle(mApiClient, trackStyle);

                mRemoteMediaPlayer
                        .setActiveMediaTracks(mApiClient, new long[] {
                                PRIMARY_SUBTITLE_ID
                        }).setResultCallback(
                        new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                            @Override
                            public void onResult(
                                    RemoteMediaPlayer.MediaChannelResult mediaChannelResult) {
                                if (!mediaChannelResult.getStatus().isSuccess()) {
                                    Log.e(TAG, "Failed with status code:"
                                            + mediaChannelResult.getStatus()
                                                    .getStatusCode());
                                } else {
                                    item.setSubsEnabled(true);
                                    getCallback().onSubtitlesStatusChanged(true);
                                }
                            }
                        });
            } else {
                getCallback().onSubtitlesPrepared(false);
            }
        } else {
            getCallback().onSubtitlesPrepared(false);
        }
    }

    /**
     * Sends the current item with autoplay on, starting at item.getCurrentDuration() milliseconds,
     * so a reload resumes where the item was left. Returns without effect when there is no item,
     * remote player or client. The item-changed callback fires before the request; success marks
     * the item playing, starts the free-version check and sets up subtitles, while failure passes
     * the status code to onError.
     */
    private void load() {
        try {
            final PlaylistItem item = getItem();
            if (item == null || mRemoteMediaPlayer == null || mApiClient == null)
                return;
            if (mCallback != null)
                mCallback.onItemChanged(getBundleItem(item));
            MediaInfo info = getMediaInfo();
            mRemoteMediaPlayer.load(mApiClient, info, true, item.getCurrentDuration())
                    .setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {

                        @Override
                        public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                            if (result.getStatus().isSuccess()) {
                                item.setState(MediaStatus.PLAYER_STATE_PLAYING);
                                onPrepared();
                                freeDurationCheck(MediaStatus.PLAYER_STATE_PLAYING);
                                if (item.getSubtitle() != null) {
                                    onSubtitlePrepared();
                                }
                            } else {
                                Log.w(TAG, "Error loading item: "
                                        + result.getStatus().getStatusCode());
                                onError(result.getStatus().getStatusCode());
                            }
                        }
                    });
        } catch (IllegalStateException e) {
            Log.e(TAG, "Problem occurred with media during loading", e);
        } catch (Exception e) {
            Log.e(TAG, "Problem opening media during loading", e);
        }
    }

    @Override
    public void seek(int position) {
        seekInternal(position);
    }

    /**
     * Polls the receiver for position and duration and pushes them to OnProgressChanged. It is
     * skipped during a seek or for an idle item, so a pending seek target is not overwritten.
     * requestStatus is asynchronous, so the values read right after it are the remote player's
     * last known ones; the local flag has no effect.
     */
    @Override
    public void getStatus(boolean local) {
        PlaylistItem item = getItem();
        // state 4: seeking in progress
        if (mApiClient != null && mApiClient.isConnected() && item != null && mRemoteMediaPlayer != null
                && item.getState() != 4
                && item.getState() != MediaStatus.PLAYER_STATE_IDLE) {
            mRemoteMediaPlayer.requestStatus(mApiClient);
            item.setCurrentDuration(new Long(mRemoteMediaPlayer
                    .getApproximateStreamPosition()).intValue());
            item.setTotalDuration(new Long(mRemoteMediaPlayer.getStreamDuration())
                    .intValue());
            OnProgressChanged(item.getCurrentDuration(), item.getTotalDuration());
        }
    }

    /**
     * On success marks the item paused, reports the new state and, since the state is no longer
     * PLAYING, cancels the free-version position check.
     */
    @Override
    public void pause() {
        try {
            final PlaylistItem item = getItem();
            if (mRemoteMediaPlayer != null && mApiClient != null && mApiClient.isConnected()) {
                mRemoteMediaPlayer.pause(mApiClient)
                        .setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {

                            @Override
                            public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                                Status status = result.getStatus();
                                if (status.isSuccess()) {
                                    item.setState(MediaStatus.PLAYER_STATE_PAUSED);
                                    OnStatusChanged(item.getState());
                                    freeDurationCheck(item.getState());
                                }
                            }
                        });
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void resume() {
        play();
    }

    /**
     * An idle item has to be loaded again: a disconnected client is reconnected, which, unless a
     * suspension is pending, relaunches the receiver app and reaches load() through prepare();
     * otherwise load() is called directly and returns early without a client. A loaded item only
     * gets a play command, and on success its state, the free-version check and subtitles are
     * refreshed.
     */
    @Override
    public void play() {
        try {
            final PlaylistItem item = getItem();
            if (item.getState() == MediaStatus.PLAYER_STATE_IDLE) {
                if (mApiClient != null && !mApiClient.isConnected()) {
                    mApiClient.connect();
                } else {
                    load();
                }
            } else {
                if (mRemoteMediaPlayer != null && mApiClient != null && mApiClient.isConnected()) {
                    mRemoteMediaPlayer.play(mApiClient)
                            .setResultCallback(
                                    new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {

                                        @Override
                                        public void onResult(
                                                RemoteMediaPlayer.MediaChannelResult result) {
                                            Status status = result.getStatus();
                                            if (status.isSuccess()) {
                                                item.setState(MediaStatus.PLAYER_STATE_PLAYING);
                                                OnStatusChanged(item.getState());
                                                freeDurationCheck(item.getState());
                                                if (item.getSubtitle() != null) {
                                                    onSubtitlePrepared();
                                                }
                                            }
                                        }
                                    });
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Bound to the looper of the thread that constructs the player; it runs freeDurationRunnable.
     */
    private Handler freeCheckHandler = new Handler();
    /**
     * Stream position limit in milliseconds for the free version; 60000 ms is one minute.
     */
    private final int MAX_CAST_DURATION = 60000;
    /**
     * Delay in milliseconds before the position is checked again while playing.
     */
    private final int UPDATE_DELAY = 2;
    // Free version: stops playback once the stream passes MAX_CAST_DURATION ms
    private Runnable freeDurationRunnable = new Runnable() {

        @Override
        public void run() {
            // Example: at position 61000 ms the limit is passed, so idle is reported and
            // onPreventiveStop is called without re-posting, which ends the polling; at 60000 ms
            // or below the runnable re-posts itself.
            if (mRemoteMediaPlayer.getApproximateStreamPosition() > MAX_CAST_DURATION) {
                OnStatusChanged(MediaStatus.PLAYER_STATE_IDLE);
                onPreventiveStop();
            } else {
                freeCheckHandler.postDelayed(this, UPDATE_DELAY);
            }
        }
    };

    /**
     * Acts only when MediaCastApp reports no full version. Entering PLAYING removes any pending
     * run before posting a new one, so repeated play results never start two polling loops; every
     * other state cancels polling.
     */
    private void freeDurationCheck(int state) {
        boolean isFullVersion = MediaCastApp.isFullVersion(mContext);
        if (!isFullVersion) {
            if (state == MediaStatus.PLAYER_STATE_PLAYING) {
                freeCheckHandler.removeCallbacks(freeDurationRunnable);
                freeCheckHandler.post(freeDurationRunnable);
            } else {
                freeCheckHandler.removeCallbacks(freeDurationRunnable);
            }
        }
    }

    /**
     * Sent only for a non-idle item on a connected client. On success the item becomes idle with
     * its position reset to 0, progress is reported as 0 of getDuration() and the free-version
     * check is cancelled; a failed stop only logs its status code. A later play() then takes the
     * reload path.
     */
    @Override
    public void stop() {
        try {
            final PlaylistItem item = getItem();
            if (mRemoteMediaPlayer != null && mApiClient != null && mApiClient.isConnected() && item != null && item.getState() != MediaStatus.PLAYER_STATE_IDLE) {
                mRemoteMediaPlayer.stop(mApiClient)
                        .setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                            @Override
                            public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                                Status status = result.getStatus();
                                if (!status.isSuccess()) {
                                    Log.w(TAG, "Unable to stop: " + status.getStatusCode());
                                } else {
                                    item.setState(MediaStatus.PLAYER_STATE_IDLE);
                                    item.setCurrentDuration(0);
                                    OnStatusChanged(item.getState());
                                    OnProgressChanged(0, getDuration());
                                    freeDurationCheck(item.getState());
                                }
                            }
                        });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores the seek marker state and the target position before the request, so getStatus leaves
     * the item alone and isPlaying reports false until the result arrives. Idle items cannot seek.
     * Failure restores the state held before the seek; success sets PLAYING whatever it was, so a
     * seek started while PAUSED ends as PLAYING on the item.
     */
    private void seekInternal(final int position) {
        try {
            final PlaylistItem item = getItem();
            if (mRemoteMediaPlayer != null && mApiClient != null && mApiClient.isConnected()) {
                if (item == null || item.getState() == MediaStatus.PLAYER_STATE_IDLE)
                    return;
                final int prevState = item.getState();
                // state 4: seeking in progress
                item.setState(4);
                item.setCurrentDuration(position);

                mRemoteMediaPlayer.seek(mApiClient, position)
                        .setResultCallback(
                                new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                                    @Override
                                    public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                                        Status status = result.getStatus();
                                        if (!status.isSuccess()) {
                                            Log.w(TAG, "Unable to seek: " + status.getStatusCode());
                                            item.setState(prevState);
                                        } else {
                                            item.setState(MediaStatus.PLAYER_STATE_PLAYING);
                                            onSeekComplete();
                                        }
                                    }
                                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the field item directly instead of getItem(), and answers from the locally tracked
     * state without asking the receiver.
     */
    @Override
    public boolean isPaused() {
        return item.getState() == MediaStatus.PLAYER_STATE_PAUSED;
    }

    /**
     * Both this and getCurrentPosition return values last stored on the item, in milliseconds, for
     * example by getStatus, seekInternal or stop.
     */
    @Override
    public int getDuration() {
        return item.getTotalDuration();
    }

    @Override
    public int getCurrentPosition() {
        return item.getCurrentDuration();
    }

    /**
     * False when there is no item, remote player or connected client, and during a seek. Otherwise
     * the receiver's cached MediaStatus decides, with the item's own state as fallback while no
     * status has arrived; the requestStatus call only refreshes that cache later.
     */
    @Override
    public boolean isPlaying() {
        boolean isPlaying = false;
        PlaylistItem item = getItem();
        if (item != null && mRemoteMediaPlayer != null && item.getState() != 4 && mApiClient != null
            && mApiClient.isConnected()) {
            mRemoteMediaPlayer.requestStatus(mApiClient);
            MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
            if (mediaStatus != null) {
                if (mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING)
                    isPlaying = true;
            } else {
                if (item.getState() == MediaStatus.PLAYER_STATE_PLAYING) {
                    isPlaying = true;
                } else {
                    isPlaying = false;
                }
            }
        }
        return isPlaying;

    }

    @Override
    public void reset() {
        super.reset();
    }

    /**
     * Both overloads end in getStatus, whose result does not depend on the flag.
     */
    public void updateStatus(boolean isRemote) {
        getStatus(isRemote);
    }

    public void updateStatus() {
        updateStatus(true);
    }

    @Override
    public boolean isServicePlayback() {
        return false;
    }

    /**
     * Shuffle and loop are handled by MediaService; the player only starts the service with the
     * matching action string.
     */
    @Override
    public void toggleShuffle() {
        Intent intent = new Intent(mContext, MediaService.class);
        intent.setAction("eu.soltara.mediacast.action.TOGGLE_SHUFFLE");
        mContext.startService(intent);
    }

    @Override
    public void toggleLoop() {
        Intent intent = new Intent(mContext, MediaService.class);
        intent.setAction("eu.soltara.mediacast.action.TOGGLE_LOOP");
        mContext.startService(intent);
    }

    @Override
    public void setItem(PlaylistItem item) {
        super.setItem(item);
    }

    /**
     * After a successful disable, prevDisabled makes the next toggle reload the media with load(),
     * which resumes from the stored position and re-activates the subtitle track through
     * onSubtitlePrepared. Otherwise enabled subtitles are turned off by activating an empty track
     * list and disabled ones are turned on by activating PRIMARY_SUBTITLE_ID; the item flag
     * changes only when the receiver confirms.
     */
    @Override
    public void toggleSubtitles() {
        if (item != null) {
            final boolean isEnabled = isSubtitlesEnabled();
            if (prevDisabled) {
                prevDisabled = false;
                load();
            } else {
                if (!isEnabled) {
                    mRemoteMediaPlayer.setActiveMediaTracks(mApiClient, new long[] {
                            PRIMARY_SUBTITLE_ID
                    }).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                        @Override
                        public void onResult(
                                RemoteMediaPlayer.MediaChannelResult mediaChannelResult) {
                            if (!mediaChannelResult.getStatus().isSuccess()) {
                                Log.e(TAG, "Failed with status code:"
                                        + mediaChannelResult.getStatus()
                                                .getStatusCode());
                            } else {
                                item.setSubsEnabled(true);
                                getCallback().onSubtitlesStatusChanged(item.isSubsEnabled());
                            }
                        }
                    });
                } else {
                    // An empty ID array deactivates every track, which hides the subtitles.
                    mRemoteMediaPlayer.setActiveMediaTracks(mApiClient, new long[] {

                    }).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                        @Override
                        public void onResult(
                                RemoteMediaPlayer.MediaChannelResult mediaChannelResult) {
                            if (!mediaChannelResult.getStatus().isSuccess()) {
                                Log.e(TAG, "Failed with status code:"
                                        + mediaChannelResult.getStatus()
                                                .getStatusCode());
                            } else {
                                prevDisabled = true;
                                item.setSubsEnabled(false);
                                getCallback().onSubtitlesStatusChanged(item.isSubsEnabled());
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Set only by a successful disable in toggleSubtitles and cleared by the next toggle, which
     * then reloads instead of re-activating the track.
     */
    private boolean prevDisabled = false;

    @Override
    public boolean isSubtitlesEnabled() {
        return item != null ? item.isSubsEnabled() : false;
    }

    /**
     * A fresh connection launches the receiver app, choosing the app ID by package name, and
     * continues with prepare() on success or teardown() on failure. A connection that follows a
     * suspension only clears the reconnect flag, keeping the running session.
     */
    private class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
        @Override
        public void onConnected(Bundle connectionHint) {
            if (mWaitingForReconnect) {
                mWaitingForReconnect = false;
            } else {
                try {
                	String app;
                    // Launch the media player app for playback
            		if ("com.musicmind.paid".equals(mContext.getPackageName())){
            			app = APP_ID;
            		}else{
            			app = APP_ID_FREE;
            		}
                    // The false argument asks the receiver not to relaunch the app if it is
                    // already running.
                    Cast.CastApi.launchApplication(mApiClient, app, false)
                            .setResultCallback(
                                    new ResultCallback<Cast.ApplicationConnectionResult>() {
                                        @Override
                                        public void onResult(Cast.ApplicationConnectionResult result) {
                                            Status status = result.getStatus();
                                            if (status.isSuccess()) {
                                                mApplicationStarted = true;
                                                prepare();
                                            } else {
                                                teardown();
                                            }
                                        }
                                    });
                } catch (Exception e) {
                    Log.e(TAG, "Failed to launch application", e);
                }
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            // Marks the next onConnected as a reconnect so the receiver app is not launched again.
            mWaitingForReconnect = true;
        }
    }

    /**
     * Any connection failure clears the session through teardown(), leaving the client null until
     * connect() builds a new one.
     */
    private class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            teardown();
        }
    }
}
