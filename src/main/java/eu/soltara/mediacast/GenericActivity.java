/*
 * Base activity that screens showing the media library extend. It supplies the theme, status bar,
 * toolbar, image loader and shared transitions, plus the actions that lists and dialogs call:
 * play, queue, playlist, edit, delete, recolor and open externally. Playback and queue changes are
 * sent as intents to MediaService. Deletions first show a ChoiceDialogFragment whose static
 * handler calls back into a matching handle* method with the dialog's bundle. A local broadcast
 * receiver is live only between onResume and onPause. The premium purchase runs as a chain of
 * callbacks: buyApp, billing setup, inventory query, purchase flow, then onActivityResult or the
 * purchase listener, and it ends by writing the PREMIUM preference.
 */
package eu.soltara.mediacast;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Toast;

import bs.core.handler.ActivityHandler;

import com.google.analytics.tracking.android.EasyTracker;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import eu.soltara.loader.core.ImageCache;
import eu.soltara.loader.core.ImageLoader;
import eu.soltara.loader.core.listener.SimpleImageLoadingListener;
import eu.soltara.loader.display.CacheExtra;
import eu.soltara.mediacast.app.MediaCastApp;
import eu.soltara.mediacast.billing.util.IabHelper;
import eu.soltara.mediacast.billing.util.IabResult;
import eu.soltara.mediacast.billing.util.Inventory;
import eu.soltara.mediacast.billing.util.Purchase;
import eu.soltara.mediacast.bitmap.ColorAlbumProcessor;
import eu.soltara.mediacast.ble.BLEDevice;
import eu.soltara.mediacast.broadcasts.PlayerBroadCastReceiver;
import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.dialog.ChangeColorDialogFragment;
import eu.soltara.mediacast.dialog.EditImageDialogFragment;
import eu.soltara.mediacast.dialog.SmartHouseCastSelectionDialog;
import eu.soltara.mediacast.dialog.generic.ChoiceDialogFragment;
import eu.soltara.mediacast.dialog.generic.ErrorDialogFragment;
import eu.soltara.mediacast.dialog.generic.PreferenceMessageDialogFragment;
import eu.soltara.mediacast.dialog.generic.StopPlaybackOnFocusLossDialogFragment;
import eu.soltara.mediacast.dialog.music.ChoosePlaylistDialogFragment;
import eu.soltara.mediacast.dialog.music.EditAlbumDialogFragment;
import eu.soltara.mediacast.dialog.music.EditArtistDialogFragment;
import eu.soltara.mediacast.dialog.music.EditId3DialogFragment;
import eu.soltara.mediacast.dialog.music.EditPlaylistDialogFragment;
import eu.soltara.mediacast.dialog.music.EditSongDialogFragment;
import eu.soltara.mediacast.dialog.video.EditVideoDialogFragment;
import eu.soltara.mediacast.fragment.player.SongQueueFragment;
import eu.soltara.mediacast.log.LogUtils;
import eu.soltara.mediacast.media.PlaylistItem;
import eu.soltara.mediacast.model.Album;
import eu.soltara.mediacast.model.Artist;
import eu.soltara.mediacast.model.IMedia;
import eu.soltara.mediacast.model.IPlayable;
import eu.soltara.mediacast.model.ISong;
import eu.soltara.mediacast.model.Image;
import eu.soltara.mediacast.model.LocalFile;
import eu.soltara.mediacast.model.Mp3Song;
import eu.soltara.mediacast.model.PersistenceUtil;
import eu.soltara.mediacast.model.PlayList;
import eu.soltara.mediacast.model.PlayerQueryItem;
import eu.soltara.mediacast.model.Song;
import eu.soltara.mediacast.model.Video;
import eu.soltara.mediacast.preference.PreferenceUtil;
import eu.soltara.mediacast.providers.BleDeviceProvider;
import eu.soltara.mediacast.services.MediaService;
import eu.soltara.mediacast.util.CryptService;
import eu.soltara.mediacast.util.ImageUtil;
import eu.soltara.mediacast.util.LoaderUtil;
import eu.soltara.mediacast.util.PlaylistUtil;
import eu.soltara.mediacast.util.QueueUtil;
import eu.soltara.mediacast.util.ThemeUtil;
import eu.soltara.musicmind.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.item.Item;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Subclasses supply the layout and restore their own state through the two abstract methods, and
 * onCreate calls both of them. Every dialog opened here, apart from complain's error dialog, is
 * shown under one shared fragment tag.
 */
public abstract class GenericActivity extends AppCompatActivity {

	/**
	 * Passed to IabHelper each time registerInAppBilling builds a billing helper.
	 */
	public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	// Debug tag, for logging
	protected static final String TAG = GenericActivity.class.getSimpleName();

	/**
	 * Fragment tag used only by complain for the billing error dialog.
	 */
	private static final String ERROR_DIALOG_TAG = "ERROR_DIALOG_TAG";

	/**
	 * Layout view used as the Snackbar anchor in removeSongFromQueue; when a subclass layout lacks
	 * it, no undo Snackbar or deferred service update happens.
	 */
	protected final int MAIN_FRAGMENT_ID = R.id.main_content;

	/**
	 * Tag under which the queue fragment is looked up so an undo can restore its scroll position.
	 */
	protected final String SONG_QUEUE_TAG = "eu.soltara.mediacast.SONG_QUEUE_TAG";
	/**
	 * Written in onSaveInstanceState as true when the toolbar is GONE, so restoring code can hide
	 * it again.
	 */
	public static final String SAVED_STATE_ACTION_BAR_HIDDEN = "saved_state_action_bar_hidden";

	protected Toolbar toolbar;
	/**
	 * Resolved in onCreate, saved under "theme" and forwarded as the "theme" extra to
	 * VideoActivity, ArtistActivity and AlbumActivity so they open with the same style; the
	 * recolor features and the cache key choice also read it.
	 */
	protected int mThemeId;

	/**
	 * Milliseconds between removing a queue item and telling MediaService about it, which leaves
	 * the Snackbar's undo time to cancel the update.
	 */
	protected final int SNACKBAR_UNDO_DELAY = 4000;
	/**
	 * Handler bound to the looper of the thread that builds the activity; removeSongFromQueue
	 * clears it before each post, so it holds at most one pending queue update.
	 */
	Handler undoHandler = new Handler();

