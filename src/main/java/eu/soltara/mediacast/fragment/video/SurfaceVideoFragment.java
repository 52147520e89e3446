/*
 * Plays video from a bound MediaService onto a SurfaceView, sizes that surface to the video's
 * aspect ratio, draws timed subtitles, and hides the system bars and the activity's player and
 * toolbar after a delay. onViewCreated wires the gesture detector, the surface callbacks and the
 * local broadcast receiver, then binds the service. Once the service connects, the fragment
 * resizes the surface, hands it over, reads the subtitle state, rebuilds the menu and schedules
 * hiding unless playback is remote. Broadcasts then drive resizing on prepare, subtitle text and
 * menu state, and restoring the controls on completion. Hiding goes through handler message 0, so
 * a new request replaces the pending one.
 */
package eu.soltara.mediacast.fragment.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import bs.core.handler.v4.FragmentHandler;

import eu.soltara.mediacast.VideoActivity;
import eu.soltara.mediacast.broadcasts.PlayerBroadCastReceiver;
import eu.soltara.mediacast.fragment.StyledFragment;
import eu.soltara.mediacast.services.MediaService;
import eu.soltara.musicmind.R;

public class SurfaceVideoFragment extends StyledFragment implements SurfaceHolder.Callback {
    public static final String TAG = "SurfaceVideoFragment";
    /**
     * Delays in milliseconds before hiding: the first is scheduled after the service connects, the
     * second after a double tap.
     */
    private int INITIAL_HIDE_DELAY = 2000;
    private int VIEW_TAPPED_HIDE_DELAY = 500;

    /**
     * Set in onAttach by a cast, so attaching to any activity other than VideoActivity throws
     * ClassCastException.
     */
    private VideoActivity myActivity;
    /**
     * Flips on every double tap, so only odd-numbered double taps schedule a hide; the even ones
     * do nothing.
     */
    boolean tapped;
    MediaService mService;
    TextView subtitlesView;
    boolean subtitlesEnabled;
    GestureDetector gestureDetector;
    /**
     * Together with mService, decides whether the subtitles menu item is shown at all.
     */
    boolean hasSubtitle = false;

