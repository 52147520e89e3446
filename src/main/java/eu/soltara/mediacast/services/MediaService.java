/*
 * Runs a long-lived Android service that owns a single Player and a queue of media rows held in a
 * Cursor, and keeps the playback state: the state code, shuffle, loop mode, query type, sort
 * order, row position, mime and URI. Commands arrive either as Intents, which handleCommand
 * dispatches by action, or as direct calls from clients bound through LocalBinder. To play,
 * playMediaByPosition turns the cursor's current row into a PlaylistItem, lets a strategy chosen
 * by the static playerType prepare it (possibly after a subtitle download), and hands it to the
 * Player. The Player reports back through the ControllerCallback methods, which update the shared
 * state and fan out local broadcasts, notification and widget updates. Media router routes and
 * UPnP devices from a bound connection service are collected in renderersMap, and selecting one
 * replaces the Player through switchPlayer. Proximity-sensor wave gestures are mapped to next,
 * play/pause or previous.
 */
package eu.soltara.mediacast.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.TimedText;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaRouter.RouteInfo;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;

import bs.core.io.http.task.GetByteArrayTask;

import eu.soltara.loader.core.ImageLoader;
import eu.soltara.loader.core.listener.SimpleImageLoadingListener;
import eu.soltara.loader.util.IoUtils;
import eu.soltara.mediacast.app.MediaCastApp;
import eu.soltara.mediacast.broadcasts.PlayerBroadCastReceiver;
import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.http.WebServer;
import eu.soltara.mediacast.log.LogUtils;
import eu.soltara.mediacast.media.LocalPlayer;
import eu.soltara.mediacast.media.Player;
import eu.soltara.mediacast.media.PlaylistItem;
import eu.soltara.mediacast.model.IPlayable;
import eu.soltara.mediacast.model.ISong;
import eu.soltara.mediacast.model.PlayerQueryItem;
import eu.soltara.mediacast.model.RecentMedia;
import eu.soltara.mediacast.providers.QueueProvider;
import eu.soltara.mediacast.receivers.MediaButtonReceiver;
import eu.soltara.mediacast.services.strategies.CastPlayerStrategy;
import eu.soltara.mediacast.services.strategies.DlnaPlayerStrategy;
import eu.soltara.mediacast.services.strategies.IPlayerStrategy;
import eu.soltara.mediacast.services.strategies.LocalPlayerStrategy;
import eu.soltara.mediacast.services.strategies.NullStrategy;
import eu.soltara.mediacast.services.strategies.SubtitlesDownloadCallback;
import eu.soltara.mediacast.services.strategies.SubtitlesReadyCallback;
import eu.soltara.mediacast.util.LoaderUtil;
import eu.soltara.mediacast.util.NotificationUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;

/**
 * One instance serves as the Player callback, the audio focus listener and the sensor listener at
 * once, so callbacks from all three systems read and write the same unsynchronised playback
 * fields.
 */
public class MediaService extends Service implements Player.ControllerCallback, AudioManager.OnAudioFocusChangeListener, SensorEventListener {

	private static final String TAG = MediaService.class.getCanonicalName();

	/**
	 * The binder simply returns this service object, so bound clients call its public methods
	 * directly, in the same process.
	 */
	private final IBinder mBinder = new LocalBinder();

	/**
	 * Values of mState. onPrepared sets PLAYING and changeItem sets IDLE; the Player's status
	 * callbacks may set any value. play() checks for IDLE to decide between starting over and
	 * resuming.
	 */
	public static final int STATE_IDLE = 1;
	public static final int STATE_PLAYING = 2;
	public static final int STATE_PAUSED = 3;
	public static final int STATE_PLAY_PENDING = 4;

	private Player mMediaPlayer = null;
	private MediaRouter mMediaRouter;
	int mState = STATE_IDLE;
	/**
	 * The fields from isShuffle through mediaUri describe the query that queueCursor was built
	 * from. getMediaCursor rebuilds that query from queryType, mimeType and sortOrder, and
	 * position is the row index inside it.
	 */
	boolean isShuffle = false;
	int loopType;
	int queryType;
	String sortOrder;
	int position;
	String mediaUri;
	/**
	 * Set to true only when a transient focus loss actually paused playback, so a later focus gain
	 * resumes only what the loss paused.
	 */
	boolean audioFocusPaused;
	/**
	 * Remembers whether something was playing when an incoming call arrived, so the end-of-call
	 * action restarts playback only in that case.
	 */
	boolean wasPlaying = false;
	/**
	 * Used as the mime filter whenever the queue cursor is rebuilt; the default selects audio.
	 */
	String mimeType = "audio/*";
	private NotificationManager mNotificationManager = null;
	/**
	 * Gates every notification post. While it is false, onStartCommand also drops intents flagged
	 * as coming from the notification.
	 */
	private boolean canShowNotification = false;
	private AudioManager mAudioManager = null;
	private ComponentName mediaButtonReceiver = null;
	private RemoteControlClient mRemoteControlClient;
	/**
	 * Broadcast intent aimed at MediaButtonReceiver. initAudioManager builds it, and it is then
	 * given to each PlaylistItem and to the RemoteControlClient; it stays null until
	 * initAudioManager has run.
	 */
	PendingIntent mMediaPendingIntent;
	/**
	 * HTTP server on a free port. The strategies receive it when they prepare an item for remote
	 * playback.
	 */
	WebServer server;

	/**
	 * Action strings that handleCommand compares against the incoming Intent action, together with
	 * extra keys and broadcast names shared with other components.
	 */
	public static final String MEDIAPLAYER_REQUEST = "eu.soltara.mediacast.action.MEDIAPLAYER_REQUEST";
	public static final String ACTION_START_CONNSERVICE = "eu.soltara.mediacast.action.ACTION_START_CONNSERVICE";
	public static final String ACTION_STOP_CONNSERVICE = "eu.soltara.mediacast.action.ACTION_STOP_CONNSERVICE";
	public static final String ACTION_START_MEDIAROUTER = "eu.soltara.mediacast.action.ACTION_START_MEDIAROUTER";
	public static final String ACTION_STOP_MEDIAROUTER = "eu.soltara.mediacast.action.ACTION_STOP_MEDIAROUTER";
	public static final String ACTION_STOP_PROXIMITY = "eu.soltara.mediacast.action.ACTION_STOP_PROXIMITY";
	public static final String ACTION_START_PROXIMITY = "eu.soltara.mediacast.action.ACTION_START_PROXIMITY";
	public static final String ACTION_DISCONNECT_RENDERER = "eu.soltara.mediacast.action.ACTION_DISCONNECT_RENDERER";
	public static final String ACTION_SELECT_RENDERER = "eu.soltara.mediacast.action.ACTION_SELECT_RENDERER";
	public static final String EXTRA_ROUTE_POSITION = "EXTRA_ROUTE_POSITION";
	public static final String ACTION_CREATE = "eu.soltara.mediacast.action.ACTION_CREATE";
	public static final String ACTION_WIDGET_SIZE_CHANGED = "eu.soltara.widget.action.ACTION_WIDGET_SIZE_CHANGED";
	public static final String SHOW_NOTIFICATION = "eu.soltara.mediacast.action.SHOW_NOTIFICATION";
	public static final String ACTION_START_NOTIFICATION_MANAGER = "eu.soltara.mediacast.action.ACTION_START_NOTIFICATION_MANAGER";
	public static final String ACTION_STOP_NOTIFICATION_MANAGER = "eu.soltara.mediacast.action.ACTION_STOP_NOTIFICATION_MANAGER";
	public static final String ACTION_PAUSE_AND_CLOSE_NOTIFICATION = "eu.soltara.mediacast.action.ACTION_PAUSE_AND_CLOSE_NOTIFICATION";
	public static final String ACTION_CLOSE = "eu.soltara.mediacast.action.ACTION_CLOSE";
	public static final String ACTION_MANAGE_INCOMING_CALL = "eu.soltara.mediacast.action.ACTION_MANAGE_INCOMING_CALL";
	public static final String ACTION_MANAGE_END_CALL = "eu.soltara.mediacast.action.ACTION_MANAGE_END_CALL";
	public static final String TOGGLE_SHUFFLE = "eu.soltara.mediacast.action.TOGGLE_SHUFFLE";
	public static final String TOGGLE_LOOP = "eu.soltara.mediacast.action.TOGGLE_LOOP";
	public static final String ACTION_PLAY = "eu.soltara.mediacast.action.ACTION_PLAY";
	public static final String ACTION_TOGGLEPLAY = "eu.soltara.mediacast.action.TOGGLEPLAY";
	public static final String ACTION_PAUSE = "eu.soltara.mediacast.action.PAUSE";
	public static final String ACTION_RESUME = "eu.soltara.mediacast.action.RESUME";
	public static final String ACTION_STOP = "eu.soltara.mediacast.action.STOP";
	public static final String ACTION_STOP_AND_RESET = "eu.soltara.mediacast.action.ACTION_STOP_AND_RESET";
	public static final String ACTION_NEXT_SONG = "eu.soltara.mediacast.action.NEXT_SONG";
	public static final String ACTION_PREV_SONG = "eu.soltara.mediacast.action.BACK_SONG";
	public static final String SET_CURRENT_MEDIA = "eu.soltara.mediacast.action.SET_CURRENT_MEDIA";
	public static final String GET_CURRENT_MEDIA = "eu.soltara.mediacast.action.GET_CURRENT_SONG";
	public static final String SEEK_TO = "eu.soltara.mediacast.action.SEEK_TO";
	public static final String SEEK_COMPLETE = "eu.soltara.mediacast.action.SEEK_COMPLETE";
	public static final String CURRENT_DURATION = "eu.soltara.mediacast.action.CURRENT_DURATION";
	public static final String ACTION_CONTINUE = "eu.soltara.mediacast.action.CONTINUE";
	public static final String ACTION_UPDATE = "eu.soltara.mediacast.action.ACTION_UPDATE";
	public static final String ACTION_GETSTATUS = "eu.soltara.mediacast.action.GETSTATUS";
	public static final String ACTION_PLAY_PLAYLIST = "eu.soltara.mediacast.action.PLAY_FROM_PLAYLIST";
	public static final String ACTION_PLAY_PLAYLIST_FROM_WIDGET = "eu.soltara.mediacast.action.PLAY_FROM_PLAYLIST_FROM_WIDGET";
	public static final String ACTION_PLAY_LIST_FROM_WIDGET = "eu.soltara.mediacast.action.PLAY_FROM_LIST_FROM_WIDGET";
	public static final String ACTION_SHUFFLEPLAY = "eu.soltara.mediacast.action.ACTION_SHUFFLEPLAY";
	public static final String SONG_CHANGED = "eu.soltara.mediacast.action.SONG_CHANGED";
	public static final String SONG_STARTED = "eu.soltara.mediacast.action.SONG_STARTED";
	public static final String IS_PLAYING = "current_song_playing";
	public static final String CURRENT_SONG_TITLE = "current_song_title";
	public static final String CURRENT_SONG_ART_URI = "current_song_art_uri";
	public static final String CURRENT_ALBUM_TITLE = "current_album_title";
	public static final String UPDATE_WIDGET = "eu.soltara.widget.action.UPDATE_WIDGET";
	public static final String WIDGET_SIZE_CHANGED_ID = "WIDGET_SIZE_CHANGED_ID";
	public static final String HEADSET_BUTTON_PRESSED = "eu.soltara.mediacast.action.HEADSET_BUTTON_PRESSED";
	public static final String UNIQUE_CURRENTSONG_MESSAGE_EXTRA = "unique_message";
	public static final String EXTRA_FROM_NOTIFICATION = "fromNotification";
	/**
	 * Static, so isRemoteType can read it without an instance. Only switchPlayer writes it, and
	 * getPlayerStrategy picks the strategy from it.
	 */
	private static int playerType = 0;
	public static final String EXTRA_PLAYER_QUERY_ITEM = "eu.soltara.mediacast.action.extra.EXTRA_PLAYER_QUERY_ITEM";
	public static final String EXTRA_SEEK_TO_POSITION = "eu.soltara.mediacast.action.extra.EXTRA_SEEK_TO_POSITION";
	public static final String EXTRA_RENDERER_ID = "eu.soltara.mediacast.action.extra.EXTRA_RENDERER_ID";
	public static final String EXTRA_LOOP_TYPE = "eu.soltara.mediacast.action.extra.EXTRA_LOOP_TYPE";

