/*
 * Runs the compact player bar, keeping its views, a local Player and a MediaController in step
 * with the bound MediaService and letting the user reach renderers. Button presses and media keys
 * become either service intents (next, previous, renderer selection) or direct calls on the local
 * Player (seek, play, pause). Playback and renderer events come back as local broadcasts and are
 * forwarded to the MediaController through controllerCallback, which also acts as the Player's
 * callback. The renderer count and connection flag shared by the service connection and renderer
 * receiver decide how the cast menu item looks. Setup happens in onViewCreated and onStart, and
 * teardown in onDestroy.
 */
package eu.soltara.mediacast.fragment.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import eu.soltara.loader.core.ImageLoader;
import eu.soltara.mediacast.FullPlayerActivity;
import eu.soltara.mediacast.GenericActivity;
import eu.soltara.mediacast.VideoActivity;
import eu.soltara.mediacast.broadcasts.PlayerBroadCastReceiver;
import eu.soltara.mediacast.broadcasts.RendererBroadCastReceiver;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.fragment.network.DeviceDialog;
import eu.soltara.mediacast.fragment.network.DeviceListDialogFragment;
import eu.soltara.mediacast.fragment.network.DeviceSelectedCallback;
import eu.soltara.mediacast.fragment.network.ScanFragment;
import eu.soltara.mediacast.media.MediaController;
import eu.soltara.mediacast.media.Player;
import eu.soltara.mediacast.media.PlaylistItem;
import eu.soltara.mediacast.model.PlayerQueryItem;
import eu.soltara.mediacast.services.MediaService;
import eu.soltara.musicmind.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Icon;

/**
 * This fragment controls MediaPlayer instance
 */
