/*
 * Player that sends each transport command as an Intent to MediaService through startService, with
 * one action string per command. It keeps its own mState, set as soon as a command is sent rather
 * than from any reply from the service. isServicePlayback returns true, so the base class never
 * creates a progress Handler and no polling happens. setCallback is ignored, so the base event
 * methods always find no callback. Duration and position are reported as 0.
 */
package eu.soltara.mediacast.media;

import android.content.Context;
import android.content.Intent;
import android.support.v7.media.MediaRouter;
import android.view.SurfaceHolder;

import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.model.PlayerQueryItem;
import eu.soltara.mediacast.services.MediaService;

public class ServicePlayer extends Player {

    /**
     * A local record of what was last requested, changed only by play, pause, resume, stop and
     * setState.
     */
    private int mState = STATE_IDLE;

    public ServicePlayer(Context context) {
        this.mContext = context;
    }

    /**
     * setDisplay is the base no-op, so the surface holder has no effect here.
     */
    public ServicePlayer(Context context, SurfaceHolder surfaceHolder) {
        this(context);
        setDisplay(surfaceHolder);
    }

    @Override
    public boolean isRemotePlayback() {
        return false;
    }

    /**
     * The route is ignored; every command goes to MediaService instead.
     */
    @Override
    public void connect(MediaRouter.RouteInfo route) {

    }

    /**
     * With no item set, nothing is sent and mState is unchanged. Otherwise the item is converted
     * with MediaUtils.getItemQuery and sent with the play action.
     */
    @Override
    public void play() {
        Intent i = new Intent(mContext, MediaService.class);
        PlaylistItem pi = this.getItem();
        if (pi != null) {
            PlayerQueryItem qi = MediaUtils.getItemQuery(pi);
            i.setAction("eu.soltara.mediacast.action.ACTION_PLAY");
            i.putExtra("eu.soltara.mediacast.action.extra.EXTRA_PLAYER_QUERY_ITEM", qi);
            mContext.startService(i);
            mState = STATE_PLAYING;
        }
    }

    @Override
    public void seek(int pos) {
        Intent i = new Intent(mContext, MediaService.class);
        i.setAction("eu.soltara.mediacast.action.SEEK_TO");
        i.putExtra("eu.soltara.mediacast.action.extra.EXTRA_SEEK_TO_POSITION", pos);
        mContext.startService(i);
    }

    @Override
    public void getStatus(boolean immediately) {
        Intent i = new Intent(mContext, MediaService.class);
        i.setAction("eu.soltara.mediacast.action.GETSTATUS");
        mContext.startService(i);
    }

    /**
     * pause and resume send the same TOGGLEPLAY action and differ only in the mState they record,
     * so they behave correctly only while mState matches the service.
     */
    @Override
    public void pause() {
        Intent i = new Intent(mContext, MediaService.class);
        i.setAction("eu.soltara.mediacast.action.TOGGLEPLAY");
        mContext.startService(i);
        mState = STATE_PAUSED;

    }

    @Override
    public void resume() {
        Intent i = new Intent(mContext, MediaService.class);
        i.setAction("eu.soltara.mediacast.action.TOGGLEPLAY");
        mContext.startService(i);
        mState = STATE_PLAYING;

    }

    @Override
    public void stop() {
        Intent i = new Intent(mContext, MediaService.class);
        i.setAction("eu.soltara.mediacast.action.STOP");
        mContext.startService(i);
        mState = STATE_IDLE;

    }

    @Override
    public boolean isPaused() {
        return mState == STATE_PAUSED;
    }

    /**
     * The service player has no duration or position to report, so both return 0.
     */
    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return mState == STATE_PLAYING;
    }

    @Override
    public boolean isServicePlayback() {
        return true;
    }


    /**
     * Overridden to do nothing, so mCallback stays null and release, onError and the other
     * forwarders notify no one.
     */
    @Override
    public void setCallback(ControllerCallback cb) {
    }

    @Override
    public void toggleSubtitles() {

    }

    @Override
    public boolean isSubtitlesEnabled() {
        return false;
    }

    @Override
    public void setState(Integer state) {
        mState = state;
    }

    @Override
    public void toggleShuffle() {
        Intent i = new Intent(mContext, MediaService.class);
        i.setAction("eu.soltara.mediacast.action.TOGGLE_SHUFFLE");
        mContext.startService(i);
    }

    @Override
    public void toggleLoop() {
        Intent i = new Intent(mContext, MediaService.class);
        i.setAction("eu.soltara.mediacast.action.TOGGLE_LOOP");
        mContext.startService(i);
    }

    /**
     * Unlike pause and resume, this leaves mState alone, so isPlaying and isPaused can drift from
     * the service until setState is called.
     */
    @Override
    public void togglePlay() {
        Intent i = new Intent(mContext, MediaService.class);
        i.setAction("eu.soltara.mediacast.action.TOGGLEPLAY");
        mContext.startService(i);
    }
}