	/**
	 * Query types passed to MediaUtils.getMediaCursor and MediaUtils.getMediaByType to choose
	 * which table the rows come from and how a row is read.
	 */
	public static final int TYPE_SONG = 0;
	public static final int TYPE_VIDEO = 1;
	public static final int TYPE_FILE = 2;
	public static final int TYPE_PLAYLIST = 3;
	public static final int TYPE_QUEUE = 4;
	public static final int TYPE_GENRE = 5;
	public static final int TYPE_IMAGE = 6;

	public static final int PLAYER_LOCAL = 0;
	public static final int PLAYER_CHROMECAST = 1;
	public static final int PLAYER_DLNA = 2;

	/**
	 * toggleLoop cycles through these in the order NONE, CURRENT, ALL, then back to NONE;
	 * onCompletion switches on them.
	 */
	public static final int LOOP_NONE = 0;
	public static final int LOOP_CURRENT = 1;
	public static final int LOOP_ALL = 2;

	/**
	 * The service owns this cursor. getQueueCursor builds it lazily, and swapCursor,
	 * resetQueueCursor and destroyAll close it before replacing or dropping it.
	 */
	private Cursor queueCursor;

	/**
	 * A fixed id, so every notify call replaces the previous player notification instead of adding
	 * a new one.
	 */
	final int NOTIFICATION_ID = 10000001;