public class ServicePlayerFragment extends Fragment implements
        DeviceSelectedCallback, ScanFragment {

    private static final String TAG = "ServicePlayerFragment";
    public static final String MEDIAURI_EXTRA = "mediaUri";
    public static final String QUERY_POSITION_EXTRA = "position";
    public static final String QUERYTYPE_EXTRA = "queryType";
    public static final String DLNA_URL_EXTRA = "url";
    public static final String DLNA_MIME_EXTRA = "mimeType";
    public static final String DLNA_TITLE_EXTRA = "title";

    /**
     * The key receiver listens for this action on the LocalBroadcastManager; it is registered in
     * onStart, not with the UI receivers.
     */
    protected IntentFilter onKeyEventFilter = new IntentFilter("eu.soltara.mediacast.KEY_EVENT_MESSAGE");

    private Player mPlayer;

    String artAddress;
    ImageView artView;
    TextView titleView;
    TextView subTitleView;

    /**
     * Ten seconds, added to the service's current position on fast forward.
     */
    private final int FAST_FORWARD_MILLIS = 10 * 1000;

    private final int FAST_REWIND_MILLIS = 10 * 1000;

    /**
     * Set in onAttach, so the host must be a GenericActivity; it is used as the Context for
     * service intents, toasts and Player creation.
     */
    protected GenericActivity myActivity;

    ImageButton repeatView;
    ImageButton shuffleView;
    /**
     * The MediaController from the layout; it is null before onViewCreated and after onDestroy,
     * which is why every forwarder checks it.
     */
    Player.ControllerCallback controllerCallback;

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; seeking and the renderer
     * dialog return early while it is null.
     */
    MediaService mService;

    private static final String DEVICE_DIALOG_TAG = "DEVICE_DIALOG_TAG";
    /**
     * Number of known renderers; the cast menu item is shown only when it is above zero.
     */
    int mRenderers;
    /**
     * Whether a renderer is selected; chooses between the connected and plain cast icons.
     */
    boolean connected;

    ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // On binding, the controller is synced with the service's current song, and the
            // renderer count and connection flag are read from it. The menu is then rebuilt so the
            // cast item reflects them. Any exception here is ignored, including a null activity if
            // the fragment has already detached.
            try {
                MediaService.LocalBinder mBinder = (MediaService.LocalBinder) service;
                mService = mBinder.getService();
                if(controllerCallback != null){
                    Bundle bundle = mService.getCurrentSongBundle();
                    controllerCallback.onItemChanged(bundle);
                }
                connected = mService.getSelectedRenderer() != null;

                mRenderers = mService.getRendersMap().size();
                getActivity().supportInvalidateOptionsMenu();
            } catch (Exception e) {
            }
        }
    };

    /**
     * Each renderer event updates only the shared flag or count and then forces
     * onCreateOptionsMenu to run again; nothing else reads these values.
     */
    private BroadcastReceiver mRendererReceiver = new RendererBroadCastReceiver() {

        @Override
        public void onRenderersChanged(int renderersSize) {
            // Records the new count, e.g. 0 hides the cast item on the next menu rebuild and 2
            // shows it.
            mRenderers = renderersSize;
            try {
                getActivity().supportInvalidateOptionsMenu();
            } catch (Exception e) {
            }

        }

        @Override
        public void onRendererSelected(String UDN) {
            connected = true;
            try {
                getActivity().supportInvalidateOptionsMenu();
            } catch (Exception e) {
            }

        }

        @Override
        public void onRendererDisconnected() {
            connected = false;
            try {
                getActivity().supportInvalidateOptionsMenu();
            } catch (Exception e) {
            }
        }
    };

    /**
     * Relays playback broadcasts from the service to the MediaController; only the status events
     * also touch the local Player.
     */
    private PlayerBroadCastReceiver mUIUpdateReceiver = new PlayerBroadCastReceiver() {

        @Override
        public void onSeekComplete() {
            if (controllerCallback != null)
                controllerCallback.onSeekComplete();
        }

        @Override
        public void onPrepared() {
            if (controllerCallback != null)
                controllerCallback.onPrepared();

        }

        @Override
        public void onCompletion() {
            if (controllerCallback != null)
                controllerCallback.onCompletion();
        }

        @Override
        public void onBufferingUpdate(int percent) {
            if (controllerCallback != null)
                controllerCallback.OnBufferingUpdate(percent);
        }

        @Override
        public void onStatusChanged(int state, boolean shuffle,
                             int repeatType) {
            // The local Player's state is kept equal to the service's reported state so that
            // isPlaying and toggling act on current information.
            if(mPlayer != null)
                mPlayer.setState(state);
            if (controllerCallback != null)
                controllerCallback.OnStatusChanged(state, shuffle, repeatType);
        }

        @Override
        public void onUpdateStatus(int state, boolean shuffle, int repeatType) {
            if(mPlayer != null)
                mPlayer.setState(state);
            if (controllerCallback != null)
                controllerCallback.onUpdateStatus(state, shuffle, repeatType);
        }

        @Override
        public void onError(int error_code, boolean isAudioFocusLost) {
            if (controllerCallback != null)
                controllerCallback.onError(error_code);

            // The message depends on whether the error came with lost audio focus; the controller
            // is told first either way.
            if (isAudioFocusLost) {
                Toast.makeText(myActivity, R.string.playingErrorRemote, Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(myActivity, R.string.playingError, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPlayerReleased() {
            if (controllerCallback != null)
                controllerCallback.onPlayerReleased();
        }

        @Override
        public void onItemChanged(Bundle bundle) {
            if (controllerCallback != null)
                controllerCallback.onItemChanged(bundle);
        }

        @Override
        public void onProgressChanged(int currentPosition, int totalDuration) {
            if (controllerCallback != null)
                controllerCallback.OnProgressChanged(currentPosition, totalDuration);
        }
    };

    BroadcastReceiver onKeyEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing key code becomes -1, which handleMediaKey treats as unhandled.
            int keyCode = intent.getIntExtra("key_code", -1);
            handleMediaKey(keyCode);
        }
    };

    /**
     * Creates the fragment with an empty argument bundle; nothing in this class reads the
     * arguments.
     */
    public static ServicePlayerFragment getInstance() {
        ServicePlayerFragment fragment = new ServicePlayerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        myActivity = (GenericActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the cast item can be shown.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_player, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);

        // Any failure while wiring the views is logged, and the rest of setup, including broadcast
        // registration and service binding, is then skipped.
        try {
            // Views
            artView = (ImageView) view.findViewById(R.id.image);
            titleView = (TextView) view.findViewById(R.id.title);
            subTitleView = (TextView) view.findViewById(R.id.subtitle);
            TextView currentDurationView = (TextView) view.findViewById(R.id.currentDuration);

            TextView totalDurationView = (TextView) view.findViewById(R.id.totalDuration);

            // Controller
            MediaController mediaController = (MediaController) view.findViewById(R.id.mediaController);
            // Assigned before getPlayer so that the new Player gets this controller as its
            // callback and the controller gets the Player.
            controllerCallback = mediaController;

            mPlayer = getPlayer();

            // set listeners
            mediaController.setOnNextClickListener(new MediaController.OnNextClickListener() {

                @Override
                public void onClick(View v) {
                    doNextButtonAction();
                }

            });

            mediaController.setOnPreviuosClickListener(new MediaController.OnPreviuosClickListener() {

                @Override
                public void onClick(View v) {
                    doPreviousButtonAction();
                }

            });

            mediaController.setOnFastForwardClickListener(new MediaController.OnFastForwardClickListener() {

                @Override
                public void onClick(View v) {
                    doFastForwardButtonAction();
                }

            });

            mediaController.setOnFastRewindClickListener(new MediaController.OnFastRewindClickListener() {

                @Override
                public void onClick(View v) {
                    doFastRewindButtonAction();
                }

            });

            mediaController.setOnStopClickListener(new MediaController.OnStopClickListener() {

                @Override
                public void onClick(View v) {
                    doStopButtonAction();
                }

            });
            mediaController.setOnItemChangedListener(new MediaController.OnItemChangedListener() {

                @Override
                public void onItemChanged(Bundle bundle) {
                    doOnItemChangedAction(bundle);
                }
            });

            // Tapping the art opens a full-screen view of the current item and does nothing when
            // no item is set.
            if (artView != null) {
                artView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            PlaylistItem item = mPlayer.getItem();
                            if(item!=null) {
                                // Only start the video activity if we are not casting
                                if (MediaUtils.isVideo(item.getMime()) && !MediaService.isRemoteType()) {
                                    Intent intent = new Intent(getActivity(),
                                            VideoActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                    intent.putExtra("theme", myActivity.getThemeId());
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(getActivity(),
                                            FullPlayerActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

                                    PlayerQueryItem queryItem = MediaUtils.getItemQuery(item);
                                    intent.putExtra("queryItem", queryItem);
                                    intent.putExtra("theme", myActivity.getThemeId());
                                    startActivity(intent);
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "onClick", e);
                        }
                    }

                });
            }
            // Receivers are registered before binding, so broadcasts sent while the connection is
            // being made are not lost.
            initUIBroadcasts();
            getActivity().bindService(new Intent(getActivity(), MediaService.class), mServiceConnection, Context.BIND_AUTO_CREATE);

        } catch (Exception e) {
            Log.d(TAG, "onViewCreated", e);
        }

    }

    /**
     * Replaces any existing Player: its item is kept, it is stopped and released, and a new Player
     * is created holding the same item. On the first call mPlayer is null, so the new Player
     * starts with a null item. The callback is linked both ways only when the controller already
     * exists.
     */
    public Player getPlayer() {
        PlaylistItem item = null;
        if(mPlayer!=null){
            item = mPlayer.getItem();
            mPlayer.stop();
            mPlayer.release();
        }
        mPlayer = Player.create(myActivity, null, true);
        mPlayer.setItem(item);
        if (controllerCallback != null) {
            mPlayer.setCallback(controllerCallback);
            controllerCallback.setMediaPlayer(mPlayer);
        }
        return mPlayer;
    }

    /**
     * UI events and renderer events go to separate receivers, registered on the same local manager
     * and both unregistered in onDestroy.
     */
    private void initUIBroadcasts() {
        IntentFilter intentFilter = new IntentFilter(
                "eu.soltara.mediacast.broadcast.ACTION_PREPARED");
        intentFilter.addAction("eu.soltara.mediacast.broadcast.ACTION_ERROR");
        intentFilter.addAction("eu.soltara.mediacast.broadcast.ACTION_SEEK_COMPLETE");
        intentFilter.addAction("eu.soltara.mediacast.broadcast.ACTION_BUFFERING_UPDATE");
        intentFilter.addAction("eu.soltara.mediacast.broadcast.ACTION_PROGRESS_CHANGED");
        intentFilter.addAction("eu.soltara.mediacast.broadcast.ACTION_STATUS_CHANGED");
        intentFilter.addAction("eu.soltara.mediacast.broadcast.ACTION_UPDATE_STATUS");
        intentFilter.addAction("eu.soltara.mediacast.broadcast.ACTION_PLAYER_RELEASED");
        intentFilter.addAction("eu.soltara.mediacast.broadcast.ACTION_ON_ITEM_CHANGED");
        intentFilter.addAction("eu.soltara.mediacast.broadcast.ACTION_COMPLETION");
        LocalBroadcastManager bm = LocalBroadcastManager
                .getInstance(getActivity());
        bm.registerReceiver(mUIUpdateReceiver, intentFilter);

        IntentFilter intentRendererFilter = new IntentFilter(
                "eu.soltara.mediacast.broadcast.ACTION_RENDERER_CHANGED");
        intentRendererFilter.addAction("eu.soltara.mediacast.broadcast.ACTION_RENDERER_SELECTED");
        intentRendererFilter.addAction("eu.soltara.mediacast.broadcast.ACTION_RENDERER_DISCONNECTED");
        bm.registerReceiver(mRendererReceiver, intentRendererFilter);
    }

    protected void doOnItemChangedAction(Bundle bundle) {
        try {

            Integer queryPosition = bundle.getInt(PlaylistItem.QUERY_POSITION_EXTRA);
            String title = bundle.getString(PlaylistItem.TITLE_EXTRA);
            String album = bundle.getString(PlaylistItem.ALBUM_EXTRA);
            String artUri = bundle.getString(PlaylistItem.ARTURI_EXTRA);
            Integer queryType = bundle.getInt(PlaylistItem.QUERY_TYPE_EXTRA);
            String mime = bundle.getString("mime", "audio/*");

            if (titleView != null)
                titleView.setText(title);

            if (subTitleView != null)
                subTitleView.setText(album);

            if (artUri != null && artView != null)
                ImageLoader.getInstance().displayImage(artUri, artView);

            // The local Player's item changes only when a media URI is present. A new item is
            // built if none exists; otherwise every field, URI included, is overwritten.
            if (mPlayer != null && bundle.containsKey(MEDIAURI_EXTRA)) {
                String mediaUri = bundle.getString(MEDIAURI_EXTRA);
                Uri uri = Uri.parse(mediaUri);

                PlaylistItem item = mPlayer.getItem();
                if (item == null) {
                    PlaylistItem newItem = new PlaylistItem(uri, mime, title);
                    newItem.setAlbum(album);
                    newItem.setArt(artUri);
                    newItem.setQueryPosition(queryPosition);
                    newItem.setQueryType(queryType);
                    mPlayer.setItem(newItem);
                } else if (item != null) {
                    item.setAlbum(album);
                    item.setTitle(title);
                    item.setArt(artUri);
                    item.setQueryPosition(queryPosition);
                    item.setQueryType(queryType);
                    item.setMime(mime);
                    item.setUri(uri);
                }
            }

            // Progress is applied only when the duration key exists, e.g. position 30000 with
            // duration 180000 is forwarded as is.
            if (bundle.containsKey("eu.soltara.mediacast.broadcast.EXTRA_DURATION")) {
                int curr = bundle.getInt("eu.soltara.mediacast.broadcast.EXTRA_POSITION");
                int total = bundle.getInt("eu.soltara.mediacast.broadcast.EXTRA_DURATION");
                // Update ui
                controllerCallback.OnProgressChanged(curr, total);
            }

            // Shuffle defaults to false and loop type to 0 when the bundle omits them.
            if (bundle.containsKey("eu.soltara.mediacast.broadcast.EXTRA_STATE")) {
                int state = bundle.getInt("eu.soltara.mediacast.broadcast.EXTRA_STATE");
                boolean shuffle = bundle.getBoolean("shuffle", false);
                int loopType = bundle.getInt("loopType", 0);
                // Update ui
                mPlayer.setState(state);
                controllerCallback.OnStatusChanged(state, shuffle, loopType);
            }

        } catch (Exception e) {
            Log.e(TAG, "doOnItemChangedAction", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player first, then removes all three receivers, clears the controller and
        // unbinds. Any exception, for example from a null activity, stops the remaining steps
        // silently.
        try {
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            LocalBroadcastManager bm = LocalBroadcastManager
                    .getInstance(getActivity());
            bm.unregisterReceiver(onKeyEventReceiver);
            bm.unregisterReceiver(mUIUpdateReceiver);
            bm.unregisterReceiver(mRendererReceiver);
            controllerCallback = null;
            getActivity().unbindService(mServiceConnection);
        } catch (Exception e) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The key receiver is never unregistered in onStop, so it stays registered between
        // restarts until onDestroy.
        LocalBroadcastManager bm = LocalBroadcastManager
                .getInstance(getActivity());
        // Avoid registering the key receiver more than once across restarts
        bm.unregisterReceiver(onKeyEventReceiver);
        bm.registerReceiver(onKeyEventReceiver, onKeyEventFilter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.player_menu, menu);

        MenuItem mediaRouteMenuItem = menu.findItem(R.id.media_route_menu_item);

        // Visibility and icon come from mRenderers and connected, so this must be rerun through
        // supportInvalidateOptionsMenu whenever they change.
        if (mediaRouteMenuItem != null) {
            mediaRouteMenuItem.setVisible(mRenderers > 0);
            if (connected) {
                mediaRouteMenuItem.setIcon(R.drawable.ic_hardware_cast_connected_white);
            } else {
                mediaRouteMenuItem.setIcon(R.drawable.ic_hardware_cast_white);
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The cast item opens the renderer dialog; the result of super is still returned for every
        // item.
        if (itemId == R.id.media_route_menu_item) {
            scanForDevices();
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean isPlaying() {
        // Returns false when no Player exists, e.g. after onDestroy.
        return mPlayer != null ? mPlayer.isPlaying() : false;
    }

    // Handle action players for player events

    private void doNextButtonAction() {
        // Next and previous are handled by the service, not the local Player, so they work without
        // a bound connection.
        Intent i = new Intent(myActivity, MediaService.class);
        i.setAction("eu.soltara.mediacast.action.NEXT_SONG");
        myActivity.startService(i);
    }

    private void doPreviousButtonAction() {
        Intent i = new Intent(myActivity, MediaService.class);
        i.setAction("eu.soltara.mediacast.action.BACK_SONG");
        myActivity.startService(i);
    }

    /**
     * Reads the position from the service but seeks through the local Player, e.g. 50000 becomes a
     * seek to 60000. Nothing happens while the service is unbound.
     */
    private void doFastForwardButtonAction() {
        if (mService != null) {
            int position = mService.getCurrentPosition();
            mPlayer.seek(position + FAST_FORWARD_MILLIS);
        }
    }

    /**
     * Subtracts ten seconds from the service position, e.g. 25000 becomes a seek to 15000.
     */
    private void doFastRewindButtonAction() {
        if (mService != null) {
            int position = mService.getCurrentPosition();
            mPlayer.seek(position - FAST_REWIND_MILLIS);
        }
    }

    private void doStopButtonAction() {

    }

    /**
     * Returns true for next, previous, stop, play, pause and play-pause, and false for any other
     * code, including -1.
     */
    public boolean handleMediaKey(int keyCode) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_NEXT: {
                doNextButtonAction();
                break;
            }

            case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                doPreviousButtonAction();
                break;
            }
            case KeyEvent.KEYCODE_MEDIA_STOP: {
                doStopButtonAction();
                break;
            }
            // All three play and pause keys share one toggle, so a play key while already playing
            // pauses.
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE: {
                doToggleButtonAction();
                break;
            }

            default: {
                handled = false;
            }
            break;
        }
        return handled;
    }

    /**
     * Chooses the action from the local Player's state, which the status broadcasts keep updated.
     */
    private void doToggleButtonAction() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            } else {
                mPlayer.play();
            }
        }
    }

    @Override
    public void scanForDevices() {
        if (mService == null) return;
        RendererDialogFragment dialog;
        MediaService.Renderer selectedRenderer = mService.getSelectedRenderer();
        if (selectedRenderer != null) {
            String artUri = null;
            if (selectedRenderer.getDevice() != null)
                artUri = getDeviceArt(selectedRenderer.getDevice());
            dialog = RendererDialogFragment.getInstance(selectedRenderer.getDescription(), artUri);
            dialog.show(getChildFragmentManager(), DEVICE_DIALOG_TAG);
        } else {
            DeviceListDialogFragment deviceDialog;
            ArrayList<DeviceDialog> deviceList = getListFromMap();
            deviceDialog = DeviceListDialogFragment.getInstance(deviceList, this);
            deviceDialog.show(getChildFragmentManager(), DEVICE_DIALOG_TAG);
        }
    }

    /**
     * Builds one dialog entry per renderer, with the map key as the UDN. Art is looked up only
     * when the renderer has a device. The caller must have checked that mService is non-null.
     */
    private ArrayList<DeviceDialog> getListFromMap() {
        ArrayList<DeviceDialog> list = new ArrayList<>();
        Map<String, MediaService.Renderer> rendersMap = mService.getRendersMap();
        for (String key : rendersMap.keySet()) {
            MediaService.Renderer renderer = rendersMap.get(key);
            DeviceDialog deviceDialog = new DeviceDialog();
            deviceDialog.udn = key;
            deviceDialog.description = renderer.getDescription();
            if (renderer.getDevice() != null)
                deviceDialog.artUri = getDeviceArt(renderer.getDevice());
            list.add(deviceDialog);
        }

        return list;
    }

    private String getDeviceArt(Device device) {
        String artUrl = null;
        try {
            if (device.getIcons() != null) {
                Icon[] icons = device.getIcons();
                Icon largeIcon = device.getIcons()[0];
                for (Icon icon : icons) {
                    if (icon.getHeight() > largeIcon.getHeight()
                            || icon.getWidth() > largeIcon.getWidth())
                        largeIcon = icon;
                }

                String deviceString = device.toString();

                Pattern pattern = Pattern.compile("(http://.[^/]*/)");
                Matcher matcher = pattern.matcher(deviceString);
                if (matcher.find()) {
                    String baseUrl = matcher.group(1);
                    String iconUrl = largeIcon.getUri().toString();
                    if (baseUrl.endsWith("/") && iconUrl.startsWith("/"))
                        iconUrl = iconUrl.substring(1);
                    artUrl = baseUrl + iconUrl;
                }
            }
        } catch (Exception e) {
        }

        return artUrl;
    }

    @Override
    public void onDeviceSelected(String UDN) {
        Intent selectRendererIntent = new Intent(myActivity, MediaService.class);
        selectRendererIntent.setAction("eu.soltara.mediacast.action.ACTION_SELECT_RENDERER");
        selectRendererIntent.putExtra("eu.soltara.mediacast.action.extra.EXTRA_RENDERER_ID", UDN);
        myActivity.startService(selectRendererIntent);
    }

    @Override
    public void disconnect() {
        Intent selectRendererIntent = new Intent(myActivity, MediaService.class);
        selectRendererIntent.setAction("eu.soltara.mediacast.action.ACTION_DISCONNECT_RENDERER");
        myActivity.startService(selectRendererIntent);
    }
}