	public int getThemeId() {
		return mThemeId;
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets the Calligraphy library apply its font handling to every
		// view this activity inflates.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	/**
	 * Called from onCreate only when saved state exists, before the theme is applied and before
	 * the content view is set.
	 */
	protected abstract void initVariablesFromInstanceState(Bundle savedInstanceState);

	/**
	 * Layout id that initContentView inflates; it must contain a Toolbar with id toolbar.
	 */
	protected abstract int getMainLayout();

	/**
	 * Registered with LocalBroadcastManager in onResume for the preventive-stop and
	 * resume-position actions and unregistered in onPause, so these callbacks only reach a resumed
	 * activity.
	 */
	BroadcastReceiver playerBroadCastReceiver = new PlayerBroadCastReceiver() {

		@Override
		public void onPreventiveStop(boolean playerType) {
			showDialogForPreventiveStop(playerType);

		}

		@Override
		public void onResumeMedia(String mediaUri, long lastPosition) {
			// A position of zero or less shows no dialog, so playback simply goes on from where it
			// is. Any positive value is formatted into the resume message and also kept in the
			// bundle, so the handler can seek back to that exact point.
			if (lastPosition > 0) {
				try {
					String formatTime = MediaUtils.formatTime((int) lastPosition);
					String resumeMsg = String.format(GenericActivity.this.getString(R.string.resumeVideoMessage), formatTime);
					String resumeTitle = GenericActivity.this.getString(R.string.resumeVideoTitle);
					String resumePositive = GenericActivity.this.getString(R.string.resumeVideoButton);
					String resumeNegative = GenericActivity.this.getString(R.string.fromBeginningVideoButton);
					Bundle bundle = new Bundle();
					bundle.putLong("lastPosition", lastPosition);
					// The bundle goes with the dialog so ResumeHandler can read "lastPosition"
					// back. The icon argument 0 passes no icon, and the two button labels offer
					// resuming or restarting.
					ChoiceDialogFragment dialog = ChoiceDialogFragment.getInstance(resumeMsg, new ResumeHandler(GenericActivity.this), bundle, resumeTitle, 0,
							resumePositive, resumeNegative);
					dialog.show(GenericActivity.this.getSupportFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");
				} catch (Exception e) {
					Log.e(TAG, "onResumeMedia", e);
				}
			}
		}
	};

	/**
	 * Static, so the dialog holds the activity through ActivityHandler rather than through an
	 * implicit outer reference. It reads the same "lastPosition" key that onResumeMedia stored and
	 * asks the activity to seek there.
	 */
	private static class ResumeHandler extends ActivityHandler<GenericActivity> {

		public ResumeHandler(GenericActivity activity) {
			super(activity);
		}

		@Override
		public void handleOnActivityActiveMessage(Message msg, GenericActivity activity) {
			long lastPosition = msg.getData().getLong("lastPosition");
			activity.resumeMedia(lastPosition);
		}
	}

	/**
	 * Sends SEEK_TO to MediaService with the position narrowed to int, the type the service extra
	 * is written with; a failure to start the service is logged and ignored.
	 */
	private void resumeMedia(long lastPosition) {
		try {
			Intent i = new Intent(this, MediaService.class);
			i.setAction("eu.soltara.mediacast.action.SEEK_TO");
			i.putExtra("eu.soltara.mediacast.action.extra.EXTRA_SEEK_TO_POSITION", (int) lastPosition);
			startService(i);
		} catch (Exception e) {
			Log.e(TAG, "resumeMedia", e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Theme order: the saved "theme" key, then the launching intent's "theme" extra, then the
		// stored preference through ThemeUtil. With saved state that lacks "theme", or with no
		// saved state and no intent, mThemeId stays 0 and setTheme is not called.
		if (savedInstanceState != null) {
			initVariablesFromInstanceState(savedInstanceState);
			if (savedInstanceState.containsKey("theme")) {
				mThemeId = savedInstanceState.getInt("theme");
				setTheme(mThemeId);
			}
		} else {
			if (intent != null) {
				Bundle extras = intent.getExtras();

				if (extras != null && extras.containsKey("theme")) {
					mThemeId = extras.getInt("theme");
					setTheme(mThemeId);
				} else {
					mThemeId = ThemeUtil.getThemeIdByPref(this);
					setTheme(mThemeId);
				}
			}
		}
		// On Lollipop and later the status bar takes colorPrimaryDark from the theme that was just
		// applied, or 0 if the attribute is missing. The flag is what makes the window draw that
		// colour, and the TypedArray is recycled once read.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			TypedArray attributes = getTheme().obtainStyledAttributes(new int[] { R.attr.colorPrimaryDark });
			int statusBarColor = attributes.getColor(0, 0);
			attributes.recycle();
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(statusBarColor);
		}
		// One transaction is handed to initContentView so subclasses can add their fragments to
		// it; it is committed only after the content view exists.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		initContentView(ft, savedInstanceState);
		ft.commit();
		findViewById(R.id.player);
		// The image loader is set up last, after the layout is in place.
		initLoader();

	}

	/**
	 * Empty hook that scrolling views call with a vertical offset; subclasses override it to
	 * react.
	 */
	public void onVerticalMove(float y) {

	}

	/**
	 * Initialises the shared loader for this activity through LoaderUtil, then resumes it.
	 */
	protected void initLoader() {
		LoaderUtil.initLoader(GenericActivity.this);
		ImageLoader.resume();
	}

	public Toolbar getToolBar() {
		return toolbar;
	}

	/**
	 * Inflates the subclass layout and makes its toolbar the support action bar, so getToolBar,
	 * hideToolBar and the translation code all act on that view.
	 */
	protected void initContentView(FragmentTransaction ft, Bundle savedInstanceState) {
		setContentView(getMainLayout());
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The enter transition is held back until the first pre-draw pass. The listener
			// removes itself before starting the transition, so it runs once, and returning true
			// lets that frame draw.
			this.postponeEnterTransition();
			// To ensure you don't capture the shared element before fully drawn
			final View decor = getWindow().getDecorView();
			decor.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					decor.getViewTreeObserver().removeOnPreDrawListener(this);
					GenericActivity.this.startPostponedEnterTransition();
					return true;
				}
			});
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (toolbar != null) {
			outState.putBoolean(SAVED_STATE_ACTION_BAR_HIDDEN, toolbar.getVisibility() == View.GONE);
		}
		outState.putInt("theme", mThemeId);
	}