	/**
	 * Holds the UPnP service once the binding completes; it is null while unbound or disconnected.
	 */
	AndroidUpnpService connectionService;
	/**
	 * Holds the result of bindService. It guards unbindService and stops a second bind from being
	 * issued while the first is still pending.
	 */
	private boolean connectionBound = false;
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			try {
				connectionService = (AndroidUpnpService) service;
				// Drops device entries left over from an earlier binding before adding the
				// registry's current devices; media router entries are kept.
				clearDlnaDevices();
				// Devices the registry already knows are reported by hand, because the listener
				// added next is told only about later changes.
				for (Device device : connectionService.getRegistry().getDevices()) {
					String deviceUdn = device.getIdentity().getUdn().toString();
					registryListener.deviceAdded(device);
				}
				// The listener is attached before the search starts, so responses to the search
				// reach renderersMap.
				connectionService.getRegistry().addListener(registryListener);
				connectionService.getControlPoint().search();
			} catch (Exception e) {
				Log.e(TAG, "onServiceConnected", e);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// On disconnect the service, the selected renderer and every device-backed renderer
			// entry are dropped together, so no selection points at a device that is no longer
			// reachable.
			connectionService = null;
			selectedRenderer = null;
			clearDlnaDevices();
		}
	};

	private BrowseRegistryListener registryListener = new BrowseRegistryListener();

	/**
	 * Keys are route ids for media router entries and UDN strings for UPnP devices. A
	 * ConcurrentHashMap lets router callbacks, registry callbacks and getRendersMap readers use it
	 * without outside locking.
	 */
	Map<String, Renderer> renderersMap = new ConcurrentHashMap<String, Renderer>();
	private Renderer selectedRenderer;

	public class LocalBinder extends Binder {
		public MediaService getService() {
			return MediaService.this;
		}
	}

	/**
	 * Every bind returns the same LocalBinder.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initAll();
	}

	/**
	 * Order matters: the player exists before the audio manager, router and server are set up, and
	 * the pending intent that initAudioManager builds is read later when items are created. The
	 * proximity sensor starts only when the "proximity_sensor" preference is true.
	 */
	private void initAll() {
		initMediaPlayer();
		initAudioManager();
		initMediaRouter();
		initWebServer();
		initNotificationManager();
		initLoader();
		startConnectionService();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean proximityEnabled = prefs.getBoolean("proximity_sensor", false);
		if (proximityEnabled) {
			initProximitySensor();
		}
	}

	private void initLoader() {
		LoaderUtil.initLoader(this);
	}

	/**
	 * The null check prevents the listener from being registered twice when ACTION_START_PROXIMITY
	 * repeats.
	 */
	private void initProximitySensor() {
		if (proximitySensor == null) {
			SensorManager sManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			proximitySensor = sManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			sManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * Clears the sensor reference so a later initProximitySensor registers again.
	 */
	private void destroyProximitySensor() {
		if (proximitySensor != null) {
			SensorManager sManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			sManager.unregisterListener(this, proximitySensor);
			proximitySensor = null;
		}
	}

	/**
	 * Removes any foreground notification, then releases every resource that initAll acquired.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopForeground(true);
		destroyAll();
	}

	/**
	 * Also closes the queue cursor and unregisters the sensor, which were acquired lazily or
	 * conditionally rather than in initAll.
	 */
	private void destroyAll() {
		destroyMediaPlayer();
		destroyNotificationManager();
		unregisterRemoteControlClient();
		destroyAudioManager();
		destroyMediaRouter();
		destroyWebServer();
		destroyNotificationManager();
		stopConnectionService();
		if (queueCursor != null) {
			queueCursor.close();
			queueCursor = null;
		}
		destroyProximitySensor();
	}

	/**
	 * Looks only for routes that support remote playback. CALLBACK_FLAG_REQUEST_DISCOVERY keeps
	 * the router scanning while the callback is registered, and the results arrive in onRouteAdded
	 * and onRouteRemoved.
	 */
	private void initMediaRouter() {
		mMediaRouter = MediaRouter.getInstance(this);
		MediaRouteSelector selector = new MediaRouteSelector.Builder().addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK).build();
		mMediaRouter.addCallback(selector, mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
	}

	/**
	 * Asks WebServer for a free port first, so the server does not collide with a port already in
	 * use.
	 */
	private void initWebServer() {
		int port = WebServer.getFreePort();
		server = new WebServer(this, port);
	}

	private void destroyWebServer() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Removing the callback ends both route events and the discovery request;
	 * ACTION_START_MEDIAROUTER adds it again.
	 */
	private void destroyMediaRouter() {
		mMediaRouter.removeCallback(mMediaRouterCallback);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Notification buttons have no effect once notifications are turned off, so a notification
		// that is still on screen cannot control playback. START_NOT_STICKY means the system does
		// not recreate the service with a null intent after killing it.
		boolean fromNotification = intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
		if (canShowNotification || !fromNotification) {
			handleCommand(intent);
		}
		return START_NOT_STICKY;
	}

	/**
	 * Every exception is caught and logged along with the action, so one failing command leaves
	 * the service running and its state as far as it got.
	 */
	private void handleCommand(Intent intent) {
		String action = intent.getAction();
		try {

			if (ACTION_CREATE.equals(action)) {
				initMediaPlayer();

			} else if (TOGGLE_SHUFFLE.equals(action)) {
				toggleShuffle();

			} else if (TOGGLE_LOOP.equals(action)) {
				toggleLoop();
			} else if (ACTION_CLOSE.equals(action)) {
				stopSelf();

			} else if (ACTION_TOGGLEPLAY.equals(action)) {
				// From idle, getQueueCursor builds the queue if needed and the current row is
				// played. Otherwise the player's real playing state picks pause or play, which
				// also updates the remote control client and the notification.
				if (mState == STATE_IDLE) {
					Cursor cursor = getQueueCursor();
					playMediaByPosition(cursor);
				} else {
					if (mMediaPlayer.isPlaying()) {
						togglePlayPause(ACTION_PAUSE);
					} else {
						togglePlayPause(ACTION_PLAY);
					}
				}
			} else if (ACTION_RESUME.equals(action)) {
				resume();
			} else if (ACTION_PLAY.equals(action)) {
				PlayerQueryItem qItem = (PlayerQueryItem) intent.getParcelableExtra(EXTRA_PLAYER_QUERY_ITEM);
				playFromQueryItem(qItem);
			} else if (ACTION_PLAY_LIST_FROM_WIDGET.equals(action) || ACTION_PLAY_PLAYLIST.equals(action) || ACTION_PLAY_PLAYLIST_FROM_WIDGET.equals(action)) {
				// Playlist actions are accepted but ignored
			} else if (ACTION_PAUSE.equals(action)) {
				pause();
			} else if (ACTION_STOP.equals(action)) {
				stop();
			} else if (ACTION_STOP_AND_RESET.equals(action)) {
				// After stopping, the queue is rebuilt from the start query type and its first row
				// is broadcast as the current item.
				stop();
				resetQueueCursor();
			} else if (ACTION_NEXT_SONG.equals(action)) {
				nextSong();
			} else if (ACTION_PREV_SONG.equals(action)) {
				prevSong();
			} else if (SEEK_TO.equals(action)) {
				int position = intent.getIntExtra(EXTRA_SEEK_TO_POSITION, 0);
				seekTo(position);
			} else if (ACTION_GETSTATUS.equals(action)) {
				getStatus();
			} else if (GET_CURRENT_MEDIA.equals(action)) {
				// The caller can name the action the answer is broadcast on, so separate listeners
				// each get their own reply; without one, the standard item-changed action is used.
				String uniqueMessage = intent.getStringExtra(UNIQUE_CURRENTSONG_MESSAGE_EXTRA);
				if (uniqueMessage == null) {
					uniqueMessage = "eu.soltara.mediacast.broadcast.ACTION_ON_ITEM_CHANGED";
				}
				sendPlayingItemInfo(uniqueMessage);
			} else if (SET_CURRENT_MEDIA.equals(action)) {
				// Loads a different item without starting it (automaticPlay is false) and stops
				// any current playback first. A query item with the current URI is ignored.
				PlayerQueryItem qItem = (PlayerQueryItem) intent.getParcelableExtra(EXTRA_PLAYER_QUERY_ITEM);
				if (!isSameSong(qItem)) {
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.stop();
					}
					playFromQueryItem(qItem, false);
				}
			} else if (ACTION_CONTINUE.equals(action)) {
				// For a new item: if something is playing, or the item is an image, it switches
				// and plays. Otherwise, with a queue present, only the queue row and the player's
				// item are moved, without playback. The acknowledgement is sent in every case.
				PlayerQueryItem qItem = (PlayerQueryItem) intent.getParcelableExtra(EXTRA_PLAYER_QUERY_ITEM);
				if (!isSameSong(qItem)) {
					if (mMediaPlayer.isPlaying() || MediaUtils.isImage(qItem.getMime())) {
						playFromQueryItem(qItem);
					} else if (queueCursor != null) {
						changeItem(qItem);
						sendPlayingItemInfo();
					}
				}
				Bundle bundle = new Bundle();
				bundle.putParcelable(EXTRA_PLAYER_QUERY_ITEM, qItem);
				bundle.putInt("eu.soltara.mediacast.broadcast.EXTRA_STATE", mState);
				sendPlayerLocalBroadCast("eu.soltara.mediacast.fragment.player.ACK_MESSAGE", bundle);
			} else if (ACTION_UPDATE.equals(action)) {
				// Keeps the old position when the extra is missing and clamps negatives to 0. The
				// cursor is rebuilt at that row, and the reply describes the resulting queue.
				position = intent.getIntExtra(PlaylistItem.QUERY_POSITION_EXTRA, position);
				if (position < 0) {
					position = 0;
				}
				updateCursor();
				PlayerQueryItem qItem = new PlayerQueryItem();
				qItem.setSortOrder(sortOrder);
				qItem.setType(queryType);
				qItem.setMime(mimeType);
				qItem.setMediaUri(mediaUri);
				qItem.setPosition(position);
				Bundle bundle = new Bundle();
				bundle.putParcelable(EXTRA_PLAYER_QUERY_ITEM, qItem);
				bundle.putInt("eu.soltara.mediacast.broadcast.EXTRA_STATE", mState);
				sendPlayerLocalBroadCast("eu.soltara.mediacast.fragment.player.ACK_MESSAGE", bundle);
			} else if (ACTION_SHUFFLEPLAY.equals(action)) {
				shuffleQueue();
			} else if (ACTION_MANAGE_INCOMING_CALL.equals(action)) {
				// Pauses only when playing and records whether it did, so ACTION_MANAGE_END_CALL
				// resumes only playback that the call interrupted.
				if (mMediaPlayer.isPlaying()) {
					wasPlaying = true;
					pause();
				} else {
					wasPlaying = false;
				}
			} else if (ACTION_MANAGE_END_CALL.equals(action)) {
				if (wasPlaying) {
					play();
				}
			} else if (ACTION_START_NOTIFICATION_MANAGER.equals(action)) {
				// Enabling notifications posts one right away; sendNotification decides whether
				// there is anything to show.
				if (mMediaPlayer != null) {
					canShowNotification = true;
					sendNotification();
				}
			} else if (ACTION_STOP_NOTIFICATION_MANAGER.equals(action)) {
				if (mNotificationManager != null) {
					mNotificationManager.cancelAll();
				}
				canShowNotification = false;
			} else if (ACTION_PAUSE_AND_CLOSE_NOTIFICATION.equals(action)) {
				// Clears the notification and disables further posts before pausing, so the pause
				// itself puts up no new notification.
				if (mNotificationManager != null) {
					mNotificationManager.cancelAll();
				}
				canShowNotification = false;
				pause();
			} else if (ACTION_SELECT_RENDERER.equals(action)) {
				String rendererId = intent.getStringExtra(EXTRA_RENDERER_ID);
				onRendererSelected(rendererId);
			} else if (ACTION_DISCONNECT_RENDERER.equals(action)) {
				onRendererDisconnected();
			} else if (ACTION_STOP_MEDIAROUTER.equals(action)) {
				// Playback stops before the router callback is removed, so no route change arrives
				// halfway through.
				stop();
				destroyMediaRouter();
			} else if (ACTION_START_MEDIAROUTER.equals(action)) {
				initMediaRouter();
			} else if (ACTION_STOP_CONNSERVICE.equals(action)) {
				stopConnectionService();
			} else if (ACTION_START_CONNSERVICE.equals(action)) {
				startConnectionService();
			} else if (ACTION_WIDGET_SIZE_CHANGED.equals(action)) {
				int widgetID = intent.getIntExtra(WIDGET_SIZE_CHANGED_ID, 0);
				updateWidget(widgetID);
			} else if (ACTION_STOP_PROXIMITY.equals(action)) {
				destroyProximitySensor();
			} else if (ACTION_START_PROXIMITY.equals(action)) {
				initProximitySensor();
			}
		} catch (Exception e) {
			Log.e(TAG, "Action: " + action);
			Log.e(TAG, "onStartCommand", e);
		}
	}

	/**
	 * Each call flips the subtitle state in the player; it does nothing while no player exists.
	 */
	public void toggleSubtitles() {
		if (mMediaPlayer != null) {
			mMediaPlayer.toggleSubtitles();
		}
	}

	public boolean isSubtitlesEnabled() {
		return mMediaPlayer != null ? mMediaPlayer.isSubtitlesEnabled() : false;
	}

	/**
	 * The target row comes from the cursor's current position. For example, with 5 rows and the
	 * cursor on row 4, LOOP_ALL gives row 0, and any other mode gives row 4 again, which replays
	 * the last item. moveToPosition returns false for an out-of-range index, and then nothing
	 * plays.
	 */
	private void nextSong() {
		Cursor cursor = getQueueCursor();
		int position = getCursorNextPosition(false);
		if (cursor.moveToPosition(position)) {
			playMediaByPosition(cursor);
		}
	}

	/**
	 * On the first row, LOOP_ALL wraps to the last row (row 4 of 5); any other mode stays on row
	 * 0.
	 */
	private void prevSong() {
		Cursor cursor = getQueueCursor();
		int position = getCursorPrevPosition();
		if (cursor.moveToPosition(position)) {
			playMediaByPosition(cursor);
		}
	}

	/**
	 * Form without arguments, used by the proximity gesture; it chooses the action from the
	 * player's current playing state.
	 */
	private void togglePlayPause() {
		if (mMediaPlayer != null) {
			if (!mMediaPlayer.isPlaying()) {
				togglePlayPause(ACTION_PLAY);
			} else {
				togglePlayPause(ACTION_PAUSE);
			}
		}
	}

	/**
	 * True for both cast and UPnP players, because every type other than PLAYER_LOCAL counts as
	 * remote.
	 */
	public static boolean isRemoteType() {
		return playerType != PLAYER_LOCAL;
	}

	public int getPlayerType() {
		return playerType;
	}

	/**
	 * Closes the cursor and sets it to null so that getQueueCursor runs its first-time setup
	 * again, then broadcasts the new current row.
	 */
	private void resetQueueCursor() {
		try {
			if (queueCursor != null) {
				queueCursor.close();
				queueCursor = null;
			}
			getQueueCursor();
			sendPlayingItemInfo();
		} catch (Exception e) {
			Log.e(TAG, "resetQueueCursor", e);
		}
	}

	/**
	 * Builds the queue only when none exists. The type comes from getStartQueryType, and
	 * getMediaCursor uses the current mimeType and sortOrder. The first row sets mimeType and
	 * mediaUri. The player is seeded with that row only when it has no item, so an item already
	 * loaded is kept. Exceptions are logged, and the cursor is returned in whatever state it
	 * reached, which may be null.
	 */
	private Cursor getQueueCursor() {
		try {
			if (queueCursor == null) {
				queryType = getStartQueryType();
				queueCursor = getMediaCursor(queryType);
				queueCursor.moveToFirst();
				IPlayable media = MediaUtils.getMediaByType(queryType, queueCursor);
				mimeType = media.getMime();
				mediaUri = media.getMediaUri();
				if (mMediaPlayer != null && mMediaPlayer.getItem() == null) {
					// The query position is 0 because the cursor was just moved to its first row.
					PlaylistItem item = new PlaylistItem(Uri.parse(mediaUri), mimeType, media.getTitle(), mMediaPendingIntent);
					if (item.isLocalFile()) {
						String localArtUri = MediaUtils.getArtUriByMime(mimeType, media);
						item.setLocalArtUri(localArtUri);
					}
					item.setAlbum(media.getAlbumName());
					item.setArt(media.getArt());
					item.setSize(media.getSize());
					item.setDuration(media.getDuration());
					item.setHeadersExtra(media.getHeadersExtra());
					item.setFilePath(media.getFilePath());
					item.setLocalId(media.getId());
					item.setQueryPosition(0);
					item.setQueryType(queryType);
					item.setShuffle(isShuffle);
					item.setRepeatType(loopType);
					mMediaPlayer.setItem(item);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getQueueCursor", e);
		}
		return queueCursor;
	}

	private int getStartQueryType() {
		Cursor tempCursor = null;
		int startQueryType = TYPE_SONG;
		try {
			ContentResolver cr = getContentResolver();
			String where = "mime=?";
			String[] whereVal = { "audio/*" };
			tempCursor = cr.query(QueueProvider.CONTENT_URI, QueueProvider.getFullProjection(), where, whereVal, null);
			if (tempCursor.getCount() > 0) {
				startQueryType = TYPE_QUEUE;
			}
		} catch (Exception e) {
			Log.e(TAG, "getStartQueryType", e);
		} finally {
			if (tempCursor != null) {
				tempCursor.close();
			}
		}

		return startQueryType;

	}

	/**
	 * Forces an audio queue with shuffle on, rebuilds the cursor at row 0, then plays a random
	 * row. A status broadcast and an acknowledgement describing the new queue follow.
	 */
	private void shuffleQueue() {
		isShuffle = true;
		queryType = TYPE_QUEUE;
		position = 0;
		mimeType = "audio/*";
		updateCursor();
		position = getCursorNextPosition(false);
		if (queueCursor.moveToPosition(position)) {
			playMediaByPosition(queueCursor);
		}
		PlayerQueryItem qItem = new PlayerQueryItem();
		qItem.setSortOrder(sortOrder);
		qItem.setType(queryType);
		qItem.setMediaUri(mediaUri);
		qItem.setMime(mimeType);
		qItem.setPosition(position);
		sendBroadcastUpdateStatus();
		Bundle bundle = new Bundle();
		bundle.putParcelable(EXTRA_PLAYER_QUERY_ITEM, qItem);
		bundle.putInt("eu.soltara.mediacast.broadcast.EXTRA_STATE", mState);
		sendPlayerLocalBroadCast("eu.soltara.mediacast.fragment.player.ACK_MESSAGE", bundle);

	}

	/**
	 * A value outside the three LOOP_ constants is left unchanged, but the status is still
	 * broadcast.
	 */
	private void toggleLoop() {
		switch (loopType) {
		case LOOP_NONE:
			loopType = LOOP_CURRENT;
			break;
		case LOOP_CURRENT:
			loopType = LOOP_ALL;
			break;
		case LOOP_ALL:
			loopType = LOOP_NONE;
			break;

		default:
			break;
		}
		sendBroadcastUpdateStatus();
	}

	private void toggleShuffle() {
		isShuffle = !isShuffle;
		sendBroadcastUpdateStatus();
	}

	/**
	 * Shuffle ignores order and picks a random row. Otherwise it steps back one row, and from row
	 * 0 it wraps to the last row only with LOOP_ALL.
	 */
	private int getCursorPrevPosition() {
		int index;
		if (isShuffle) {
			index = getRandomPosition();
		} else {
			Cursor queueCursor = getQueueCursor();
			int position = queueCursor.getPosition();
			if (position <= 0) {
				if (loopType == LOOP_ALL) {
					index = (queueCursor.getCount() - 1);
				} else {
					index = 0;
				}
			} else {
				index = (position - 1);
			}
		}
		return index;
	}

	/**
	 * Shuffle picks a random row. Otherwise it steps forward one row, and from the last row it
	 * wraps to 0 with LOOP_ALL or else stays on the last row.
	 */
	private int getCursorNextPosition(boolean completion) {
		int index;
		if (isShuffle) {
			index = getRandomPosition();
		} else {
			Cursor queueCursor = getQueueCursor();
			int position = queueCursor.getPosition();
			if (position >= queueCursor.getCount() - 1) {
				if (loopType == LOOP_ALL) {
					index = 0;
				} else {
					index = queueCursor.getCount() - 1;
				}
			} else {
				index = (position + 1);
			}
		}
		return index;
	}

	/**
	 * Draws uniformly from 0 to count - 1; for example, 4 rows and Math.random() = 0.8 give (int)
	 * 3.2 = 3. A one-row queue keeps the current position. The draw can repeat the current row.
	 */
	private int getRandomPosition() {
		int index;
		Cursor queueCursor = getQueueCursor();
		if (queueCursor.getCount() == 1) {
			index = queueCursor.getPosition();
		} else {
			int min = 0;
			int max = queueCursor.getCount();
			index = (int) (Math.random() * (max - min)) + min;
		}
		return index;
	}

	/**
	 * Rebuilds the query from the current fields. The cursor is positioned only when it has rows,
	 * and the old cursor is closed by swapCursor.
	 */
	private void updateCursor() {
		Cursor tempCursor = getMediaCursor(queryType);
		if (tempCursor.getCount() > 0) {
			tempCursor.moveToPosition(position);
		}
		swapCursor(tempCursor);
	}

	/**
	 * Setting IDLE makes the next play() call start playback rather than resume, because the new
	 * item has not been prepared. The item built here carries only title, album, art and queue
	 * data.
	 */
	private void changeItem(PlayerQueryItem qItem) {
		try {
			mState = STATE_IDLE;
			position = qItem.getPosition();
			queueCursor.moveToPosition(qItem.getPosition());
			IPlayable currentMedia = MediaUtils.getMediaByType(queryType, queueCursor);
			mimeType = currentMedia.getMime();
			mediaUri = currentMedia.getMediaUri();
			Uri uri = Uri.parse(mediaUri);
			PlaylistItem item = new PlaylistItem(uri, mimeType, currentMedia.getTitle());
			item.setAlbum(currentMedia.getAlbumName());
			item.setArt(currentMedia.getArt());
			item.setQueryType(queryType);
			item.setQueryPosition(position);
			item.setShuffle(isShuffle);
			item.setRepeatType(loopType);
			mMediaPlayer.setItem(item);
		} catch (Exception e) {
			Log.e(TAG, "changeSong", e);
		}
	}

	/**
	 * Compares by URI only. A null query item or no current URI counts as different.
	 */
	private boolean isSameSong(PlayerQueryItem qItem) {
		if (qItem != null && mediaUri != null) {
			return (mediaUri.equals(qItem.getMediaUri()));
		}
		return false;
	}

	private void sendPlayingItemInfo() {
		sendPlayingItemInfo("eu.soltara.mediacast.broadcast.ACTION_ON_ITEM_CHANGED");
	}

	private void sendPlayingItemInfo(String action) {
		Cursor cursor = getQueueCursor();
		sendPlayingItemInfo(cursor, action);
	}

	/**
	 * Returns null for a null or empty cursor and otherwise describes the cursor's current row.
	 * Duration and position come from the player while it is playing or paused; otherwise they are
	 * the row's stored duration and 0.
	 */
	private Bundle getCurrentSongBundle(Cursor cursor) {
		Bundle bundle = null;
		if (cursor != null && cursor.getCount() != 0) {
			IPlayable currentMedia = MediaUtils.getMediaByType(queryType, cursor);
			bundle = new Bundle();
			bundle.putString(PlayerBroadCastReceiver.Extras.EXTRA_TITLE, currentMedia.getTitle());
			bundle.putString(PlayerBroadCastReceiver.Extras.EXTRA_ALBUM, currentMedia.getAlbumName());
			bundle.putString(PlayerBroadCastReceiver.Extras.EXTRA_ART, currentMedia.getArt());

			if (currentMedia.isLocalFile()) {
				String localArtUri = MediaUtils.getArtUriByMime(mimeType, currentMedia);
				bundle.putString(PlayerBroadCastReceiver.Extras.EXTRA_LOCALART, localArtUri);
			}

			bundle.putInt(PlayerBroadCastReceiver.Extras.EXTRA_QUERY_POSITION, cursor.getPosition());
			bundle.putInt(PlayerBroadCastReceiver.Extras.EXTRA_TYPE, queryType);

			if (mMediaPlayer != null && (mMediaPlayer.isPlaying() || mMediaPlayer.isPaused())) {
				bundle.putInt("eu.soltara.mediacast.broadcast.EXTRA_DURATION", mMediaPlayer.getDuration());
				bundle.putInt("eu.soltara.mediacast.broadcast.EXTRA_POSITION", mMediaPlayer.getCurrentPosition());
			} else {
				bundle.putInt("eu.soltara.mediacast.broadcast.EXTRA_DURATION", currentMedia.getDuration());
				bundle.putInt("eu.soltara.mediacast.broadcast.EXTRA_POSITION", 0);
			}

			bundle.putInt("eu.soltara.mediacast.broadcast.EXTRA_STATE", mState);
			bundle.putBoolean("shuffle", isShuffle);
			bundle.putInt("loopType", loopType);
			bundle.putString("mime", mimeType);
			bundle.putString("mediaUri", mediaUri);
		}
		return bundle;
	}

	/**
	 * Public entry that first makes sure the queue cursor exists.
	 */
	public Bundle getCurrentSongBundle() {
		Cursor cursor = getQueueCursor();
		return getCurrentSongBundle(cursor);
	}

	private void sendPlayingItemInfo(Cursor cursor, String action) {
		Bundle bundle = getCurrentSongBundle(cursor);
		sendPlayerLocalBroadCast(action, bundle);
	}

	private void playMediaByPosition(Cursor songCursor) {
		playMediaByPosition(songCursor, true);
	}

	/**
	 * Turns the cursor's current row into a PlaylistItem plus a broadcast bundle, prepares it with
	 * the strategy for the current player type, and plays it. A null item from the strategy ends
	 * this call here. When a subtitle download has been requested, playback is finished later by
	 * its callback: normalPlayBack on the remote path, completeMediaExecution on the local path.
	 */
	private void playMediaByPosition(Cursor songCursor, final boolean automaticPlay) {
		try {
			final IPlayable currentMedia = MediaUtils.getMediaByType(queryType, songCursor);

			mimeType = currentMedia.getMime();
			Uri uri = getMediaUri(currentMedia);
			mediaUri = uri.toString();
			final Bundle bundle = new Bundle();
			bundle.putString(PlayerBroadCastReceiver.Extras.EXTRA_TITLE, currentMedia.getTitle());
			bundle.putString(PlayerBroadCastReceiver.Extras.EXTRA_ALBUM, currentMedia.getAlbumName());
			bundle.putString(PlayerBroadCastReceiver.Extras.EXTRA_ART, currentMedia.getArt());
			bundle.putInt(PlayerBroadCastReceiver.Extras.EXTRA_QUERY_POSITION, songCursor.getPosition());
			bundle.putString("mediaUri", mediaUri);
			bundle.putInt(PlayerBroadCastReceiver.Extras.EXTRA_TYPE, queryType);
			bundle.putString("mime", mimeType);
			PlaylistItem item = new PlaylistItem(uri, mimeType, currentMedia.getTitle(), mMediaPendingIntent);

			// Local files get a locally derived art URI; other items get the row's subtitle URI as
			// their remote subtitle.
			if (item.isLocalFile()) {
				String localArtUri = MediaUtils.getArtUriByMime(mimeType, currentMedia);
				bundle.putString(PlayerBroadCastReceiver.Extras.EXTRA_LOCALART, localArtUri);
				item.setLocalArtUri(localArtUri);
			} else {
				item.setRemoteSubtitle(currentMedia.getSubtitleUri());
			}
			item.setAlbum(currentMedia.getAlbumName());
			item.setArt(currentMedia.getArt());
			item.setSize(currentMedia.getSize());
			item.setDuration(currentMedia.getDuration());
			item.setHeadersExtra(currentMedia.getHeadersExtra());
			item.setQueryPosition(songCursor.getPosition());
			item.setQueryType(queryType);
			item.setShuffle(isShuffle);
			item.setRepeatType(loopType);
			item.setFilePath(currentMedia.getFilePath());
			item.setSubtitle(currentMedia.getSubtitleUri());
			item.setLocalId(currentMedia.getId());
			// The strategy comes from the static playerType, while the remote or local branch
			// follows the current player instance.
			final IPlayerStrategy strategy = getPlayerStrategy();
			if (isRemotePlayback()) {
				item = strategy.prepareRemotePlay(this, item, server, new SubtitlesDownloadCallback() {

					@Override
					public void onRequestedDownload(PlaylistItem item, String srtUrl) {
						// Cast playback waits until the subtitles are ready. Title and metadata
						// are then taken from the row this item was built from.
						downloadSrtFileForCast(item, srtUrl, automaticPlay, bundle, new SubtitlesReadyCallback() {
							@Override
							public void onSubtitlesReady(PlaylistItem item, boolean automaticPlay, Bundle bundle) {
								normalPlayBack(item, currentMedia, automaticPlay, bundle);
							}
						});
					}
				});
				if (item == null) {
					return;
				}
			} else {
				item = strategy.prepareLocalPlay(this, item, new SubtitlesDownloadCallback() {

					@Override
					public void onRequestedDownload(PlaylistItem item, String srtUrl) {
						downloadSrtFile(item, srtUrl);
					}
				});
				if (item == null) {
					return;
				}
			}
			normalPlayBack(item, currentMedia, automaticPlay, bundle);
		} catch (Exception e) {
			Log.e(TAG, "playMediaByPosition", e);
		}
	}

	/**
	 * With automaticPlay, anything that is not an image plays, and images play too when the player
	 * is remote; a local image instead stops whatever is playing. The item is always stored,
	 * recorded as recent media and pushed to the remote control metadata.
	 */
	private void normalPlayBack(PlaylistItem item, IPlayable currentMedia, boolean automaticPlay, Bundle bundle) {
		mMediaPlayer.setItem(item);
		if (automaticPlay) {
			if (!currentMedia.isImage() || mMediaPlayer.isRemotePlayback()) {
				mMediaPlayer.play();
			} else if (currentMedia.isImage() && mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
		} else {
			sendPlayerLocalBroadCast("eu.soltara.mediacast.broadcast.ACTION_ON_ITEM_CHANGED", bundle);
		}
		saveLastPlayedMedia(currentMedia);
		sendPlayerLocalBroadCast("eu.soltara.mediacast.broadcast.ACTION_ON_ITEM_CHANGED", bundle);
		updateMetadata(currentMedia);
	}

	/**
	 * Writes to the recent-media store through MediaCastDao, keyed by the media's own data.
	 */
	private void saveLastPlayedMedia(IPlayable currentMedia) {
		MediaCastDao.updateRecentMediaInfo(this, currentMedia);
	}

	/**
	 * Only videos keep a resume position. Remote playback rewrites the item URI, so there the
	 * record is keyed by the media's own URI, as updateRecentMediaInfo stored it and as
	 * sendBroadcastResumeMedia reads it back.
	 */
	public void saveVideoPosition() {

		// Does nothing for non-video items; failures, such as having no item, are logged.
		try {
			PlaylistItem playlistItem = mMediaPlayer.getItem();
			if (MediaUtils.isVideo(playlistItem.getMime())) {
				long position = mMediaPlayer.getCurrentPosition();
				String uri = playlistItem.getUri().toString();
				if (mMediaPlayer.isRemotePlayback()) {
					uri = mediaUri;
				}
				MediaCastDao.updateRecentMediaPosition(this, uri, position);
			}
		} catch (Exception e) {
			Log.e(TAG, "saveVideoPosition", e);
		}

	}

	/**
	 * Resets the stored position to 0, so a video that played to its end is not offered for
	 * resume. The key is chosen the same way as in saveVideoPosition.
	 */
	public void saveVideoCompletion() {

		try {
			PlaylistItem item = mMediaPlayer.getItem();
			if (MediaUtils.isVideo(item.getMime())) {
				String uri = item.getUri().toString();
				if (mMediaPlayer.isRemotePlayback()) {
					uri = mediaUri;
				}
				MediaCastDao.updateRecentMediaPosition(this, uri, 0L);
			}
		} catch (Exception e) {
			Log.e(TAG, "saveVideoCompletion", e);
		}

	}

	/**
	 * switchPlayer replaces this instance, so a reference held by a caller goes stale after any
	 * renderer change.
	 */
	public Player getMediaPlayer() {
		return mMediaPlayer;
	}

	/**
	 * Builds a new strategy on each call, and an unknown player type gets a NullStrategy.
	 */
	private IPlayerStrategy getPlayerStrategy() {
		IPlayerStrategy strategy;
		switch (playerType) {
		case PLAYER_LOCAL:
			strategy = new LocalPlayerStrategy();
			break;
		case PLAYER_CHROMECAST:
			strategy = new CastPlayerStrategy();
			break;
		case PLAYER_DLNA:
			strategy = new DlnaPlayerStrategy();
			break;
		default:
			strategy = new NullStrategy();
			break;
		}
		return strategy;
	}

	/**
	 * Downloads the subtitle bytes on the shared thread pool; DownloadSrtHandler receives the
	 * result.
	 */
	private void downloadSrtFile(PlaylistItem item, String srtUrl) {
		GetByteArrayTask task = new GetByteArrayTask(this, new DownloadSrtHandler(this, item));
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, srtUrl);
	}

	/**
	 * A static nested class, so it holds no implicit reference to the service; the service is
	 * passed in to handleOnContextActiveMessage instead.
	 */
	private static class DownloadSrtHandler extends ContextHandler<MediaService> {

		PlaylistItem item;

		public DownloadSrtHandler(MediaService context, PlaylistItem item) {
			super(context);
			this.item = item;
		}

		@Override
		public void handleOnContextActiveMessage(Message msg, MediaService context) {
			FileOutputStream fos = null;
			try {
				byte[] bytes = msg.getData().getByteArray("response");
				// The cache file name comes from the item title. FileOutputStream truncates any
				// existing file, so older content is replaced.
				String fileName = MediaUtils.getSubtitleCachePath(context, item.getTitle(), "srt");
				File file = new File(fileName);
				if (!file.exists()) {
					file.createNewFile();
				}
				fos = new FileOutputStream(file);
				fos.write(bytes);
				// The subtitle path is set only after the write succeeds, so a failed download
				// leaves the item's previous subtitle value.
				item.setSubtitle(fileName);
			} catch (Exception e) {
				Log.e(TAG, "handleOnContextActiveMessage", e);
			} finally {
				IoUtils.closeSilently(fos);
				// Runs in finally, so playback starts even when the download or the write failed.
				context.completeMediaExecution(item);
			}
		}
	}

	/**
	 * Plays the prepared item, then takes metadata from the queue cursor's current row, which is
	 * assumed to be the row the item was built from.
	 */
	private void completeMediaExecution(PlaylistItem item) {
		mMediaPlayer.setItem(item);
		mMediaPlayer.play();
		Cursor songCursor = getQueueCursor();
		IPlayable currentMedia = MediaUtils.getMediaByType(queryType, songCursor);
		saveLastPlayedMedia(currentMedia);
		updateMetadata(currentMedia);
	}

	/**
	 * Form used when switching routes: no automatic play flag and no bundle.
	 */
	private void downloadSrtFileForCast(PlaylistItem item, String srtUrl, SubtitlesReadyCallback readyCallback) {
		downloadSrtFileForCast(item, srtUrl, false, null, readyCallback);
	}

	/**
	 * If the .srt file is already cached, a .vtt copy is made next to it and the callback runs on
	 * this thread. The regex swaps the last extension, so "Title.srt" becomes "Title.vtt". If
	 * conversion throws an IOException, the callback is not called. Otherwise the file is
	 * downloaded first.
	 */
	private void downloadSrtFileForCast(PlaylistItem item, String srtUrl, boolean automaticPlay, Bundle bundle, SubtitlesReadyCallback readyCallback) {
		String fileName = MediaUtils.getSubtitleCachePath(this, item.getTitle(), "srt");
		if (MediaUtils.isSubtitleReady(fileName)) {
			String vttName = fileName.replaceFirst("\\..[^.]*$", ".vtt");
			try {
				MediaUtils.convertSrtToVttStream(fileName, vttName);
				readyCallback.onSubtitlesReady(item, automaticPlay, bundle);
			} catch (IOException e) {
				Log.e(TAG, "downloadSrtFileForCast", e);
			}
		} else {
			GetByteArrayTask task = new GetByteArrayTask(this, new DownloadSrtForCastHandler(this, item, automaticPlay, bundle, readyCallback));
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, srtUrl);
		}
	}

	/**
	 * Like DownloadSrtHandler but for the cast path: it writes the file and then always calls the
	 * ready callback in finally, even after a failure.
	 */
	private static class DownloadSrtForCastHandler extends ContextHandler<MediaService> {

		PlaylistItem item;
		boolean automaticPlay;
		Bundle bundle;
		SubtitlesReadyCallback readyCallback;

		public DownloadSrtForCastHandler(MediaService context, PlaylistItem item, boolean automaticPlay, Bundle bundle, SubtitlesReadyCallback readyCallback) {
			super(context);
			this.item = item;
			this.automaticPlay = automaticPlay;
			this.bundle = bundle;
			this.readyCallback = readyCallback;
		}

		@Override
		public void handleOnContextActiveMessage(Message msg, MediaService context) {
			FileOutputStream fos = null;
			try {
				byte[] bytes = msg.getData().getByteArray("response");
				String fileName = MediaUtils.getSubtitleCachePath(context, item.getTitle(), "srt");
				File file = new File(fileName);
				if (!file.exists()) {
					file.createNewFile();
				}
				fos = new FileOutputStream(file);
				fos.write(bytes);

			} catch (Exception e) {
				Log.e(TAG, "handleOnContextActiveMessage", e);
			} finally {
				IoUtils.closeSilently(fos);
				readyCallback.onSubtitlesReady(item, automaticPlay, bundle);
			}
		}
	}

	private Uri getMediaUri(IPlayable media) {
		return Uri.parse(media.getMediaUri());
	}

	/**
	 * Sends the same extras as sendBroadcastStatusChanged under a different action. Local toggles
	 * and onUpdateStatus use this one, and OnStatusChanged uses the other.
	 */
	private void sendBroadcastUpdateStatus() {
		Bundle bundle = new Bundle();
		bundle.putInt("eu.soltara.mediacast.broadcast.EXTRA_STATE", mState);
		bundle.putBoolean("shuffle", isShuffle);
		bundle.putInt("loopType", loopType);
		sendPlayerLocalBroadCast("eu.soltara.mediacast.broadcast.ACTION_UPDATE_STATUS", bundle);
	}

	private void sendBroadcastStatusChanged() {
		Bundle bundle = new Bundle();
		bundle.putInt("eu.soltara.mediacast.broadcast.EXTRA_STATE", mState);
		bundle.putBoolean("shuffle", isShuffle);
		bundle.putInt("loopType", loopType);
		sendPlayerLocalBroadCast("eu.soltara.mediacast.broadcast.ACTION_STATUS_CHANGED", bundle);
	}

	/**
	 * Asks the player to report its state again; the answer arrives through the status callbacks.
	 */
	private void getStatus() {
		if (mMediaPlayer != null) {
			mMediaPlayer.getStatus(true);
		}
	}

	/**
	 * Focus events are ignored during remote playback because they concern this device's audio
	 * output. A transient loss pauses once and records it, and a gain resumes only that pause. A
	 * permanent loss sets a preference flag that asks for a dialog, unless
	 * "show_audiofocus_dialog" is true, and stops playback when "audio_focus_stop" is set.
	 * Exceptions are swallowed.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		try {
			if (mMediaPlayer != null && mMediaPlayer.isRemotePlayback()) {
				return;
			}
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				Log.d(TAG, "onAudioFocusChange: LOSS_TRANSIENT");
				if (!audioFocusPaused) {
					audioFocusPaused = pause();
				}
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				Log.d(TAG, "onAudioFocusChange: AUDIOFOCUS_GAIN");
				if (audioFocusPaused) {
					audioFocusPaused = false;
					resume();
				}
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				Log.d(TAG, "onAudioFocusChange: AUDIOFOCUS_LOSS");
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
				if (mMediaPlayer.isPlaying()) {
					boolean avoidShowDialog = sp.getBoolean("show_audiofocus_dialog", false);
					if (!avoidShowDialog) {
						sp.edit().putBoolean("showAudioFocusLossDialog", true).commit();
					}
				}
				boolean stopOnFocusLoss = sp.getBoolean("audio_focus_stop", false);
				if (stopOnFocusLoss) {
					stop();
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Resumes a paused item or starts a stopped one. Images are skipped on the local player and
	 * still sent to remote players.
	 */
	public void playSelected() {
		try {
			PlaylistItem item = mMediaPlayer.getItem();
			if (mMediaPlayer.isPaused()) {
				if (!MediaUtils.isImage(item.getMime()) || mMediaPlayer.isRemotePlayback()) {
					mMediaPlayer.resume();
				}
			} else if (!mMediaPlayer.isPlaying()) {
				if (!MediaUtils.isImage(item.getMime()) || mMediaPlayer.isRemotePlayback()) {
					mMediaPlayer.play();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "playSelected", e);
		}
	}

	private void playFromQueryItem(PlayerQueryItem qItem) {
		playFromQueryItem(qItem, true);
	}

	/**
	 * Copies the query into the fields before getMediaCursor, which reads mimeType and sortOrder.
	 * When the result is empty, nothing plays and no acknowledgement is sent, but the empty cursor
	 * still becomes the queue.
	 */
	private void playFromQueryItem(PlayerQueryItem qItem, boolean automaticPlay) {
		queryType = qItem.getType();
		mimeType = qItem.getMime();
		mediaUri = qItem.getMediaUri();
		sortOrder = qItem.getSortOrder();
		position = qItem.getPosition();
		Cursor songCursor = getMediaCursor(queryType);
		if (songCursor.getCount() > 0) {
			songCursor.moveToPosition(position);
			playMediaByPosition(songCursor, automaticPlay);
			Bundle bundle = new Bundle();
			bundle.putParcelable(EXTRA_PLAYER_QUERY_ITEM, qItem);
			bundle.putInt("eu.soltara.mediacast.broadcast.EXTRA_STATE", mState);
			sendPlayerLocalBroadCast("eu.soltara.mediacast.fragment.player.ACK_MESSAGE", bundle);
		}
		swapCursor(songCursor);
	}

	/**
	 * Delegates to MediaUtils with the current mime filter and sort order.
	 */
	private Cursor getMediaCursor(int type) {
		Cursor songCursor = MediaUtils.getMediaCursor(this, type, mimeType, sortOrder);
		return songCursor;
	}

	/**
	 * A non-null previous sort order wins. Otherwise songs and videos get their provider defaults,
	 * and other types stay null; for example, TYPE_PLAYLIST with null returns null.
	 */
	public static String getSortOrderByType(int type, String prevSortOrder) {
		String sortOrder = prevSortOrder;
		if (sortOrder == null) {
			switch (type) {
			case TYPE_SONG:
				sortOrder = MediaUtils.SongsProvider.DEF_SORT_ORDER;
				break;
			case TYPE_VIDEO:
				sortOrder = MediaUtils.VideoProvider.DEF_SORT_ORDER;
				break;
			default:
				break;
			}
		}
		return sortOrder;
	}

	/**
	 * Uses LocalBroadcastManager, so only receivers in this process get it; null extras send a
	 * bare intent.
	 */
	private void sendPlayerLocalBroadCast(String action, Bundle extras) {
		Intent response = new Intent(action);
		if (extras != null) {
			response.putExtras(extras);
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(response);
	}

	/**
	 * Closes the old cursor before taking ownership of the new one, so only one queue cursor is
	 * ever open.
	 */
	private void swapCursor(Cursor repCursor) {
		if (queueCursor != null) {
			queueCursor.close();
		}
		queueCursor = repCursor;
	}

	private void seekTo(int position) {
		if (mMediaPlayer != null) {
			mMediaPlayer.seek(position);
		}
	}

	/**
	 * Actions other than play and pause only refresh the notification.
	 */
	private void togglePlayPause(String intentAction) {
		if (MediaService.ACTION_PLAY.equals(intentAction)) {
			play();
			if (mRemoteControlClient != null)
				mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
		} else if (MediaService.ACTION_PAUSE.equals(intentAction)) {
			pause();
			if (mRemoteControlClient != null)
				mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
		}

		sendNotification();
	}

	/**
	 * From IDLE the player starts from the beginning, because no item is prepared; any other state
	 * resumes. Exceptions are logged at debug level.
	 */
	private void play() {
		try {
			if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
				if (mState == MediaService.STATE_IDLE) {
					mMediaPlayer.play();
				} else {
					mMediaPlayer.resume();
				}
			}
		} catch (Exception e) {
			LogUtils.d(TAG, "play", e);
		}
	}

	/**
	 * Returns true only when playback was running and the pause call did not throw.
	 * onAudioFocusChange relies on this result. The video position is saved first so the resume
	 * record holds the point where playback paused.
	 */
	public boolean pause() {
		try {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				saveVideoPosition();
				mMediaPlayer.pause();
				return true;
			}
		} catch (Exception e) {
			LogUtils.d(TAG, "pause", e);
		}
		return false;
	}

	/**
	 * Acts only when the player reports paused.
	 */
	public void resume() {
		try {
			if (mMediaPlayer != null && mMediaPlayer.isPaused()) {
				mMediaPlayer.resume();
			}
		} catch (Exception e) {
			LogUtils.d(TAG, "pause", e);
		}
	}

	/**
	 * Saves the video position before stopping, so stopping mid-video can be resumed later.
	 */
	private void stop() {
		if (mMediaPlayer != null) {
			saveVideoPosition();
			mMediaPlayer.stop();
		}
	}

	/**
	 * The first call creates a local player with no route and registers this service as its
	 * callback. Later calls, such as ACTION_CREATE, reset the existing player instead.
	 */
	private void initMediaPlayer() {
		try {
			if (mMediaPlayer == null) {
				mMediaPlayer = Player.create(this, null, false);
				mMediaPlayer.setCallback(this);
				LogUtils.d(TAG, "mMediaPlayer Created");
			} else {
				mMediaPlayer.reset();
				LogUtils.d(TAG, "mMediaPlayer Resetted");
			}
		} catch (Exception e) {
			LogUtils.d(TAG, "initMediaPlayer", e);
		}
	}

	/**
	 * Runs once. It registers the media button receiver, requests music-stream focus up front, and
	 * builds the pending intent that items and the remote control client use.
	 */
	@SuppressWarnings("deprecation")
	private void initAudioManager() {
		try {
			if (mAudioManager == null) {
				mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
				mediaButtonReceiver = new ComponentName(this.getPackageName(), MediaButtonReceiver.class.getName());
				mAudioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
				mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
				Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				mediaButtonIntent.setComponent(mediaButtonReceiver);
				mMediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
				LogUtils.d(TAG, "mAudioManager Created");
			}
		} catch (Exception e) {
			LogUtils.d(TAG, "initAudioManager", e);
		}
	}

	/**
	 * Rebuilds the notification after a rotation, but only while paused or playing.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			if (mState == STATE_PAUSED || mState == STATE_PLAYING) {
				sendNotification();
			}
			break;

		case Configuration.ORIENTATION_LANDSCAPE:
			if (mState == STATE_PAUSED || mState == STATE_PLAYING) {
				sendNotification();
			}
			break;
		}
	}

	/**
	 * Clears any notifications left from an earlier instance of the service.
	 */
	private void initNotificationManager() {
		try {
			mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			mNotificationManager.cancelAll();
			LogUtils.d(TAG, "mNotificationManager Created");
		} catch (Exception e) {
			LogUtils.d(TAG, "initNotificationManager", e);
		}

	}

	/**
	 * Posts only when the manager exists, notifications are enabled, the queue has rows and
	 * playback is not idle. The content comes from the cursor's current row.
	 */
	@SuppressLint("NewApi")
	private void sendNotification() {
		try {
			if (mNotificationManager != null && canShowNotification && queueCursor != null && queueCursor.getCount() != 0) {
				if (mState != MediaService.STATE_IDLE) {
					IPlayable currentMedia = MediaUtils.getMediaByType(queryType, queueCursor);
					if (currentMedia != null) {
						Notification mNotification = NotificationUtil.getNotification(this, currentMedia, mMediaPlayer.isPlaying());
						mNotificationManager.notify(NOTIFICATION_ID, mNotification);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "sendNotification", e);
		}

	}

	/**
	 * Passes -1 as the widget id to target the broadcast generally rather than one widget.
	 */
	private void updateWidgets() {
		updateWidget(-1);
	}

	/**
	 * Uses Context.sendBroadcast rather than the local manager, so receivers outside this
	 * process's local bus get the update.
	 */
	private void updateWidget(int widgetID) {
		try {
			Cursor songCursor = getQueueCursor();
			if (songCursor != null && songCursor.getCount() != 0) {
				IPlayable currentMedia = MediaUtils.getMediaByType(queryType, songCursor);
				String currentSongAlbum = currentMedia.getAlbumName();
				String currentSongTitle = currentMedia.getTitle();
				String currentSongArtUri = currentMedia.getArt();
				Intent intent = new Intent();
				intent.setAction(UPDATE_WIDGET);
				intent.putExtra(WIDGET_SIZE_CHANGED_ID, widgetID);
				intent.putExtra(CURRENT_ALBUM_TITLE, currentSongAlbum);
				intent.putExtra(CURRENT_SONG_TITLE, currentSongTitle);
				intent.putExtra(CURRENT_SONG_ART_URI, currentSongArtUri);
				intent.putExtra(IS_PLAYING, mMediaPlayer.isPlaying());
				sendBroadcast(intent);
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "updateWidget", e);
		}
	}

	/**
	 * Stops before releasing and then clears the field, so a second call does nothing.
	 */
	private void destroyMediaPlayer() {
		try {
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
				LogUtils.d(TAG, "mMediaPlayer Destroyed");
			}
		} catch (Exception e) {
			LogUtils.d(TAG, "destroyMediaPlayer", e);
		}
	}

	/**
	 * Exceptions are caught, including the case where initAudioManager never set mAudioManager.
	 */
	private void destroyAudioManager() {
		try {
			mAudioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
			mAudioManager.abandonAudioFocus(this);
		} catch (Exception e) {
			LogUtils.d(TAG, "destroyAudioManager", e);
		}
	}

	private void destroyNotificationManager() {
		try {
			if (mNotificationManager != null) {
				mNotificationManager.cancelAll();
				mNotificationManager = null;
				LogUtils.d(TAG, "mNotificationManager Destroyed");
			}
		} catch (Exception e) {
			LogUtils.d(TAG, "destroyNotificationManager", e);
		}
	}

	/**
	 * The remote flag is added only when a player exists.
	 */
	@Override
	public void onError(int code) {

		Bundle bundle = new Bundle();
		bundle.putInt("eu.soltara.mediacast.broadcast.EXTRA_ERROR_CODE", code);
		if(mMediaPlayer != null){
			bundle.putBoolean("eu.soltara.mediacast.broadcast.EXTRA_ERROR_IS_REMOTE",mMediaPlayer.isRemotePlayback());
		}
		sendPlayerLocalBroadCast("eu.soltara.mediacast.broadcast.ACTION_ERROR", bundle);

	}

	/**
	 * Clears the saved resume position and announces completion before choosing what plays next.
	 * LOOP_NONE advances until the last row and then stops. LOOP_CURRENT replays the same row.
	 * LOOP_ALL shuffles, or advances and wraps from the last row to row 0; for example, with 3
	 * rows and the cursor on row 2 it plays row 0. Any other mode plays row 0.
	 */
	@Override
	public void onCompletion() {

		saveVideoCompletion();
		sendPlayerLocalBroadCast("eu.soltara.mediacast.broadcast.ACTION_COMPLETION", null);

		int position = 0;
		switch (loopType) {

		case LOOP_NONE:
			if (!queueCursor.isLast()) {
				position = getCursorNextPosition(true);
				if (queueCursor.moveToPosition(position)) {
					playMediaByPosition(queueCursor);
				}
			} else {
				// Not stop(), which would save the end as the position to resume at.
				mMediaPlayer.stop();
			}
			break;
		case LOOP_CURRENT:
			position = queueCursor.getPosition();
			if (queueCursor.moveToPosition(position)) {
				playMediaByPosition(queueCursor);
			}
			break;

		case LOOP_ALL:
			if (isShuffle) {
				position = getCursorNextPosition(true);
				if (queueCursor.moveToPosition(position)) {
					playMediaByPosition(queueCursor);
				}
			} else if (queueCursor.isLast()) {
				position = 0;
				if (queueCursor.moveToPosition(position)) {
					playMediaByPosition(queueCursor);
				}
			} else {
				position = getCursorNextPosition(true);
				if (queueCursor.moveToPosition(position)) {
					playMediaByPosition(queueCursor);
				}
			}
			break;

		default:
			if (queueCursor.moveToPosition(position)) {
				playMediaByPosition(queueCursor);
			}
			break;
		}
	}

	@Override
	public void onSeekComplete() {
		sendPlayerLocalBroadCast("eu.soltara.mediacast.broadcast.ACTION_SEEK_COMPLETE", null);
	}

	/**
	 * Marks playing, then tells listeners, offers any saved resume position, and refreshes the
	 * notification and widgets.
	 */
	@Override
	public void onPrepared() {
		sendPlayerLocalBroadCast("eu.soltara.mediacast.broadcast.ACTION_PREPARED", null);
		mState = STATE_PLAYING;
		sendBroadcastUpdateStatus();
		sendBroadcastResumeMedia();
		sendNotification();
		updateWidgets();
	}

	/**
	 * Skipped when resuming from pause. The recent-media record is looked up with the same key the
	 * save methods use, and only a position greater than 0 is announced.
	 */
	private void sendBroadcastResumeMedia() {
		try {
			if (!mMediaPlayer.isPaused()) {
				PlaylistItem playlistItem = mMediaPlayer.getItem();
				String mediaUri = playlistItem.getUri().toString();
				if (mMediaPlayer.isRemotePlayback()) {
					mediaUri = this.mediaUri;
				}
				RecentMedia recentMedia = MediaCastDao.getRecentMediaByUri(this, mediaUri);
				if (recentMedia != null && recentMedia.getLastPosition() > 0) {
					Intent intent = new Intent("eu.soltara.mediacast.broadcast.ACTION_RESUME_MEDIA_POSITION");
					intent.putExtra("mediaUri", mediaUri);
					intent.putExtra("eu.soltara.mediacast.broadcast.EXTRA_POSITION", recentMedia.getLastPosition());
					LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
					bm.sendBroadcast(intent);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "sendBroadcastResumeMedia", e);
		}
	}

	@Override
	public void OnBufferingUpdate(int percent) {
		Bundle bundle = new Bundle();
		bundle.putInt("eu.soltara.mediacast.broadcast.EXTRA_PERCENT", percent);
		sendPlayerLocalBroadCast("eu.soltara.mediacast.broadcast.ACTION_BUFFERING_UPDATE", bundle);
	}

	@Override
	public void OnProgressChanged(int position, int duration) {
		Bundle bundle = new Bundle();
		bundle.putInt("eu.soltara.mediacast.broadcast.EXTRA_POSITION", position);
		bundle.putInt("eu.soltara.mediacast.broadcast.EXTRA_DURATION", duration);
		sendPlayerLocalBroadCast("eu.soltara.mediacast.broadcast.ACTION_PROGRESS_CHANGED", bundle);
	}

	/**
	 * The player is the source for shuffle and loop here, so its values overwrite the service's
	 * copies before the broadcast.
	 */
	@Override
	public void OnStatusChanged(int state, boolean shuffle, int repeatType) {
		isShuffle = shuffle;
		loopType = repeatType;
		OnStatusChanged(state);
	}

	@Override
	public void OnStatusChanged(int state) {
		mState = state;
		sendBroadcastStatusChanged();
		updateWidgets();

	}

	/**
	 * Updates state and broadcasts UPDATE_STATUS but, unlike OnStatusChanged, leaves the widgets
	 * alone.
	 */
	@Override
	public void onUpdateStatus(int state) {
		mState = state;
		sendBroadcastUpdateStatus();
	}

	@Override
	public void onUpdateStatus(int state, boolean shuffle, int repeat) {
		isShuffle = shuffle;
		loopType = repeat;
		onUpdateStatus(state);
	}

	@Override
	public void onPlayerReleased() {
	}

	@Override
	public void setMediaPlayer(Player player) {
	}

	/**
	 * Passes the player's own bundle through unchanged.
	 */
	@Override
	public void onItemChanged(Bundle bundle) {
		sendPlayerLocalBroadCast("eu.soltara.mediacast.broadcast.ACTION_ON_ITEM_CHANGED", bundle);
	}

	/**
	 * Sends an empty string when the player reports null text; nothing is sent while subtitles are
	 * disabled.
	 */
	@Override
	@TargetApi(16)
	public void onTimedText(TimedText text) {
		if (isSubtitlesEnabled()) {
			String subtitles = "";
			if (text != null) {
				subtitles = text.getText();
			}
			Bundle bundle = new Bundle();
			bundle.putString("eu.soltara.mediacast.broadcast.EXTRA_TIMED_TEXT", subtitles);
			sendPlayerLocalBroadCast("eu.soltara.mediacast.broadcast.ACTION_ON_TIMED_TEXT", bundle);
		}
	}

	public final MediaRouter.Callback mMediaRouterCallback = new MediaRouter.Callback() {
		// Locks on this callback object. The containsKey check keeps a repeated add of the same
		// route from broadcasting again; the description reads "name (description)".
		@Override
		public void onRouteAdded(MediaRouter router, RouteInfo route) {
			synchronized (this) {
				if (!renderersMap.containsKey(route.getId())) {
					Renderer renderer = new Renderer();
					renderer.setDescription(route.getName() + " (" + route.getDescription() + ")");
					renderer.setRouteInfo(route);
					renderersMap.put(route.getId(), renderer);
					sendRenderChangedMessage();
				}
			}
		}

		// Broadcasts only when an entry was actually removed.
		@Override
		public void onRouteRemoved(MediaRouter router, RouteInfo route) {
			synchronized (this) {
				Renderer renderer = renderersMap.get(route.getId());
				if (renderer != null) {
					renderersMap.remove(route.getId());
					sendRenderChangedMessage();
				}
			}
		}

		// switchPlayer carries the item over from the old player, so the cast-prepared item is set
		// on the old player before the switch. A null item from the strategy returns here, and the
		// subtitle callback then performs the switch later. With no item loaded, the switch
		// happens at once. The remote control client is registered only for routes that support
		// remote playback.
		@Override
		public void onRouteSelected(MediaRouter router, final RouteInfo route) {
			try {
				PlaylistItem item = mMediaPlayer.getItem();
				if (item != null) {
					final IPlayerStrategy strategy = new CastPlayerStrategy();
					item = strategy.prepareRemotePlay(MediaService.this, item, server, new SubtitlesDownloadCallback() {
						@Override
						public void onRequestedDownload(PlaylistItem item, String srtUrl) {
							downloadSrtFileForCast(item, srtUrl, new SubtitlesReadyCallback() {
								@Override
								public void onSubtitlesReady(PlaylistItem item, boolean automaticPlay, Bundle bundle) {
									mMediaPlayer.setItem(item);
									mMediaPlayer = switchPlayer(PLAYER_CHROMECAST, route);
									if (route.supportsControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)) {
										registerRemoteControlClient();
										updateMetadata();
									}

								}
							});
						}
					});
					if (item == null) {
						return;
					}
					mMediaPlayer.setItem(item);
				}
				mMediaPlayer = switchPlayer(PLAYER_CHROMECAST, route);
				if (route.supportsControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)) {
					registerRemoteControlClient();
					updateMetadata();
				}
			} catch (Exception e) {
				Log.e(TAG, "onRouteSelected", e);
			}
		}

		// Stops the web server, detaches the remote control client, and returns to a local player
		// only if the current one is remote.
		@Override
		public void onRouteUnselected(MediaRouter router, RouteInfo route) {
			if (server != null) {
				server.stop();
			}
			unregisterRemoteControlClient();
			if (mMediaPlayer.isRemotePlayback()) {
				mMediaPlayer = switchPlayer(PLAYER_LOCAL, null);
			}
		}
	};

	/**
	 * Sets the static playerType first, so later getPlayerStrategy calls see the new type, then
	 * creates the new player. The item and its duration come from the old player, or from the
	 * current row's bundle when there is no item. The old player is then stopped, released and
	 * reported as IDLE. The caller must assign the returned player to mMediaPlayer, because this
	 * method does not set the field.
	 */
	private Player switchPlayer(int type, Object config) {
		Player mMediaPlayer = null;
		playerType = type;
		switch (type) {
		case PLAYER_LOCAL:
			mMediaPlayer = Player.create(this, null, false);
			if (server != null && server.isAlive()) {
				server.stop();
			}
			break;
		case PLAYER_CHROMECAST:
			RouteInfo route = (RouteInfo) config;
			mMediaPlayer = Player.create(this, route, false);
			break;
		case PLAYER_DLNA:
			Device device = (Device) config;
			mMediaPlayer = Player.createDlnaPlayer(this, device, connectionService);
			break;
		}
		Bundle bundle;
		PlaylistItem item = null;
		int duration = 0;
		if (this.mMediaPlayer != null) {
			item = this.mMediaPlayer.getItem();
			if (item != null) {
				duration = item.getTotalDuration();
			} else {
				bundle = getCurrentSongBundle();
				if (bundle != null)
					duration = bundle.getInt("eu.soltara.mediacast.broadcast.EXTRA_DURATION");
			}
			this.mMediaPlayer.stop();
			this.mMediaPlayer.release();
			OnStatusChanged(MediaService.STATE_IDLE, isShuffle, loopType);
		}
		mMediaPlayer.setItem(item);
		mMediaPlayer.setCallback(this);
		OnProgressChanged(0, duration);
		return mMediaPlayer;
	}

	/**
	 * Only on API 14 and above. The client is attached to both the audio manager and the router,
	 * advertises play/pause, previous and next, and starts out in the playing state.
	 */
	private void registerRemoteControlClient() {
		if (Build.VERSION.SDK_INT >= 14) {
			mRemoteControlClient = new RemoteControlClient(mMediaPendingIntent);
			mAudioManager.registerRemoteControlClient(mRemoteControlClient);
			mMediaRouter.addRemoteControlClient(mRemoteControlClient);
			int controlFlags = RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
					| RemoteControlClient.FLAG_KEY_MEDIA_NEXT;

			mRemoteControlClient.setTransportControlFlags(controlFlags);
			mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
		}
	}

	/**
	 * Clears the transport flags before detaching and then sets the field to null, so a second
	 * call does nothing.
	 */
	private void unregisterRemoteControlClient() {
		if (mRemoteControlClient != null) {
			mRemoteControlClient.setTransportControlFlags(0);
			mAudioManager.unregisterRemoteControlClient(mRemoteControlClient);
			mMediaRouter.removeRemoteControlClient(mRemoteControlClient);
			mRemoteControlClient = null;
		}
	}

	/**
	 * Uses the cursor's current row and does nothing without a non-empty queue.
	 */
	private void updateMetadata() {
		if (queueCursor != null && queueCursor.getCount() > 0) {
			IPlayable currentMedia = MediaUtils.getMediaByType(queryType, queueCursor);
			updateMetadata(currentMedia);
		}
	}

	/**
	 * Only with a registered client. editMetadata(true) replaces the previous title and album. The
	 * artwork loads asynchronously and is added with editMetadata(false), which keeps the text
	 * already set. For songs, when the MediaUtils flag is on, the art URL is replaced by one built
	 * from normalized album and artist names. Images get no artwork load.
	 */
	private void updateMetadata(IPlayable currentMedia) {
		if (currentMedia != null && mRemoteControlClient != null) {
			RemoteControlClient.MetadataEditor editor = mRemoteControlClient.editMetadata(true);
			editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, currentMedia.getTitle());
			editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, currentMedia.getAlbumName());
			editor.apply();
			String url = currentMedia.getArt();

			if (ISong.class.isAssignableFrom(currentMedia.getClass())) {
				ISong song = (ISong) currentMedia;
				if (MediaUtils.LASTFM_ENABLED) {
					url = System.getProperty("musicmind.services", "https://203.0.113.10:8447") + "/musicmind/services/album/getArt?album=" + MediaUtils.normalize(song.getAlbumName()) + "&artist="
							+ MediaUtils.normalize(song.getArtistName()) + "&size=mega";
				}
			}
			if (url != null && !currentMedia.isImage()) {
				ImageLoader.getInstance().loadImage(this, url, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, Object extra) {
						if (loadedImage != null) {
							try {
								RemoteControlClient.MetadataEditor editor = mRemoteControlClient.editMetadata(false);
								editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, loadedImage);
								editor.apply();
							} catch (Exception e) {
								Log.e(TAG, "onLoadingComplete", e);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Only a local player draws to a surface; remote players ignore the holder.
	 */
	public void setSurface(SurfaceHolder holderEx) {
		if (mMediaPlayer != null && !mMediaPlayer.isRemotePlayback()) {
			mMediaPlayer.setDisplay(holderEx);
		}
	}

	public void destroyDisplay() {
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(null);
		}
	}

	/**
	 * For remote playback on a router-selected renderer, selecting the default route makes
	 * onRouteUnselected switch back to local, and the broadcast marks the source as cast. Local
	 * playback is just stopped. Both paths set preference flags that ask the UI for a limit
	 * dialog.
	 */
	@Override
	public void onPreventiveStop() {
		try {
			boolean isCast = false;
			if (mMediaPlayer.isRemotePlayback()) {
				if (selectedRenderer != null && selectedRenderer.getRouteInfo() != null) {
					mMediaRouter.getDefaultRoute().select();
					isCast = true;
				}
			} else {
				mMediaPlayer.stop();
			}
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("showCastLimitDialog", true).putBoolean("limitSource", mMediaPlayer.isRemotePlayback()).commit();
			LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
			Intent intent = new Intent("eu.soltara.mediacast.broadcast.ACTION_PREVETIVE_STOP");
			intent.putExtra("eu.soltara.mediacast.PREVETIVE_STOP_SOURCE_EXTRA", isCast);
			bm.sendBroadcast(intent);
		} catch (Exception e) {
			Log.e(TAG, "onPreventiveStop", e);
		}
	}

	@Override
	public void onSubtitlesStatusChanged(boolean enabled) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("eu.soltara.mediacast.broadcast.SUBS_ENABLED", enabled);
		sendPlayerLocalBroadCast("eu.soltara.mediacast.broadcast.ACTION_SUBTITLES_STATUS_CHANGED", bundle);
	}

	@Override
	public void onSubtitlesPrepared(boolean enabled) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("eu.soltara.mediacast.broadcast.SUBS_ENABLED", enabled);
		sendPlayerLocalBroadCast("eu.soltara.mediacast.broadcast.ACTION_SUBTITLES_PREPARED", bundle);
	}

	/**
	 * Reads the size only from a local player by casting it to LocalPlayer. It returns -1 for
	 * remote playback, when there is no player, or on failure.
	 */
	public int getVideoWidth() {
		try {
			if (mMediaPlayer != null && !mMediaPlayer.isRemotePlayback()) {
				LocalPlayer player = (LocalPlayer) mMediaPlayer;
				return player.getVideoWidth();

			}
		} catch (Exception e) {
		}
		return -1;
	}

	public int getVideoHeight() {
		try {
			if (mMediaPlayer != null && !mMediaPlayer.isRemotePlayback()) {
				LocalPlayer player = (LocalPlayer) mMediaPlayer;
				return player.getVideoHeight();
			}
		} catch (Exception e) {
		}
		return -1;
	}

	/**
	 * Returns 0 for remote playback, where this service does not read a position.
	 */
	public int getCurrentPosition() {
		try {
			if (mMediaPlayer != null && !mMediaPlayer.isRemotePlayback()) {
				LocalPlayer player = (LocalPlayer) mMediaPlayer;
				return player.getCurrentPosition();
			}
		} catch (Exception e) {
		}
		return 0;
	}

	public boolean isRemotePlayback() {
		return mMediaPlayer != null ? mMediaPlayer.isRemotePlayback() : false;
	}

	/**
	 * Binds only on Wi-Fi and only when no UPnP service is held or being bound yet.
	 */
	public void startConnectionService() {
		// bindService returns immediately and connectionService is set later in
		// onServiceConnected; connectionBound covers the gap between the two.
		boolean isConnected = MediaCastApp.isWifiConnected(this);
		if (connectionService == null && !connectionBound && isConnected) {
			connectionBound = bindService(new Intent(this, UpnpConnectionService.class), serviceConnection, BIND_AUTO_CREATE);
		}
	}

	/**
	 * Clears the flag before unbinding and ignores unbind errors. The service reference and device
	 * renderers are dropped even if no binding existed.
	 */
	public void stopConnectionService() {
		try {
			if (connectionBound) {
				connectionBound = false;
				unbindService(serviceConnection);
			}
		} catch (Exception e) {
		}
		connectionService = null;
		clearDlnaDevices();
	}

	/**
	 * Iterates over a copy and removes only entries that have a device, so media router routes
	 * stay listed; the new count is broadcast every time.
	 */
	private void clearDlnaDevices() {
		try {
			Map<String, Renderer> mapCopy = new HashMap<String, Renderer>(renderersMap);
			for (String id : mapCopy.keySet()) {
				Renderer renderer = mapCopy.get(id);
				if (renderer != null && renderer.getDevice() != null) {
					renderersMap.remove(id);
				}
			}
			sendRenderChangedMessage();
		} catch (Exception e) {
			Log.e(TAG, "clearDlnaDevices", e);
		}
	}

	/**
	 * Returns the live concurrent map, not a copy.
	 */
	public Map<String, Renderer> getRendersMap() {
		return renderersMap;
	}

	private void sendRenderChangedMessage() {
		Intent intent = new Intent("eu.soltara.mediacast.broadcast.ACTION_RENDERER_CHANGED");
		intent.putExtra("eu.soltara.mediacast.broadcast.EXTRA_RENDERERS_SIZE", renderersMap.size());
		LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
		bm.sendBroadcast(intent);
	}

	private void sendRenderSelectedMessage(Renderer renderer) {
		Intent intent = new Intent("eu.soltara.mediacast.broadcast.ACTION_RENDERER_SELECTED");
		intent.putExtra("eu.soltara.mediacast.broadcast.EXTRA_RENDERER_DESCRIPTION", renderer.getDescription());
		LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
		bm.sendBroadcast(intent);
	}

	private void sendRenderDisconnectedMessage() {
		Intent intent = new Intent("eu.soltara.mediacast.broadcast.ACTION_RENDERER_DISCONNECTED");
		LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
		bm.sendBroadcast(intent);
	}

	/**
	 * A route renderer is selected through the router, which then calls onRouteSelected. A device
	 * renderer has its item prepared by the UPnP strategy without a subtitle callback and set on
	 * the old player for switchPlayer to carry over, and playback starts at once. Without an item,
	 * the selection is still stored and announced. An id that is not in the map ends in the catch.
	 */
	private void onRendererSelected(String rendererId) {
		try {
			Renderer renderer = renderersMap.get(rendererId);
			selectedRenderer = renderer;
			if (renderer.getRouteInfo() != null) {
				mMediaRouter.selectRoute(renderer.getRouteInfo());
			} else {
				PlaylistItem item = mMediaPlayer.getItem();
				if (item != null) {
					IPlayerStrategy strategy = new DlnaPlayerStrategy();
					item = strategy.prepareRemotePlay(MediaService.this, item, server, null);
					mMediaPlayer.setItem(item);
					mMediaPlayer = switchPlayer(PLAYER_DLNA, renderer.getDevice());
					mMediaPlayer.play();
				}
			}
			sendRenderSelectedMessage(selectedRenderer);
		} catch (Exception e) {
			Log.e(TAG, "onRendererSelected", e);
		}
	}

	/**
	 * A route renderer returns to the default route, and onRouteUnselected does the switch. A
	 * device renderer switches to local here and stops the server. The selection is cleared
	 * afterwards in every case, including after an exception.
	 */
	private void onRendererDisconnected() {
		try {
			if (selectedRenderer != null) {
				if (selectedRenderer.getRouteInfo() != null) {
					RouteInfo route = mMediaRouter.getDefaultRoute();
					mMediaRouter.selectRoute(route);
				} else {
					mMediaPlayer = switchPlayer(PLAYER_LOCAL, null);
					if (server.isAlive()) {
						server.stop();
					}
				}
				sendRenderDisconnectedMessage();
			}
		} catch (Exception e) {
			Log.e(TAG, "onRendererDisconnected", e);
		}
		selectedRenderer = null;
	}

	public Renderer getSelectedRenderer() {
		return selectedRenderer;
	}

	/**
	 * Exactly one of routeInfo or device is set by the code that creates it. The description plays
	 * no part in equality.
	 */
	public class Renderer {

		private String description;
		private RouteInfo routeInfo;
		private Device device;

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public RouteInfo getRouteInfo() {
			return routeInfo;
		}

		public void setRouteInfo(RouteInfo routeInfo) {
			this.routeInfo = routeInfo;
		}

		public Device getDevice() {
			return device;
		}

		public void setDevice(Device device) {
			this.device = device;
		}

		/**
		 * Hashes the outer service, the device and the route, matching equals.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + (device == null ? 0 : device.hashCode());
			result = prime * result + ((routeInfo == null) ? 0 : routeInfo.hashCode());
			return result;
		}

		/**
		 * Compares the device and the route, so a Renderer rebuilt for the same device still
		 * equals the selected one; deviceRemoved depends on this.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Renderer other = (Renderer) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (device == null) {
				if (other.device != null)
					return false;
			} else if (!device.equals(other.device))
				return false;
			if (routeInfo == null) {
				if (other.routeInfo != null)
					return false;
			} else if (!routeInfo.equals(other.routeInfo))
				return false;
			return true;
		}

		private MediaService getOuterType() {
			return MediaService.this;
		}

	}

	/**
	 * The start of discovery counts as an add and a failed discovery as a removal; local devices
	 * are ignored.
	 */
	class BrowseRegistryListener extends DefaultRegistryListener {

		@Override
		public void remoteDeviceDiscoveryStarted(Registry registry,
				final RemoteDevice device) {
			
			deviceAdded(device);
		}

		@Override
		public void remoteDeviceDiscoveryFailed(final Registry registry,
				final RemoteDevice device, final Exception ex) {
			
			deviceRemoved(device);
		}

		@Override
		public void remoteDeviceAdded(Registry registry,
				final RemoteDevice device) {
			deviceAdded(device);
		}

		@Override
		public void remoteDeviceRemoved(final Registry registry,
				final RemoteDevice device) {
			deviceRemoved(device);
		}

		@Override
		public void localDeviceAdded(Registry registry,
				final LocalDevice device) {
		}

		@Override
		public void localDeviceRemoved(final Registry registry,
				final LocalDevice device) {
		}

		/**
		 * Each call makes a new Renderer and put replaces any entry with the same UDN; a change
		 * broadcast follows every call.
		 */
		public void deviceAdded(final Device device) {
			
			try {
				String renderId = device.getIdentity().getUdn().toString();
				Renderer mediaRenderer = new Renderer();
				mediaRenderer.setDevice(device);
				mediaRenderer.setDescription(device.getDisplayString());
				renderersMap.put(renderId, mediaRenderer);
				sendRenderChangedMessage();
			} catch (Exception e) {
				Log.e(TAG, "deviceAdded", e);
			}
		}

		/**
		 * When the removed device is the selected renderer, playback is disconnected first.
		 * Looper.prepare gives threads without a Looper one, for code reached from
		 * onRendererDisconnected that needs it.
		 */
		public void deviceRemoved(final Device device) {
			try {
				String rendereId = device.getIdentity().getUdn().toString();
				Renderer removed = renderersMap.get(rendereId);
				if(removed != null){
					renderersMap.remove(rendereId);
					if(removed.equals(selectedRenderer)){
						if (Looper.myLooper() == null) {
							Looper.prepare();
						}
						onRendererDisconnected();
					}
					sendRenderChangedMessage();
				}
				
			} catch (Exception e) {
				Log.e(TAG, "deviceRemoved", e);
			}
		}
	}
	
	/**
	 * Gesture state: wasNear marks a pending near reading, lastNearStamp is its time in
	 * milliseconds, and NEAR_DELAY is the longest near-to-far gap in milliseconds that still
	 * counts.
	 */
	Sensor proximitySensor;
	boolean wasNear;
	long lastNearStamp;
	final int NEAR_DELAY = 1000;

	/**
	 * A reading of 0 means near and records the time. The next non-zero reading completes a
	 * gesture only if it comes within NEAR_DELAY; for example, near at 5000 ms and far at 5600 ms
	 * triggers the action, while far at 6200 ms does not.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		Sensor sensor = event.sensor;
		if (sensor.getType() == Sensor.TYPE_PROXIMITY) {
			if (event.values[0] == 0) {
				wasNear = true;
				Date now = new Date();
				lastNearStamp = now.getTime();
			}else{
				if(wasNear){
					wasNear = false;
					if(isValidSensorMovement()){
						doProximityAction();
					}
				}
			}
		}
	}

	/**
	 * The "proximity_action" preference defaults to "0". "0" means next, "1" means play/pause, and
	 * any other value means previous.
	 */
	private void doProximityAction() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String prefAction = sp.getString("proximity_action", "0");
		if("0".equals(prefAction)){
			nextSong();
		}else if("1".equals(prefAction)){
			togglePlayPause();	
		}else{
			prevSong();
		}
	}

	/**
	 * Measures from the last near reading to now in milliseconds, with the limit inclusive, so a
	 * gap of exactly 1000 ms still counts.
	 */
	private boolean isValidSensorMovement() {
		Date now = new Date();
		long currentStamp = now.getTime();
		return (currentStamp - lastNearStamp <= NEAR_DELAY);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}


}
