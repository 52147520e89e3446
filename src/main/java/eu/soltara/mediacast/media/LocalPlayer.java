/*
 * Plays a playlist item on the device through an Android MediaPlayer and forwards player events to
 * the Player base class and its callback. play() creates or resets the MediaPlayer, sets the data
 * source with optional headers and a SubRip subtitle source, then prepares it asynchronously.
 * onPrepared then applies any pending seek, selects the subtitle track and starts playback. The
 * integer mState is shared by the control methods: it becomes 2 when the player is prepared or
 * resumed, 3 on pause, and 1 on stop or reset. When the app is not the full version, a handler
 * polls the position during playback and stops it once the position passes a limit.
 */
package eu.soltara.mediacast.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.SurfaceHolder;

import eu.soltara.mediacast.app.MediaCastApp;

import java.util.HashMap;
import java.util.Map;

public class LocalPlayer extends Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

    private final static String TAG = "LocalPlayer";
    private final static boolean DEBUG = false;

    private MediaPlayer mMediaPlayer;
    /**
     * Starts at 1, the same value that stop and reset restore; in this state seek only stores the
     * position and getStatus reports 0.
     */
    private int mState = 1;

    private boolean subtitlesEnabled = false;
    private SurfaceHolder mDisplay;
    /**
     * Position in ms to seek to once the player can seek; it is nonzero while a seek is pending
     * and is cleared in onPrepared, onSeekComplete and reset.
     */
    private int mSeekToPos;

    public LocalPlayer(Context context) {
        mContext = context;
        initMediaPlayer();
    }

    public LocalPlayer(Context context, SurfaceHolder display) {
        this(context);
        setDisplay(display);
    }

    @Override
    public boolean isRemotePlayback() {
        return false;
    }

    @Override
    public void connect(MediaRouter.RouteInfo route) {
    }

    @Override
    public void release() {
        super.release();

        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void play() {
        PlaylistItem item = getItem();
        if (item != null) {
            try {
                MediaPlayer mp;
                // On Lollipop and later a new MediaPlayer replaces the old one (initMediaPlayer
                // releases it through reset), so the saved display must be attached again; older
                // versions reuse the same player after reset().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    initMediaPlayer();
                    setDisplay(mDisplay);
                    mp = getMediaPlayer();
                } else {
                    mp = getMediaPlayer();
                    mp.reset();
                }
                // Resumes from the item's saved position, which onPrepared seeks to; for example,
                // a saved 45000 starts playback at 45 s.
                mSeekToPos = item.getCurrentDuration();
                mState = 1;
                Map<String, String> header = getHeadersExtra(item);
                Uri uri = item.getPreferredUri(this);
                // A null map (when header parsing failed) or an empty map falls back to the data
                // source without headers.
                if (header != null && header.size() > 0) {
                    mp.setDataSource(mContext, uri, header);
                } else {
                    mp.setDataSource(mContext, uri);
                }
                // Timed-text sources exist from Jelly Bean on; setting subtitlesEnabled here
                // forwards cues until toggleSubtitles turns them off.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && item.getSubtitle() != null) {
                    Uri subtitlePath = Uri.parse(item.getSubtitle());
                    if (subtitlePath != null) {
                        subtitlesEnabled = true;
                        mp.addTimedTextSource(mContext, subtitlePath, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
                    }
                }
                if (mCallback != null) {
                    mCallback.onItemChanged(getBundleItem(item));
                }
                // Preparation finishes in onPrepared, or ends in onError if the player reports a
                // failure.
                mp.prepareAsync();
            } catch (Exception e) {
                Log.e(TAG, "play", e);
                // Any exception during setup is reported to listeners as MEDIA_ERROR_IO.
                onError(MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    private Handler freeCheckHandler = new Handler();
    /**
     * Position limit in ms; 120000 ms is two minutes.
     */
    private final int MAX_CAST_DURATION = 120000;
    /**
     * Delay in ms, so the runnable posts itself again every 2 ms while the position is under the
     * limit.
     */
    private final int UPDATE_DELAY = 2;
    // Stops playback in the free version once the position passes MAX_CAST_DURATION
    private Runnable freeDurationRunnable = new Runnable() {
        @Override
        public void run() {
            if (getCurrentPosition() > MAX_CAST_DURATION) {
                // Reports status 1 before asking the base class to stop.
                OnStatusChanged(1);
                onPreventiveStop();
            } else {
                freeCheckHandler.postDelayed(this, UPDATE_DELAY);
            }
        }
    };

    /**
     * Starts polling on status 2 and cancels it on any other status; full-version installs skip
     * both. Removing the callback before posting keeps at most one runnable queued, so repeated
     * resumes don't multiply the checks.
     */
    private void freeDurationCheck(int status) {
        boolean full = MediaCastApp.isFullVersion(mContext);
        if (!full) {
            if (status == 2) {
                freeCheckHandler.removeCallbacks(freeDurationRunnable);
                freeCheckHandler.post(freeDurationRunnable);
            } else {
                freeCheckHandler.removeCallbacks(freeDurationRunnable);
            }
        }
    }


    private Map<String, String> getHeadersExtra(PlaylistItem item) {
        Map<String, String> headers = new HashMap<>();
        try {
            String url = item.getHeadersExtra();
            if (url != null && !url.isEmpty()) {
                String[] headersArrays = url.split("\\|");
                for (int i = 0; i < headersArrays.length; i++) {
                    String header = headersArrays[i];
                    if (header.contains(":")) {
                        String[] headerParams = header.split("\\:", 2);
                        headers.put(headerParams[0], headerParams[1]);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getHeaderExtra", e);
            headers = null;
        }
        return headers;
    }

    @Override
    public void seek(int pos) {
        PlaylistItem item = getItem();
        if (item != null && mMediaPlayer != null) {
            item.setCurrentDuration(pos);
            // A player in state 2 or 3 seeks at once; in states 1 or 4 the position is only kept
            // for onPrepared to apply.
            if (mState == 2 || mState == 3) {
                mSeekToPos = pos;
                mMediaPlayer.seekTo(pos);
            } else if (mState == 1 || mState == 4) {
                mSeekToPos = pos;
            }
        }
    }

    @Override
    public void getStatus(boolean update) {
        PlaylistItem item = getItem();
        if (item != null && mMediaPlayer != null) {
            if (mState == 2 || mState == 3) {
                //update current playback position and duration
                item.setTotalDuration(mMediaPlayer.getDuration());
                // While a seek is pending, the target mSeekToPos is reported instead of the
                // player's position, so progress shows where playback is going.
                item.setCurrentDuration(mSeekToPos > 0 ? mSeekToPos : mMediaPlayer.getCurrentPosition());
                item.setTimestamp(SystemClock.elapsedRealtime());
            } else if (mState == 1) {
                item.setCurrentDuration(0);
                item.setTimestamp(SystemClock.elapsedRealtime());
            }
            OnProgressChanged(item.getCurrentDuration(), item.getTotalDuration());
        }
    }

    @Override
    public void pause() {
        // Only a player in state 2 can pause; calls in other states do nothing.
        if (mState == 2) {
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
            }
            mState = 3;
            if (item != null) {
                item.setState(mState);
            }
            OnStatusChanged(mState);
            freeDurationCheck(mState);
        }
    }

    @Override
    public void resume() {
        if (mMediaPlayer != null && mState == 3) {
            mState = 2;
            if (item != null) {
                item.setState(mState);
            }
            mMediaPlayer.start();
            OnStatusChanged(mState);
            freeDurationCheck(mState);
        }
    }

    @Override
    public void stop() {
        try {
            // Stays 0 unless the player was in state 2 or 3, where the duration is read before the
            // player is stopped.
            int durationTime = 0;
            if (mState == 2 || mState == 3) {
                if (mMediaPlayer != null) {
                    durationTime = mMediaPlayer.getDuration();
                    mMediaPlayer.stop();
                }
            }
            OnProgressChanged(0, durationTime);
            mState = 1;
            if (item != null) {
                item.setCurrentDuration(0);
                item.setState(mState);
            }
            OnStatusChanged(mState);
            freeDurationCheck(mState);
        } catch (Exception e) {
            Log.e(TAG, "stop", e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            mState = 2;
            item.setState(mState);
            // Applies the position saved by play() or seek() before starting, then clears it.
            if (mSeekToPos > 0 && mp != null) {
                mp.seekTo(mSeekToPos);
            }
            mSeekToPos = 0;
            if (mp != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && item.getSubtitle() != null) {
                    // Selects the first timed-text track, which play() added from the item's
                    // subtitle URI.
                    int index = findTrackIndexFor(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, mp.getTrackInfo());
                    if (index >= 0) {
                        mp.selectTrack(index);
                        onSubtitlesPrepared(isSubtitlesEnabled());
                    }
                }
                mp.start();
                // The position limit applies only to items that are not local files.
                if (!getItem().isLocalFile()) {
                    freeDurationCheck(2);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "onPrepared", ex);
        }
        // The base class is notified even if the setup above threw.
        onPrepared();
    }

    /**
     * Returns the index of the first track of the given type, or -1 when none matches.
     */
    private int findTrackIndexFor(int mediaTrackType, MediaPlayer.TrackInfo[] trackInfo) {
        int index = -1;
        for (int i = 0; i < trackInfo.length; i++) {
            if (trackInfo[i].getTrackType() == mediaTrackType) {
                return i;
            }
        }
        return index;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        onError(extra);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Ends the pending seek, so getStatus reports the player's own position again.
        mSeekToPos = 0;
        onSeekComplete();
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * Creates a player on demand after reset or release left the field null.
     */
    protected MediaPlayer getMediaPlayer() {
        if (mMediaPlayer == null) {
            initMediaPlayer();
        }
        return mMediaPlayer;
    }

    protected void initMediaPlayer() {
        // Releases any existing player first, so only one MediaPlayer is held at a time.
        reset();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnSeekCompleteListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                OnBufferingUpdate(percent);
            }
        });
        mMediaPlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedText(MediaPlayer mp, TimedText text) {
                // Cues keep arriving while subtitles are off; here they are dropped instead of
                // forwarded.
                if (subtitlesEnabled && mCallback != null) {
                    mCallback.onTimedText(text);
                }
            }
        });
    }

    @Override
    public void reset() {
        if (mMediaPlayer != null) {
            // A player is stopped before release only if it has left state 1.
            if (mState != 1) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mState = 1;
        mSeekToPos = 0;
    }

    @Override
    public boolean isPaused() {
        return mState == 3;
    }

    @Override
    public int getDuration() {
        return (mMediaPlayer != null) ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return (mMediaPlayer != null) ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public boolean isPlaying() {
        return (mMediaPlayer != null) ? mMediaPlayer.isPlaying() : false;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        // Kept even when there is no player, so play() can attach it to a newly created one.
        mDisplay = holder;
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(holder);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isServicePlayback() {
        return false;
    }

    public int getVideoWidth() {
        // Returns -1 when there is no player.
        return (mMediaPlayer != null) ? mMediaPlayer.getVideoWidth() : -1;
    }

    public int getVideoHeight() {
        return (mMediaPlayer != null) ? mMediaPlayer.getVideoHeight() : -1;
    }

    @Override
    public void toggleSubtitles() {
        // Only flips the flag that the timed-text listener checks; the selected track is left as
        // it is.
        subtitlesEnabled = !subtitlesEnabled;
        if (mCallback != null) {
            mCallback.onSubtitlesStatusChanged(subtitlesEnabled);
        }
    }

    @Override
    public boolean isSubtitlesEnabled() {
        return subtitlesEnabled;
    }
}