	/**
	 * Slides the toolbar off or onto the screen from a scroll offset. Example: with an action bar
	 * 168 px tall, translationY -200 is at or past -168, so the toolbar animates to -168 at alpha
	 * 0; -100 brings it back to 0 at alpha 1.
	 */
	public void setActionBarTranslation(float translationY) {

		try {

			// Figure out the actionbar height
			int actionBarHeight = 0;
			final TypedValue tv = new TypedValue();
			// The theme attribute gives the action bar height in pixels; if it does not resolve,
			// the height stays 0 and any offset of zero or less hides the toolbar.
			if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
				actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
			}
			// Walks the siblings of the content frame. For each one that is not the content
			// itself, the same toolbar animation is started, so with no such sibling nothing
			// moves.
			final ViewGroup contentView = ((ViewGroup) findViewById(android.R.id.content).getParent());
			int children = contentView.getChildCount();
			for (int i = 0; i < children; ++i) {
				final View nextChild = contentView.getChildAt(i);
				if (nextChild.getId() != android.R.id.content) {
					if (translationY <= -actionBarHeight) {
						// this line would translate it upwards, out of sight
						toolbar.animate().setDuration(100).translationY(-actionBarHeight).alpha(0.0f);

					} else {
						// This line should translate it down into view
						toolbar.animate().setDuration(100).translationY(0).alpha(1.0f);
					}
				}

			}
		} catch (Exception e) {
			// Errors such as a missing toolbar or parent view are logged and the toolbar is left
			// as it is.
			Log.e(TAG, "setActionBarTranslation", e);
		}

	}

	/**
	 * Unlike playQueryItem, this always sends ACTION_PLAY straight to MediaService as a song and
	 * never opens VideoActivity, whatever the mime type.
	 */
	public void playSong(IMedia media, int position) {
		PlayerQueryItem queryItem = new PlayerQueryItem();
		queryItem.setPosition(position);
		queryItem.setSortOrder(null);
		queryItem.setType(MediaService.TYPE_SONG);
		queryItem.setMime(media.getMime());
		queryItem.setMediaUri(media.getMediaUri());
		Intent serviceIntent = new Intent(GenericActivity.this, MediaService.class);
		serviceIntent.setAction("eu.soltara.mediacast.action.ACTION_PLAY");
		serviceIntent.putExtra("eu.soltara.mediacast.action.extra.EXTRA_PLAYER_QUERY_ITEM", queryItem);
		startService(serviceIntent);

	}

	public void setSongAsRingtone(final ISong mediaItem) {
		try {
			// The song id is appended to the external audio content URI, and that URI becomes the
			// system default ringtone; any failure is only logged at debug level.
			Uri audioInternal = ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaItem.getId());
			RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, audioInternal);
		} catch (Exception e) {
			LogUtils.d(TAG, "setSongAsRingtone", e);
		}
	}

	public void setSongAsAlarm(final ISong mediaItem) {
		try {
			// Same as setSongAsRingtone but sets the default alarm sound.
			Uri audioInternal = ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaItem.getId());
			RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_ALARM, audioInternal);
		} catch (Exception e) {
			LogUtils.d(TAG, "setSongAsAlarm", e);
		}
	}

	/**
	 * Builds the same kind of query item as playSong but lets the caller choose the type, then
	 * routes it through playQueryItem so video can open its player screen.
	 */
	public void playByType(IPlayable item, int position, int type) {
		PlayerQueryItem queryItem = new PlayerQueryItem();
		queryItem.setPosition(position);
		queryItem.setSortOrder(null);
		queryItem.setType(type);
		queryItem.setMime(item.getMime());
		queryItem.setMediaUri(item.getMediaUri());
		playQueryItem(queryItem);
	}

	protected void playQueryItem(PlayerQueryItem queryItem) {
		// Orientation 0 is passed on to VideoActivity when no orientation is given.
		playQueryItem(queryItem, 0);
	}

	protected void playQueryItem(PlayerQueryItem queryItem, int orientation) {
		Intent serviceIntent;
		// Local video is the only case that also opens VideoActivity, and it passes the theme and
		// orientation along. Audio, images and any media while the service is in remote mode only
		// start the service. The no-user-action flag keeps this launch from firing
		// onUserLeaveHint, which would start the notification manager.
		if (MediaUtils.isVideo(queryItem.getMime()) && !MediaService.isRemoteType()) {
			serviceIntent = new Intent(GenericActivity.this, MediaService.class);
			serviceIntent.setAction("eu.soltara.mediacast.action.ACTION_PLAY");
			serviceIntent.putExtra("eu.soltara.mediacast.action.extra.EXTRA_PLAYER_QUERY_ITEM", queryItem);
			startService(serviceIntent);
			Intent intent = new Intent(this, VideoActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("theme", mThemeId);
			intent.putExtra("eu.soltara.mediacast.VIDEO_ORIENTATION", orientation);
			startActivity(intent);
		} else {
			serviceIntent = new Intent(GenericActivity.this, MediaService.class);
			serviceIntent.setAction("eu.soltara.mediacast.action.ACTION_PLAY");
			serviceIntent.putExtra("eu.soltara.mediacast.action.extra.EXTRA_PLAYER_QUERY_ITEM", queryItem);
			startService(serviceIntent);
		}
	}

	public void addSongToQueue(Long id, String name) {
		// Queues a song as audio; the mime type tells QueueUtil how to look the id up.
		addMediaToQueue(id, name, "audio/*");
	}

	public void addMediaToQueue(Long id, String name, String mime) {
		// The toast and the ACTION_UPDATE refresh only happen when QueueUtil reports the item was
		// added; otherwise the call is silent.
		boolean added = QueueUtil.addMediaToQueue(this, id, mime);
		if (added) {
			String songAdded = getString(R.string.SongAddedToQueue, name);
			Toast.makeText(this, songAdded, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, MediaService.class);
			intent.setAction("eu.soltara.mediacast.action.ACTION_UPDATE");
			startService(intent);
		}
	}

	/**
	 * Opens the playlist chooser for one song; the TYPE_SONG constant passed here is one of the
	 * cases that addElementToPlaylist switches on.
	 */
	public void addSongToPlaylist(Long id, String name) {
		DialogFragment newFragment = ChoosePlaylistDialogFragment.getInstance(id, name, PlaylistUtil.TYPE_SONG);
		newFragment.show(getSupportFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");
	}

	/**
	 * Looks up the song to find its artist id, so the song must exist in MediaCastDao.
	 */
	public void openSongArtist(Long id) {
		Song song = MediaCastDao.getSong(this, id);
		openArtist(new Long(song.getArtistId()));
	}

	/**
	 * Same lookup as openSongArtist, but it opens the song's album.
	 */
	public void openSongAlbum(Long id) {
		Song song = MediaCastDao.getSong(this, id);
		openAlbum(new Long(song.getAlbumId()));
	}

	public void openArtist(Long id) {
		openArtist(id, new ArrayList<Pair<View, String>>());
	}

	/**
	 * With transitions enabled in preferences, the shared views from getActivityPairs are added to
	 * the caller's pairs and a scene transition is used. Otherwise the activity starts plainly.
	 * The theme extra keeps the look the same.
	 */
	public void openArtist(Long id, List<Pair<View, String>> pairs) {
		Intent intent = new Intent(this, ArtistActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("artistId", id);
		intent.putExtra("theme", mThemeId);
		if (PreferenceUtil.isActivityTransitionEnabled(getApplicationContext())) {
			Pair<View, String>[] array = getActivityPairs(pairs);
			ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(this, array);
			startActivity(intent, activityOptions.toBundle());

		} else {
			startActivity(intent);
		}
	}

	/**
	 * Adds the player view, when it has a transition name, and the system navigation bar
	 * background, when present, to the caller's list, so both take part in the shared-element
	 * transition. Any exception, for example from a missing player view, is swallowed and the list
	 * is returned as built so far.
	 */
	protected Pair<View, String>[] getActivityPairs(List<Pair<View, String>> pairs) {
		try {
			View view = findViewById(R.id.player);
			View navigationBar = findViewById(android.R.id.navigationBarBackground);
			String transitionName = ViewCompat.getTransitionName(view);
			if (transitionName != null) {
				pairs.add(Pair.create(view, transitionName));
			}
			if (navigationBar != null) {
				pairs.add(Pair.create(navigationBar, "android:navigation:background"));
			}
		} catch (Exception e) {
		}
		Pair<View, String>[] array = pairs.toArray(new Pair[pairs.size()]);
		return array;
	}

	public void openAlbum(Album album) {
		openAlbum(album.getId());
	}

	public void openAlbum(Long id) {
		openAlbum(id, new ArrayList<Pair<View, String>>());
	}

	/**
	 * Same flow as openArtist, sending "albumId" to AlbumActivity.
	 */
	public void openAlbum(Long id, List<Pair<View, String>> pairs) {
		Intent intent = new Intent(this, AlbumActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("albumId", id);
		intent.putExtra("theme", mThemeId);
		if (PreferenceUtil.isActivityTransitionEnabled(getApplicationContext())) {
			Pair<View, String>[] array = getActivityPairs(pairs);
			ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(this, array);
			startActivity(intent, activityOptions.toBundle());
		} else {
			startActivity(intent);
		}
	}

	/**
	 * Unlike the other queue helpers, this always refreshes the service and shows no toast,
	 * whatever QueueUtil did.
	 */
	public void addPlaylistToQueue(Long id) {
		QueueUtil.addPlaylistToQueue(this, id);
		Intent intent = new Intent(this, MediaService.class);
		intent.setAction("eu.soltara.mediacast.action.ACTION_UPDATE");
		startService(intent);
	}

	public void deletePlaylist(Long id, String name) {
		// The toast shows only when at least one row was deleted.
		int deleted = MediaCastDao.deletePlaylist(this, id);
		if (deleted > 0) {
			String songAdded = getString(R.string.PlaylistDeleted, name);
			Toast.makeText(this, songAdded, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Deletes the queue row at once but delays telling MediaService by SNACKBAR_UNDO_DELAY. The
	 * media is read before deletion so undo can re-insert it. Example: removing position 3 posts
	 * an update due 4000 ms later; tapping undo at 2000 ms cancels it, restores the row and
	 * restores the queue fragment's position. Returns whether a row was deleted.
	 */
	public boolean removeSongFromQueue(Long id, String songName, final int position) {
		final IPlayable queueMedia = MediaCastDao.getQueueMedia(this, id);
		int deleted = MediaCastDao.deleteQueueSong(this, id);
		if (deleted > 0) {
			View coordinatorLayoutView = findViewById(MAIN_FRAGMENT_ID);
			if (coordinatorLayoutView != null) {
				// Only the newest removal keeps a pending update, so a quick second removal
				// replaces the first one's delayed update with its own position.
				undoHandler.removeCallbacksAndMessages(null);
				undoHandler.postDelayed(new SongRemovedFromQueueRunnable(position), SNACKBAR_UNDO_DELAY);
				Snackbar.make(coordinatorLayoutView, getString(R.string.SongRemovedFromQueue, songName), Snackbar.LENGTH_LONG)
						.setAction(R.string.undo, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Cancelling first stops the delayed ACTION_UPDATE from reaching
								// the service after the item has been put back.
								undoHandler.removeCallbacksAndMessages(null);
								boolean restore = QueueUtil.restoreQueueItem(GenericActivity.this, queueMedia);
								if (restore) {
									SongQueueFragment playQueueItemsList = (SongQueueFragment) getSupportFragmentManager().findFragmentByTag(SONG_QUEUE_TAG);
									if (playQueueItemsList != null) {
										playQueueItemsList.restoreQueuePosition();
									}
								}

							}
						}).show();
			}
		}
		return deleted > 0;

	}

	/**
	 * Inner class so it can start the service through the activity; it carries the removed item's
	 * queue position.
	 */
	private class SongRemovedFromQueueRunnable implements Runnable {

		private int position;

		public SongRemovedFromQueueRunnable(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			// A negative position sends no update at all.
			if (position >= 0) {
				Intent intent = new Intent(GenericActivity.this, MediaService.class);
				intent.setAction("eu.soltara.mediacast.action.ACTION_UPDATE");
				intent.putExtra(PlaylistItem.QUERY_POSITION_EXTRA, position);
				startService(intent);
			}

		}
	}

	@Override
	protected void onUserLeaveHint() {
		Intent i = new Intent(this, MediaService.class);
		i.setAction("eu.soltara.mediacast.action.ACTION_START_NOTIFICATION_MANAGER");
		startService(i);
		super.onUserLeaveHint();
	}

	@Override
	protected void onResume() {
		// Stops the notification manager now that the app is in front, registers the player
		// receiver, then shows at most one pending dialog. In the free version the cast-limit
		// dialog wins, with "limitSource" picking cast or network wording and defaulting to cast;
		// otherwise the audio-focus dialog is shown if its flag is set.
		super.onResume();
		Intent i = new Intent(this, MediaService.class);
		i.setAction("eu.soltara.mediacast.action.ACTION_STOP_NOTIFICATION_MANAGER");
		startService(i);
		LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter("eu.soltara.mediacast.broadcast.ACTION_PREVETIVE_STOP");
		intentFilter.addAction("eu.soltara.mediacast.broadcast.ACTION_RESUME_MEDIA_POSITION");
		bm.registerReceiver(playerBroadCastReceiver, intentFilter);
		if (!MediaCastApp.isFullVersion(this) && checkForCastLimitDialog()) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			boolean playerType = sp.getBoolean("limitSource", true);
			showDialogForPreventiveStop(playerType);
		} else if (checkAudioFocusLossDialog()) {
			showAudioFocusLossDialog();
		}
	}

	@Override
	protected void onPause() {
		// Unregisters what onResume registered, so the two calls stay paired across each
		// foreground period.
		super.onPause();
		LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
		bm.unregisterReceiver(playerBroadCastReceiver);
	}

	/**
	 * Cleared by showDialogForPreventiveStop once its dialog is shown, so the prompt appears once
	 * per time the flag is raised.
	 */
	private boolean checkForCastLimitDialog() {
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("showCastLimitDialog", false);
	}

	/**
	 * Cleared at the end of showAudioFocusLossDialog, with the same show-once effect.
	 */
	private boolean checkAudioFocusLossDialog() {
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("showAudioFocusLossDialog", false);
	}

	public void savePlaylist(PlayList playlist) {
		MediaCastDao.savePlaylist(this, playlist);

	}

	public void editPlaylist(Long id) {
		// Loads the playlist by id and hands it to the edit dialog.
		PlayList playList = MediaCastDao.getPlaylist(this, id);
		editPlaylist(playList);

	}

	public void editPlaylist(PlayList playlist) {
		EditPlaylistDialogFragment newFragment = EditPlaylistDialogFragment.getInstance(playlist);
		newFragment.show(getSupportFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");
	}

	/**
	 * Dispatches on the type the playlist chooser was opened with. File and folder reuse the
	 * song-added text. A type with no case, or a failed add, produces no toast.
	 */
	public void addElementToPlaylist(Long playlistId, Long id, String name, int type) {
		switch (type) {
		case PlaylistUtil.TYPE_SONG:
			boolean songAdded = PlaylistUtil.addSongToPlaylist(this, id, playlistId);
			if (songAdded) {
				String songAddedText = getString(R.string.SongAddedToPlaylist, name);
				Toast.makeText(this, songAddedText, Toast.LENGTH_SHORT).show();
			}
			break;
		case PlaylistUtil.TYPE_ALBUM:
			boolean albumAdded = PlaylistUtil.addAlbumToPlaylist(this, id, playlistId);
			if (albumAdded) {
				String albumAddedText = getString(R.string.AlbumAddedToPlaylist, name);
				Toast.makeText(this, albumAddedText, Toast.LENGTH_SHORT).show();
			}
			break;
		case PlaylistUtil.TYPE_GENRE:
			boolean genreAdded = PlaylistUtil.addGenreToPlaylist(this, id, playlistId);
			if (genreAdded) {
				String genreAddedText = getString(R.string.GenreAddedToPlaylist, name);
				Toast.makeText(this, genreAddedText, Toast.LENGTH_SHORT).show();
			}
			break;
		case PlaylistUtil.TYPE_ARTIST:
			boolean artistAdded = PlaylistUtil.addArtistToPlaylist(this, id, playlistId);
			if (artistAdded) {
				String artistAddedText = getString(R.string.ArtistAddedToPlaylist, name);
				Toast.makeText(this, artistAddedText, Toast.LENGTH_SHORT).show();
			}
			break;
		case PlaylistUtil.TYPE_FILE:
			boolean fileAdded = PlaylistUtil.addFileToPlaylist(this, id, playlistId);
			if (fileAdded) {
				String fileAddedText = getString(R.string.SongAddedToPlaylist, name);
				Toast.makeText(this, fileAddedText, Toast.LENGTH_SHORT).show();
			}
			break;
		case PlaylistUtil.TYPE_FOLDER:
			boolean folderAdded = PlaylistUtil.addFolderToPlaylist(this, id, playlistId);
			if (folderAdded) {
				String folderAddedText = getString(R.string.SongAddedToPlaylist, name);
				Toast.makeText(this, folderAddedText, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	public void addAlbumToPlaylist(Long id, String name) {
		// Album version of the chooser; TYPE_ALBUM selects the album branch in
		// addElementToPlaylist.
		DialogFragment newFragment = ChoosePlaylistDialogFragment.getInstance(id, name, PlaylistUtil.TYPE_ALBUM);
		newFragment.show(getSupportFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");
	}

	public void addAlbumToQueue(Long id, String name) {
		// Album queueing follows the same rule as addMediaToQueue: a toast and a service refresh
		// only on success.
		boolean added = QueueUtil.addAlbumToQueue(this, id);
		if (added) {
			String songAdded = getString(R.string.AlbumAddedToQueue, name);
			Toast.makeText(this, songAdded, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, MediaService.class);
			intent.setAction("eu.soltara.mediacast.action.ACTION_UPDATE");
			startService(intent);
		}

	}

	public void removeFromPlaylist(Long id, String name, Long playListId) {
		// Removes one entry from the given playlist; the toast shows only when a row was removed.
		int deleted = MediaCastDao.removeFromPlaylist(this, id, playListId);
		if (deleted > 0) {
			String songAdded = getString(R.string.SongRemovedFromPlaylist, name);
			Toast.makeText(this, songAdded, Toast.LENGTH_SHORT).show();
		}
	}

	public void addPlaylistSongToQueue(Long id, String name, Long playlistId) {
		// Queues the song as audio by its id, with the same success-only toast and refresh.
		boolean added = QueueUtil.addMediaToQueue(this, id, "audio/*");
		if (added) {
			String songAdded = getString(R.string.SongAddedToQueue, name);
			Toast.makeText(this, songAdded, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, MediaService.class);
			intent.setAction("eu.soltara.mediacast.action.ACTION_UPDATE");
			startService(intent);
		}

	}

	public void editAlbum(Long id) {
		DialogFragment newFragment = EditAlbumDialogFragment.getInstance(id);
		newFragment.show(getSupportFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");
	}

	/**
	 * Asks for confirmation first, with the confirm text and the song warning joined by a newline.
	 * The "id" and "name" keys placed in the bundle are the ones handleDeleteAlbum reads back.
	 */
	public void deleteAlbum(final Long id, final String albumTitle) {
		String msg = getString(R.string.confirmDelete, albumTitle) + " \n" + getString(R.string.songDeleteWarning);
		String title = getString(R.string.delete);
		Bundle bundle = new Bundle();
		bundle.putLong("id", id);
		bundle.putString("name", albumTitle);
		ChoiceDialogFragment dialog = ChoiceDialogFragment.getInstance(msg, new DeleteAlbumHandler(this), bundle, title, android.R.drawable.ic_menu_delete);
		dialog.show(getSupportFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");

	}

	/**
	 * Runs after confirmation through DeleteAlbumHandler and toasts the album name only when the
	 * DAO reports deleted rows.
	 */
	public void handleDeleteAlbum(Message msg) {
		Bundle bundle = msg.getData();
		Long id = bundle.getLong("id");
		String name = bundle.getString("name");
		int deleted = MediaCastDao.deleteAlbum(this, id);
		if (deleted > 0) {
			String songAdded = getString(R.string.AlbumDeleted, name);
			Toast.makeText(this, songAdded, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Static handler that passes the dialog's message to handleDeleteAlbum on the activity it
	 * holds.
	 */
	private static class DeleteAlbumHandler extends ActivityHandler<GenericActivity> {

		public DeleteAlbumHandler(GenericActivity activity) {
			super(activity);
		}

		@Override
		public void handleOnActivityActiveMessage(Message msg, GenericActivity activity) {
			activity.handleDeleteAlbum(msg);
		}
	}

	/**
	 * Same confirmation flow as deleteAlbum, ending in handleDeleteArtist.
	 */
	public void deleteArtist(Long id, String artistName) {
		String msg = getString(R.string.confirmDelete, artistName) + " \n" + getString(R.string.songDeleteWarning);
		String title = getString(R.string.delete);
		Bundle bundle = new Bundle();
		bundle.putLong("id", id);
		bundle.putString("name", artistName);
		ChoiceDialogFragment dialog = ChoiceDialogFragment.getInstance(msg, new DeleteArtistHandler(this), bundle, title, android.R.drawable.ic_menu_delete);
		dialog.show(getSupportFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");
	}

	/**
	 * Deletes the artist by the bundled id and toasts only when rows were deleted.
	 */
	public void handleDeleteArtist(Message msg) {
		Bundle bundle = msg.getData();
		Long id = bundle.getLong("id");
		String name = bundle.getString("name");
		int deleted = MediaCastDao.deleteArtist(this, id);
		if (deleted > 0) {
			String songAdded = getString(R.string.ArtistDeleted, name);
			Toast.makeText(this, songAdded, Toast.LENGTH_SHORT).show();
		}

	}

	private static class DeleteArtistHandler extends ActivityHandler<GenericActivity> {

		public DeleteArtistHandler(GenericActivity activity) {
			super(activity);
		}

		@Override
		public void handleOnActivityActiveMessage(Message msg, GenericActivity activity) {
			activity.handleDeleteArtist(msg);
		}
	}

	public void editArtist(Long id) {
		DialogFragment newFragment = EditArtistDialogFragment.getInstance(id);
		newFragment.show(getSupportFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");

	}

	/**
	 * Saves the artist and always toasts the modified name.
	 */
	public void saveArtist(Artist artist) {
		MediaCastDao.saveArtist(this, artist);
		String songAdded = getString(R.string.ArtistModified, artist.getName());
		Toast.makeText(this, songAdded, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Saves the album and always toasts its name.
	 */
	public void saveAlbum(Album album) {
		MediaCastDao.saveAlbum(this, album);
		String songAdded = getString(R.string.AlbumModified, album.getAlbumName());
		Toast.makeText(this, songAdded, Toast.LENGTH_SHORT).show();
	}

	public void addVideoToQueue(Long id, String name) {
		// Queues a video by id under the video mime type, with the same success-only feedback.
		boolean added = QueueUtil.addMediaToQueue(this, id, "video/*");
		if (added) {
			String songAdded = getString(R.string.SongAddedToQueue, name);
			Toast.makeText(this, songAdded, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, MediaService.class);
			intent.setAction("eu.soltara.mediacast.action.ACTION_UPDATE");
			startService(intent);
		}

	}

	public void editVideo(Long id) {
		DialogFragment newFragment = EditVideoDialogFragment.getInstance(id);
		newFragment.show(getSupportFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");
	}

	/**
	 * Only "id" goes into the bundle, because handleDeleteVideo shows no name.
	 */
	public void deleteVideo(final Long id, final String name) {
		String msg = getString(R.string.confirmDelete, name) + " \n" + getString(R.string.videoDeleteWarning);
		String title = getString(R.string.delete);
		Bundle bundle = new Bundle();
		bundle.putLong("id", id);
		ChoiceDialogFragment dialog = ChoiceDialogFragment.getInstance(msg, new DeleteVideoHandler(this), bundle, title, android.R.drawable.ic_menu_delete);
		dialog.show(getSupportFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");
	}

	/**
	 * Deletes silently, with no toast and no check of the result.
	 */
	public void handleDeleteVideo(Message msg) {
		Long id = msg.getData().getLong("id");
		MediaCastDao.deleteVideo(this, id);

	}

	private static class DeleteVideoHandler extends ActivityHandler<GenericActivity> {

		public DeleteVideoHandler(GenericActivity activity) {
			super(activity);
		}

		@Override
		public void handleOnActivityActiveMessage(Message msg, GenericActivity activity) {
			activity.handleDeleteVideo(msg);
		}
	}

	/**
	 * Same confirmation flow as deleteAlbum, ending in handleDeleteSong.
	 */
	public void deleteSong(final Long id, final String name) {
		String msg = getString(R.string.confirmDelete, name) + " \n" + getString(R.string.songDeleteWarning);
		String title = getString(R.string.delete);
		Bundle bundle = new Bundle();
		bundle.putLong("id", id);
		bundle.putString("name", name);
		ChoiceDialogFragment dialog = ChoiceDialogFragment.getInstance(msg, new DeleteSongHandler(this), bundle, title, android.R.drawable.ic_menu_delete);
		dialog.show(getSupportFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");

	}

	/**
	 * Deletes the song by the bundled id and toasts the name only when rows were deleted.
	 */
	public void handleDeleteSong(Message msg) {
		Bundle bundle = msg.getData();
		Long id = bundle.getLong("id");
		String name = bundle.getString("name");
		int deleted = MediaCastDao.deleteSong(this, id);
		if (deleted > 0) {
			String songAdded = getString(R.string.SongDeleted, name);
			Toast.makeText(this, songAdded, Toast.LENGTH_SHORT).show();
		}

	}

	private static class DeleteSongHandler extends ActivityHandler<GenericActivity> {

		public DeleteSongHandler(GenericActivity activity) {
			super(activity);
		}

		@Override
		public void handleOnActivityActiveMessage(Message msg, GenericActivity activity) {
			activity.handleDeleteSong(msg);
		}
	}

	public void editSong(Long id) {
		DialogFragment newFragment = EditSongDialogFragment.getInstance(id);
		newFragment.show(getSupportFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");
	}

	public void saveVideo(Video video) {
		MediaCastDao.saveVideo(this, video);

	}

	public void addGenreToQueue(Long id, String name) {
		boolean added = QueueUtil.addGenreToQueue(this, id);
		if (added) {
			String songAdded = getString(R.string.GenreAddedToQueue, name);
			Toast.makeText(this, songAdded, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, MediaService.class);
			intent.setAction("eu.soltara.mediacast.action.ACTION_UPDATE");
			startService(intent);
		}

	}

	public void addGenreToPlaylist(Long id, String name) {
		DialogFragment newFragment = ChoosePlaylistDialogFragment.getInstance(id, name, PlaylistUtil.TYPE_GENRE);
		newFragment.show(getSupportFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");

	}

	/**
	 * Title, album and artist must each be at least one character. Example: an empty title skips
	 * the save, shows the too-short toast and reopens the edit dialog for the same song id.
	 */
	public void saveSong(Song song) {
		String title = song.getTitle();
		String album = song.getAlbumName();
		String artist = song.getArtistName();
		if (title.length() >= 1 && album.length() >= 1 && artist.length() >= 1) {
			MediaCastDao.saveSong(this, song);
			String songAdded = getString(R.string.SongModified, song.getTitle());
			Toast.makeText(this, songAdded, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.tooShort, Toast.LENGTH_SHORT).show();
			editSong(song.getId());
		}

	}

	public void addArtistToQueue(Long id, String name) {
		boolean added = QueueUtil.addArtistToQueue(this, id);
		if (added) {
			String songAdded = getString(R.string.ArtistAddedToQueue, name);
			Toast.makeText(this, songAdded, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, MediaService.class);
			intent.setAction("eu.soltara.mediacast.action.ACTION_UPDATE");
			startService(intent);
		}
	}

	public void addArtistToPlaylist(Long id, String name) {
		DialogFragment newFragment = ChoosePlaylistDialogFragment.getInstance(id, name, PlaylistUtil.TYPE_ARTIST);
		newFragment.show(getSupportFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");
	}

	/**
	 * Writes the edited tags into the MP3 file and then into the songs provider; any exception
	 * skips the rest and shows its text in a long toast. The provider values are built from
	 * mp3Song up front but are applied only after the file has been rewritten.
	 */
	public void saveId3(Mp3Song mp3Song, Song song) {
		try {
			ContentResolver cr = getContentResolver();
			ContentValues values = PersistenceUtil.getSongValues(mp3Song);
			String where = BaseColumns._ID + "=?";
			String[] selectionArgs = { String.valueOf(song.getId()) };
			Mp3File mp3File = new Mp3File(song.getFilePath());
			ID3v2 id3v2Tag;
			// An existing ID3v2 tag is edited in place; a file without one gets a new ID3v2.4 tag
			// attached before the fields are set.
			if (mp3File.hasId3v2Tag())
				id3v2Tag = mp3File.getId3v2Tag();
			else {
				id3v2Tag = new ID3v24Tag();
				mp3File.setId3v2Tag(id3v2Tag);
			}
			id3v2Tag.setAlbum(mp3Song.getAlbumName());
			id3v2Tag.setArtist(mp3Song.getArtistName());
			id3v2Tag.setTitle(mp3Song.getTitle());
			// A year of 0 clears the tag's year rather than writing "0".
			if (mp3Song.getYear() == 0) {
				id3v2Tag.setYear(null);
			} else {
				id3v2Tag.setYear(String.valueOf(mp3Song.getYear()));
			}
			// A null or empty track clears the track field.
			if (mp3Song.getTrack() == null || mp3Song.getTrack().isEmpty()) {
				id3v2Tag.setTrack(null);
			} else
				id3v2Tag.setTrack(mp3Song.getTrack());
			// Any exception from setting the genre is swallowed, so a genre the tag cannot take
			// leaves the rest of the save going ahead.
			try {
				if (mp3Song.getGenre() == null || mp3Song.getGenre().isEmpty())
					id3v2Tag.setGenreDescription(null);
				else
					id3v2Tag.setGenreDescription(mp3Song.getGenre());
			} catch (Exception e) {
			}
			// mp3agic writes the tagged copy to another file, which then takes the song's place.
			mp3File.save(song.getFilePath() + ".tmp");
			// A failed rename is turned into an IOException, so the catch reports it and the
			// database is not updated for a file that was not replaced.
			if (!new File(song.getFilePath() + ".tmp").renameTo(new File(song.getFilePath()))) {
				throw new java.io.IOException(song.getFilePath());
			}
			cr.update(MediaUtils.SongsProvider.CONTENT_URI, values, where,
					selectionArgs);
			String songAdded = getString(R.string.SongModified, song.getTitle());
			Toast.makeText(this, songAdded, Toast.LENGTH_SHORT).show();
			// Album and artist observers are notified as well, since a change to tag names can
			// alter those lists.
			cr.notifyChange(MediaUtils.AlbumProvider.CONTENT_URI, null);
			cr.notifyChange(MediaUtils.ArtistProvider.CONTENT_URI, null);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}

	}

	public void editId3(Long id) {
		DialogFragment newFragment = EditId3DialogFragment.getInstance(id);
		newFragment.show(getSupportFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");
	}

	/**
	 * Sets IS_MUSIC to 0 on the song's row in the app's songs provider, then always toasts.
	 */
	public void setNoSong(Long id, String name) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.IS_MUSIC, 0);
		getContentResolver().update(MediaUtils.SongsProvider.CONTENT_URI, values, BaseColumns._ID + "=?",
				new String[] { String.valueOf(id) });
		Toast.makeText(this, getString(R.string.SongSetNoSong, name), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Forces a fresh download of the album art. The stored art file is deleted if it exists and
	 * the URL is dropped from the image cache, so loadImage cannot serve the old copy. The toast
	 * appears only when a bitmap actually arrives, and errors are logged.
	 */
	public void downloadArt(Album album) {
		try {
			String url = album.getImageUrl();
			String uri = MediaUtils.getAlbumArtData(this, album);
			if (uri != null) {
				File path = new File(uri);
				if (path.exists()) {
					path.delete();
				}
			}
			ImageCache imageCache = ImageLoader.getInstance().getOptions().getImageCache();
			if (imageCache != null) {
				imageCache.removeFromCache(url);
			}
			ImageLoader.getInstance().loadImage(this, url, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, Object extra) {
					if (loadedImage != null) {
						Toast.makeText(GenericActivity.this, R.string.downloadDone, Toast.LENGTH_SHORT).show();
					}
				};
			});
		} catch (Exception e) {
			Log.e(TAG, "downloadArt", e);
		}

	}

	public void addFileToQueue(Long id, String name) {
		// Resolves the stored local file by id before queueing, since QueueUtil takes the file
		// object.
		LocalFile file = MediaCastDao.getLocalFile(this, id);
		boolean added = QueueUtil.addFileToQueue(this, file);
		if (added) {
			String fileAdded = getString(R.string.SongAddedToQueue, name);
			Toast.makeText(this, fileAdded, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, MediaService.class);
			intent.setAction("eu.soltara.mediacast.action.ACTION_UPDATE");
			startService(intent);
		}

	}

	public void addFileToPlaylist(Long id, String name) {
		DialogFragment newFragment = ChoosePlaylistDialogFragment.getInstance(id, name, PlaylistUtil.TYPE_FILE);
		newFragment.show(getSupportFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");
	}

	public void addFolderToQueue(Long id, String name) {
		LocalFile folder = MediaCastDao.getLocalFile(this, id);
		// QueueUtil returns -1 for failure; any other count, including 0, is treated as success
		// and refreshes the service.
		int num = QueueUtil.addFolderToQueue(this, folder);
		if (num > -1) {
			String fileAdded = getString(R.string.SongAddedToQueue, name);
			Toast.makeText(this, fileAdded, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, MediaService.class);
			intent.setAction("eu.soltara.mediacast.action.ACTION_UPDATE");
			startService(intent);
		}

	}

	public void addFolderToPlaylist(Long id, String name) {
		DialogFragment newFragment = ChoosePlaylistDialogFragment.getInstance(id, name, PlaylistUtil.TYPE_FOLDER);
		newFragment.show(getSupportFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");

	}

	public void addDidlToQueue(DIDLObject object, String subtitles) {
		// Queues a UPnP DIDL item together with its optional subtitle URI and toasts its title.
		boolean added = QueueUtil.addDidlToQueue(this, object, subtitles);
		if (added) {
			String fileAdded = getString(R.string.SongAddedToQueue, object.getTitle());
			Toast.makeText(this, fileAdded, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, MediaService.class);
			intent.setAction("eu.soltara.mediacast.action.ACTION_UPDATE");
			startService(intent);
		}

	}

	public void addDidlsToQueue(DIDLObject parent, List<Item> items, Map<String, String> subtitlesUris) {
		// A result of 0 or more counts as success, so even an empty batch shows the toast and
		// refreshes the service.
		int added = QueueUtil.addDidlsToQueue(this, parent, items, subtitlesUris);
		if (added >= 0) {
			String fileAdded = getString(R.string.FilesAddedToQueue);
			Toast.makeText(this, fileAdded, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, MediaService.class);
			intent.setAction("eu.soltara.mediacast.action.ACTION_UPDATE");
			startService(intent);
		}

	}

	/**
	 * The message depends on whether playback already stops on audio-focus loss. When it does not,
	 * the dialog's handler can turn stopping on through FocusLossHandler. When it does, an
	 * information dialog is shown. Setting "show_audiofocus_dialog" suppresses both, and that key
	 * is passed to each dialog. The trigger flag is cleared afterwards either way.
	 */
	private void showAudioFocusLossDialog() {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			boolean stopOnAudioFocusLoss = sp.getBoolean("audio_focus_stop", false);
			String title = getString(R.string.audioFocusTitle);
			boolean avoidShowDialog = sp.getBoolean("show_audiofocus_dialog", false);
			if (!stopOnAudioFocusLoss) {
				String msg = getString(R.string.audioFocusDisabledMessage);
				if (!avoidShowDialog) {
					StopPlaybackOnFocusLossDialogFragment dialog = StopPlaybackOnFocusLossDialogFragment.getInstance(msg, new FocusLossHandler(this), null, title,
							R.drawable.ic_launcher, "show_audiofocus_dialog");
					dialog.show(getSupportFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");
				}
			} else {
				if (!avoidShowDialog) {
					String msg = getString(R.string.audioFocusEnabledMessage);
					PreferenceMessageDialogFragment dialog = PreferenceMessageDialogFragment.getInstance(msg, null, title, R.drawable.ic_launcher, "show_audiofocus_dialog");

					dialog.show(getSupportFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");
				}
			}
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// commit writes synchronously, so the next onResume already sees the flag cleared and
			// does not show the dialog again.
			mPrefs.edit().putBoolean("showAudioFocusLossDialog", false).commit();
		} catch (Exception e) {
			Log.e(TAG, "showAudioFocusLossDialog", e);
		}

	}

	public void stopPlaybackOnFocusLoss() {
		// Sends STOP to MediaService; FocusLossHandler calls this from the audio-focus dialog.
		Intent intent = new Intent(this, MediaService.class);
		intent.setAction("eu.soltara.mediacast.action.STOP");
		startService(intent);
	}

	/**
	 * Static handler that forwards the focus-loss dialog's message to stopPlaybackOnFocusLoss.
	 */
	private static class FocusLossHandler extends ActivityHandler<GenericActivity> {

		public FocusLossHandler(GenericActivity activity) {
			super(activity);
		}

		@Override
		public void handleOnActivityActiveMessage(Message msg, GenericActivity activity) {
			activity.stopPlaybackOnFocusLoss();
		}
	}

	/**
	 * playerType true uses the cast trial texts and false the network trial texts. The dialog's
	 * buy button handler leads to buyApp. It is reached both from the player broadcast and from
	 * onResume, and it clears "showCastLimitDialog" so onResume does not repeat it.
	 */
	private void showDialogForPreventiveStop(boolean playerType) {
		try {
			String message = getString(R.string.expiredFreeCast);
			String title = getString(R.string.chromeCastTrial);
			if (!playerType) {
				// local
				message = getString(R.string.expiredFreeNetwork);
				title = getString(R.string.networkTrial);
			}
			ChoiceDialogFragment dialog = ChoiceDialogFragment.getInstance(message, new BuyHandler(this), null, title, R.drawable.ic_launcher,
					getString(R.string.BuyApp));
			dialog.show(getSupportFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");
			SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			mPrefs.edit().putBoolean("showCastLimitDialog", false).commit();
		} catch (Exception e) {
			Log.e(TAG, "showDialogForPreventiveStop", e);
		}

	}

	/**
	 * Forwards the buy choice to buyApp, which starts the billing chain.
	 */
	private class BuyHandler extends ActivityHandler<GenericActivity> {

		public BuyHandler(GenericActivity activity) {
			super(activity);
		}

		@Override
		public void handleOnActivityActiveMessage(Message msg, GenericActivity activity) {
			activity.buyApp();
		}

	}

	/**
	 * Each call builds a new IabHelper through registerInAppBilling, replacing any earlier one in
	 * mHelper.
	 */
	public void buyApp() {
		registerInAppBilling();
	}

	/**
	 * Activity start and stop are reported to EasyTracker in a matched pair for analytics screen
	 * tracking.
	 */
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Opens the selection dialog for a BLE device; saveDevice stores the result.
	 */
	public void editDevice(BLEDevice device) {
		SmartHouseCastSelectionDialog newFragment = SmartHouseCastSelectionDialog.getInstance(device);
		newFragment.show(getSupportFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");

	}

	/**
	 * A device with a positive id updates its row; a null or non-positive id inserts a new one.
	 * Example: id 0 inserts. Errors are logged and give no toast.
	 */
	public void saveDevice(BLEDevice device) {
		try {
			ContentResolver cr = getContentResolver();
			ContentValues values = PersistenceUtil.getBleDeviceValues(device);
			if (device.getId() != null && device.getId() > 0) {
				cr.update(BleDeviceProvider.CONTENT_URI, values, BaseColumns._ID + "=?", new String[] { String.valueOf(device.getId()) });
			} else {
				cr.insert(BleDeviceProvider.CONTENT_URI, values);
			}
			Toast.makeText(this, getString(R.string.deviceSaved, device.getName()), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Log.e(TAG, "saveDevice", e);
		}
	}

	/**
	 * Recolouring needs a coloured theme; otherwise only a toast appears. The artist's art URI is
	 * what gets sampled.
	 */
	public void changeArtistColor(Long id, String name) {
		if (!ThemeUtil.isColored(mThemeId)) {
			Toast.makeText(this, R.string.noColoredTheme, Toast.LENGTH_LONG).show();
		} else {
			Artist artist = MediaCastDao.getArtist(this, id);
			String uri = artist.getArt();
			changeColorForUri(uri);
		}

	}

	/**
	 * Same as changeArtistColor, using the album's image URL.
	 */
	public void changeAlbumColor(Long id, String name) {
		if (!ThemeUtil.isColored(mThemeId)) {
			Toast.makeText(this, R.string.noColoredTheme, Toast.LENGTH_LONG).show();
		} else {
			Album album = MediaCastDao.getAlbum(this, id);
			String uri = album.getImageUrl();
			changeColorForUri(uri);
		}
	}

	/**
	 * Picks up to 16 dominant colours from the image and offers them in a picker. A failed load
	 * does nothing, and a first colour of 0 is taken as no usable colour. The current colour comes
	 * from the cache or defaults to white. The cache key adds the dark or light theme extra, and
	 * small-resolution screens pass 2 instead of 1.
	 */
	private void changeColorForUri(String uri) {
		Bitmap bitmap = ImageLoader.getInstance().loadImageSync(this, uri);
		if (bitmap != null) {

			final int NUM_COLOR_CHOOSE = 16;
			int[] mColor = ImageUtil.getDominantColorsAsInt(bitmap, NUM_COLOR_CHOOSE, ImageUtil.ColorType.ALL);
			if (mColor[0] != 0) {
				final int columns = getResources().getInteger(R.integer.colorpicker_columns);
				Integer currentColor = ColorAlbumProcessor.getColorFromCache(this, uri);
				if (currentColor == null) {
					currentColor = Color.WHITE;
				}
				boolean smallRes = this.getResources().getBoolean(R.bool.smallRes);
				CacheExtra themeExtraParam;
				if (ThemeUtil.isBlackTheme(mThemeId))
					themeExtraParam = CacheExtra.THEME_DARK;
				else
					themeExtraParam = CacheExtra.THEME_LIGHT;
				String cacheUri = ImageLoader.getExtraUri(uri, themeExtraParam);
				ChangeColorDialogFragment dialog = ChangeColorDialogFragment.getInstance(cacheUri, mColor, currentColor, columns, smallRes ? 2 : 1);
				dialog.show(getSupportFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");
			} else {
				Toast.makeText(this, R.string.noDominantColor, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Stores the chosen colour under the URI in ColorAlbumProcessor, and, when an ImageLoader
	 * instance exists, also in its cache extras. The toast asks for a restart so the change shows.
	 */
	public void setColorUri(final String uri, Integer color) {
		ColorAlbumProcessor.setColorToCache(GenericActivity.this, uri, color);
		ImageLoader loader = ImageLoader.checkInstance();
		if (loader != null) {
			ImageCache imageCache = loader.getOptions().getImageCache();
			imageCache.addExtraToCache(uri, color);
		}
		Toast.makeText(this, R.string.restartAppForChanges, Toast.LENGTH_SHORT).show();
	}

	public void addImageToQueue(Long id, String name) {
		// Queues an image by id under the image mime type and toasts with the image-specific text
		// on success.
		boolean added = QueueUtil.addMediaToQueue(this, id, "image/*");
		if (added) {
			String songAdded = getString(R.string.ImageAddedToQueue, name);
			Toast.makeText(this, songAdded, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, MediaService.class);
			intent.setAction("eu.soltara.mediacast.action.ACTION_UPDATE");
			startService(intent);
		}
	}

	public void editImage(Long id) {
		DialogFragment newFragment = EditImageDialogFragment.getInstance(id);
		newFragment.show(getSupportFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");
	}

	/**
	 * Confirmation reuses the video warning text; only "id" is bundled for handleDeleteImage.
	 */
	public void deleteImage(final Long id, final String name) {
		String msg = getString(R.string.confirmDelete, name) + " \n" + getString(R.string.videoDeleteWarning);
		String title = getString(R.string.delete);
		Bundle bundle = new Bundle();
		bundle.putLong("id", id);
		ChoiceDialogFragment dialog = ChoiceDialogFragment.getInstance(msg, new DeleteImageHandler(this), bundle, title, android.R.drawable.ic_menu_delete);
		dialog.show(getSupportFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");
	}

	/**
	 * Static handler that forwards the confirmed message to handleDeleteImage.
	 */
	private static class DeleteImageHandler extends ActivityHandler<GenericActivity> {

		public DeleteImageHandler(GenericActivity activity) {
			super(activity);
		}

		@Override
		public void handleOnActivityActiveMessage(Message msg, GenericActivity activity) {
			activity.handleDeleteImage(msg);
		}
	}

	/**
	 * Deletes the image silently, like handleDeleteVideo.
	 */
	public void handleDeleteImage(Message msg) {
		Long id = msg.getData().getLong("id");
		MediaCastDao.deleteImage(this, id);

	}

	public void saveImage(Image image) {
		MediaCastDao.saveImage(this, image);

	}

	public void openImage(Image image) {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		Uri uri = Uri.parse(image.getMediaUri());
		intent.setDataAndType(uri, "image/*");
		startActivity(intent);

	}

	/**
	 * When MediaUtils finds a subtitle file for the video path, its URI is passed as a one-element
	 * Parcelable array under "subs" for the external player.
	 */
	public void openVideo(Video video) {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		String subs = MediaUtils.getSubtitleStorage(video.getFilePath());
		if (subs != null) {
			intent.putExtra("subs", new Parcelable[] { Uri.parse(subs) });
		}
		Uri uri = Uri.parse(video.getMediaUri());
		intent.setDataAndType(uri, "video/*");
		startActivity(intent);

	}

	/**
	 * The first resource's value is the stream URI, and MediaUtils derives the mime type from the
	 * DIDL object; any given subtitle URI goes in the same "subs" form as openVideo.
	 */
	public void openDidl(DIDLObject object, String subtitlesUri) {
		String mime = MediaUtils.getDidlMime(object);
		String uri = object.getFirstResource().getValue();
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		if (subtitlesUri != null) {
			intent.putExtra("subs", new Parcelable[] { Uri.parse(subtitlesUri) });
		}
		Uri intentUri = Uri.parse(uri);
		intent.setDataAndType(intentUri, mime);
		startActivity(intent);

	}

	/**
	 * The GONE state set here is what onSaveInstanceState records under the hidden-toolbar key.
	 */
	public void hideToolBar() {
		toolbar.setVisibility(View.GONE);

	}

	public void showToolBar() {
		toolbar.setVisibility(View.VISIBLE);
	}

	/**
	 * Stays null until buyApp runs, which is why onActivityResult checks it before delegating.
	 */
	IabHelper mHelper;
	/**
	 * Refreshed from the PREMIUM preference in onActivityResult once the helper has handled a
	 * result.
	 */
	boolean mIsPremium = false;
	public static final String SKU_PREMIUM = "premium";
	// request code for the purchase flow
	static final int RC_REQUEST = 10001;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results the billing helper does not handle go to the normal activity path. For a handled
		// result, premium is registered when the preference is still false and the returned
		// RESPONSE_CODE is 7.
		if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			mIsPremium = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("PREMIUM", false);
			if (!mIsPremium && data.getIntExtra("RESPONSE_CODE", 0) == 7) {
				registerPremiumPreference();
			}
		}

	}

	/**
	 * Starts the billing chain: setup, then on success an inventory query whose listener launches
	 * the purchase; a setup failure shows an error dialog through complain.
	 */
	private void registerInAppBilling() {
		mHelper = new IabHelper(this, BASE64_PUBLIC_KEY);
		mHelper.enableDebugLogging(false);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				try {
					if (!result.isSuccess()) {
						complain("Problem setting up in-app billing: " + result);
						return;
					}
					// IAB is fully set up. Now, let's get an inventory of stuff
					// we own.
					mHelper.queryInventoryAsync(mGotInventoryListener);
				} catch (Exception e) {
					Log.d(TAG, "onIabSetupFinished", e);
				}
			}
		});
	}

	// Listener that's called when we finish querying the items and
	// subscriptions
	// we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// A failed query shows an error and stops. After any successful query, the purchase flow
		// is launched for the premium SKU with an encrypted payload, and its outcome goes to
		// mPurchaseFinishedListener.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			try {
				if (result.isFailure()) {
					complain("Failed to query inventory: " + result);
					return;
				}
				inventory.getPurchase(SKU_PREMIUM);
				String payload = generatePayLoad(getAndroidID());
				mHelper.launchPurchaseFlow(GenericActivity.this, SKU_PREMIUM, RC_REQUEST, mPurchaseFinishedListener, payload);
			} catch (Exception e) {
				Log.d(TAG, "onQueryInventoryFinished", e);
			}
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// A failure with response 7 still registers premium, and any other failure does nothing. A
		// success registers premium only when the purchased SKU is the premium one.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				if (result.getResponse() == 7) {
					registerPremiumPreference();
				}
				return;
			}
			if (purchase.getSku().equals(SKU_PREMIUM)) {
				registerPremiumPreference();
			}
		}
	};

	/**
	 * Shows the message in an error dialog titled with the connection error string, under
	 * ERROR_DIALOG_TAG.
	 */
	void complain(String message) {
		ErrorDialogFragment dialog = ErrorDialogFragment.getInstance(getString(R.string.errorConnectionTitle), message);
		dialog.show(getSupportFragmentManager(), ERROR_DIALOG_TAG);
	}

	/*
	 * Builds the encrypted developer payload for the purchase flow
	 */
	private String generatePayLoad(String androidID) {
		// Concatenates the current time in milliseconds with the device id and encrypts the
		// result. Example: time 123 and id "ab" encrypt "123ab". A null id counts as empty, and
		// any encryption error is logged and returns null.
		String payload = null;
		try {
			long timeStamp = new Date().getTime();
			if (androidID == null) {
				androidID = "";
			}
			CryptService cryptService = new CryptService();
			payload = cryptService.encrypt(timeStamp + androidID);
		} catch (Exception e) {
			Log.d(TAG, "generatePayLoad", e);
		}
		return payload;
	}

	/**
	 * Prefixing "" turns a missing ANDROID_ID into the text "null", so this never returns null.
	 */
	public String getAndroidID() {
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		return "" + deviceId;
	}

	/**
	 * Shows the unlocked toast and writes PREMIUM as true; onActivityResult reads that key back
	 * into mIsPremium.
	 */
	public void registerPremiumPreference() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		if (pref != null) {
			Toast.makeText(getApplicationContext(), R.string.fullVersionUnlocked, Toast.LENGTH_SHORT).show();
			pref.edit().putBoolean("PREMIUM", true).commit();
		}

	}

}