    protected final IntentFilter onKeyEventFilter = new IntentFilter(
            "eu.soltara.mediacast.KEY_EVENT_MESSAGE");


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so the immersive-mode methods can reach the window and the player and toolbar
        // controls.
        myActivity = (VideoActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    public static SurfaceVideoFragment getInstance() {
        return new SurfaceVideoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the fragment manager attaches the returned view itself.
        return inflater.inflate(
                R.layout.video_fragment,
                null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the subtitles and fullscreen items
        // never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.video_menu, menu);
        // This runs again on every supportInvalidateOptionsMenu call, which is how changes to
        // subtitle state reach the icon and visibility of this item.
        MenuItem menuItem = menu.findItem(R.id.action_subs);
        if(menuItem != null) {
            if(hasSubtitle && mService != null) {
                if (subtitlesEnabled) {
                    menuItem.setIcon(R.drawable.ic_action_subs);
                } else {
                    menuItem.setIcon(R.drawable.ic_action_subs_disabled);
                }
                menuItem.setVisible(true);
            } else {
                menuItem.setVisible(false);
            }
        }



    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if(item.getItemId() == R.id.action_fullscreen) {
            // A delay of 0 still goes through the hide handler, so the bars hide on the next
            // message loop pass.
            restoreImmersiveMode(0);
        } else if(item.getItemId() == R.id.action_subs) {
            toggleSubs();
        }

        // Both handled actions still fall through to super, so the selection is not reported as
        // consumed here.
        return super.onOptionsItemSelected(item);
    }

    private void toggleSubs() {
        // The icon is not changed here; it follows subtitlesEnabled, which onSubtitleStatusChanged
        // updates.
        mService.toggleSubtitles();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        try {

            gestureDetector = new GestureDetector(view.getContext(), new GestureListener());

            subtitlesView = (TextView) view.findViewById(R.id.subtitles);

            SurfaceView mSurfaceView = (SurfaceView) view.findViewById(R.id.videoView);

            mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Double taps are detected only because GestureListener.onDown returns true,
                    // which keeps the whole touch sequence flowing to the detector.
                    return  gestureDetector.onTouchEvent(event);
                }
            });
            SurfaceHolder holder = mSurfaceView.getHolder();

            // The surface may be created before or after the service binds, so surfaceCreated and
            // onServiceConnected both hand the holder to the service.
            holder.addCallback(this);

            initUIBroadcasts(view.getContext());

            // BIND_AUTO_CREATE starts the service if it is not running; the binding is released in
            // onDestroy.
            getActivity().bindService(new Intent(getActivity(), MediaService.class), mServiceConnection,
                    Context.BIND_AUTO_CREATE);

        } catch (Exception e) {
            Log.d(TAG, "onCreate", e);
        }
    }

    /**
     * Returns null when the view or surface view is unavailable, because the exception is
     * swallowed.
     */
    private SurfaceHolder getSurfaceHolder() {
        SurfaceHolder holder = null;
        try {
            SurfaceView mSurfaceView = (SurfaceView) getView().findViewById(R.id.videoView);
            holder= mSurfaceView.getHolder();
        } catch (Exception e) {

        }
        return holder;
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            tapped = !tapped;
            if (tapped) {
                restoreImmersiveMode(VIEW_TAPPED_HIDE_DELAY);
            }
            return true;
        }

    }

    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing this makes the surface callbacks and onPause skip the service, and it hides
            // the subtitles item the next time the menu is rebuilt.
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MediaService.LocalBinder mBinder = (MediaService.LocalBinder) service;
            mService = mBinder.getService();
            // Resize first, so the surface has its final layout before the service starts drawing
            // to it; the menu is rebuilt only after subtitlesEnabled has been read.
            setVideoSize();
            SurfaceHolder holder = getSurfaceHolder();
            mService.setSurface(holder);
            subtitlesEnabled = mService.isSubtitlesEnabled();
            getActivity().supportInvalidateOptionsMenu();
            // While playback is remote, the controls stay visible instead of being scheduled to
            // hide.
            if(!mService.isRemotePlayback()) {
                restoreImmersiveMode(INITIAL_HIDE_DELAY);
            }
        }
    };

    /**
     * Returns ORIENTATION_PORTRAIT only when both sizes are known (not -1) and the video is no
     * wider than tall, e.g. 720x1280, and ORIENTATION_UNDEFINED otherwise, e.g. 1920x1080.
     */
    private int getVideoOrientation(){
        int width = mService.getVideoWidth();
        int height = mService.getVideoHeight();
        if(width!=-1 && height!=-1 && width <= height){
            return Configuration.ORIENTATION_PORTRAIT;
        }else{
            return Configuration.ORIENTATION_UNDEFINED;
        }
    }

    private boolean isRightOrientation(int orientation){
        if(getResources().getConfiguration().orientation == orientation){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Fits the surface to the screen while keeping the video's aspect ratio; a size of -1 means
     * the video dimensions are not known yet, and nothing changes.
     */
    private void setVideoSize() {

        try {
            SurfaceView mSurfaceView = (SurfaceView) getView().findViewById(R.id.videoView);
            int videoWidth = mService.getVideoWidth();
            int videoHeight = mService.getVideoHeight();

            if (videoWidth != -1 && videoHeight != -1) {

                Display display = (this.getActivity().getWindowManager()).getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int screenWidth = size.x;
                int screenHeight = size.y;


                ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();


                // Cast before dividing so the ratio is not truncated; for a 1920x1080 screen it is
                // about 1.78.
                float surfaceDisplayProp = (float)screenWidth/screenHeight;
                if (videoWidth > videoHeight) {
                    float videoProp = (float)videoWidth/videoHeight;

                    // Video wider than the screen, e.g. 1920x800 (ratio 2.4) on 1920x1080: the
                    // width fills the screen and the height becomes 1920/2.4 = 800, giving
                    // letterbox bars.
                    if (videoProp > surfaceDisplayProp) {
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        lp.height = (int) (screenWidth / videoProp);
                    } else {
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        lp.height = screenHeight;
                    }
                } else {
                    // For portrait or square video the ratio is inverted (height/width), so it is
                    // compared against the screen's height/width ratio.
                    float videoProp = (float)videoHeight/videoWidth;

                    // E.g. on a 1080x1920 screen (inverse ratio about 1.78), a 720x1440 video
                    // (ratio 2.0) becomes 1920/2 = 960 wide at full height, while a 1080x1080
                    // video takes the else branch and becomes 1080x1080.
                    if (videoProp > 1 / surfaceDisplayProp ) {
                        lp.width = (int)(screenHeight /videoProp);
                        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    } else {
                        lp.width = screenWidth;
                        lp.height = (int) (screenWidth * videoProp);
                    }
                }
                // Any exception, for instance when there is no view yet, is swallowed and leaves
                // the previous layout in place.
                mSurfaceView.setLayoutParams(lp);
            }
        } catch (Exception e) {
        }

    }

    private PlayerBroadCastReceiver mUIUpdateReceiver = new PlayerBroadCastReceiver() {

        @Override
        public void onPrepared() {
            try {
                // Clears any cue left over from earlier playback before the new media starts.
                subtitlesView.setText("");
                if (mService != null) {
                    setVideoSize();
                    getActivity().supportInvalidateOptionsMenu();
                }
            } catch (Exception e) {
                Log.e(TAG, "onPrepared", e);
            }
        }

        @Override
        public void onCompletion() {
            stopImmersiveMode();
        }

        @Override
        public void onTimedText(String text) {
            try {
                // The first cue proves that subtitles exist, so the menu is rebuilt once to show
                // the item.
                if(!hasSubtitle) {
                    hasSubtitle = true;
                    getActivity().supportInvalidateOptionsMenu();
                }
                // Null or empty text keeps the current line on screen, but the clear timer below
                // is still restarted.
                if (text != null && !text.isEmpty()) {
                    subtitlesView.setText(Html.fromHtml(text));
                }
                // Restarting the timer clears the line UPDATE_DELAY ms after the most recent cue
                // rather than the first.
                mTextHandler.removeCallbacks(mRemoveTextRunnable);
                mTextHandler.postDelayed(mRemoveTextRunnable, UPDATE_DELAY);//5 sec
            } catch (Exception e) {
                Log.e(TAG, "onTimedText", e);
            }
        }

        @Override
        public void onSubtitleStatusChanged(boolean enabled) {
            try {
                subtitlesEnabled = enabled;
                // A status change implies that subtitles exist, so the menu item becomes visible
                // even if no cue has arrived yet.
                hasSubtitle = true;
                if(!enabled) {
                    subtitlesView.setText("");
                    Toast.makeText(getActivity(), R.string.subtitlesDisabled, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), R.string.subtitlesEnabled, Toast.LENGTH_SHORT).show();
                }
                getActivity().supportInvalidateOptionsMenu();
            } catch (Exception e) {
            }
        }

        @Override
        public void onSubtitlePrepared(boolean hasSubtitles) {
            try {
                hasSubtitle = hasSubtitles;
                getActivity().supportInvalidateOptionsMenu();
            } catch (Exception e) {
            }
        }

    };

    /**
     * All five player actions go to a single receiver through LocalBroadcastManager, so only
     * broadcasts sent inside the app arrive; it is unregistered in onDestroy.
     */
    private void initUIBroadcasts(Context context) {

        IntentFilter intentFilter = new IntentFilter(
                "eu.soltara.mediacast.broadcast.ACTION_ON_TIMED_TEXT");
        intentFilter.addAction("eu.soltara.mediacast.broadcast.ACTION_PREPARED");
        intentFilter.addAction("eu.soltara.mediacast.broadcast.ACTION_COMPLETION");
        intentFilter.addAction("eu.soltara.mediacast.broadcast.ACTION_SUBTITLES_STATUS_CHANGED");
        intentFilter.addAction("eu.soltara.mediacast.broadcast.ACTION_SUBTITLES_PREPARED");

        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
        bm.registerReceiver(mUIUpdateReceiver, intentFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            LocalBroadcastManager bm = LocalBroadcastManager
                    .getInstance(getActivity());
            bm.unregisterReceiver(mUIUpdateReceiver);
            // Releases the binding made in onViewCreated; pending subtitle clears are dropped
            // next.
            getActivity().unbindService(mServiceConnection);
            mTextHandler.removeCallbacks(mRemoveTextRunnable);
            mTextHandler = null;
        } catch (Exception e) {
            Log.e(TAG, "onDestroy", e);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Local playback pauses with the fragment, while remote playback keeps running.
        if(mService != null && !mService.isRemotePlayback()) {
            mService.pause();
        }
    }

    /**
     * Uses the looper of the thread that constructs the fragment, and posts mRemoveTextRunnable to
     * clear subtitles.
     */
    Handler mTextHandler = new Handler();
    private final int UPDATE_DELAY = 5000;
    private final Runnable mRemoveTextRunnable = new Runnable() {
        @Override
        public void run() {
            if (subtitlesView != null) {
                subtitlesView.setText("");
            }
        }
    };

    private void restoreImmersiveMode(int delay) {
        delayedHide(delay);
    }

    /**
     * Cancels any pending hide and detaches the visibility listener so later system UI changes
     * stop toggling the controls, then shows the bars, player and toolbar.
     */
    private void stopImmersiveMode() {
        mHideHandler.removeMessages(0);
        myActivity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        resetSystemUI();
        myActivity.showPlayer();
        myActivity.showToolBar();
        hideSubtitleView();
    }

    private void hideSubtitleView() {
        if (subtitlesView != null) {
            subtitlesView.setVisibility(View.GONE);
        }
    }

    private void showSubtitleView() {
        if (subtitlesView != null) {
            subtitlesView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs from the hide handler. Because the flags have no immersive flag, the next user touch
     * clears HIDE_NAVIGATION and FULLSCREEN, and the listener installed below brings the controls
     * back.
     */
    @TargetApi(19)
    public void hideSystemUI() {
        myActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
        myActivity.hidePlayer();
        myActivity.hideToolBar();
        showSubtitleView();
        initFocusListener();
    }

    private void initFocusListener() {
        View decorView = myActivity.getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // A cleared FULLSCREEN bit means the bars are showing again, so the
                        // controls come back and the subtitles are hidden; otherwise the reverse
                        // happens.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            myActivity.showPlayer();
                            myActivity.showToolBar();
                            hideSubtitleView();
                        } else {
                            myActivity.hidePlayer();
                            myActivity.hideToolBar();
                            showSubtitleView();
                        }
                    }
                });
    }

    @TargetApi(19)
    private void resetSystemUI() {
        // Keeps only LAYOUT_STABLE, which shows both bars without resizing the content layout.
        myActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    @TargetApi(19)
    private void showSystemUI() {
        myActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Removing message 0 before sending keeps at most one pending hide, so a later request
     * replaces an earlier delay.
     */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeMessages(0);
        mHideHandler.sendEmptyMessageDelayed(0, delayMillis);
    }

    private final HideSystemHandler mHideHandler = new HideSystemHandler(this);

    /**
     * Static so the handler holds no implicit reference to the fragment; it reaches the fragment
     * through FragmentHandler.
     */
    private static class HideSystemHandler extends FragmentHandler<SurfaceVideoFragment> {


        public HideSystemHandler(SurfaceVideoFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleOnFragmentActiveMessage(Message msg, SurfaceVideoFragment fragment) {
            fragment.hideSystemUI();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A new surface size or format can change the fitted layout, so the surface is resized and
        // handed to the service again.
        if (mService != null) {
            setVideoSize();
            mService.setSurface(holder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mService != null) {
            mService.setSurface(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mService != null) {
            // Once the surface is gone, the service must stop drawing to it; a new one comes
            // through surfaceCreated.
            mService.destroyDisplay();
        }
    }
}
