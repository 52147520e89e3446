/*
 * A full-screen player screen that mirrors the state of the bound MediaService and sends user
 * actions back to it as service intents. Setup in onViewCreated wires the views, registers local
 * broadcast receivers for playback and renderer events, asks the service once for the current song
 * through a one-off reply action, and binds to the service. Receivers update the shared view
 * fields and totalDuration, which the seek bar listener reads to turn a percentage into a
 * position. Lyrics come from the local database or, failing that, an HTTP request whose handler
 * saves the result and shows it. The cast button opens either the current renderer's dialog or a
 * list of the service's renderers.
 */
package eu.soltara.mediacast.fragment.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import bs.core.handler.v4.ResponseFragmentHandler;
import bs.core.io.http.task.HttpTask;

import eu.soltara.loader.core.ImageLoader;
import eu.soltara.loader.display.CacheExtra;
import eu.soltara.loader.display.DisplayOptions;
import eu.soltara.mediacast.SlidingUpActivity;
import eu.soltara.mediacast.bitmap.HeaderBitmapProcessor;
import eu.soltara.mediacast.broadcasts.PlayerBroadCastReceiver;
import eu.soltara.mediacast.broadcasts.RendererBroadCastReceiver;
import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.dialog.generic.MessageDialogFragment;
import eu.soltara.mediacast.dialog.generic.ProgressDialogFragment;
import eu.soltara.mediacast.fragment.network.DeviceDialog;
import eu.soltara.mediacast.fragment.network.DeviceListDialogFragment;
import eu.soltara.mediacast.fragment.network.DeviceSelectedCallback;
import eu.soltara.mediacast.fragment.network.ScanFragment;
import eu.soltara.mediacast.media.PlaylistItem;
import eu.soltara.mediacast.model.IPlayable;
import eu.soltara.mediacast.model.ISong;
import eu.soltara.mediacast.model.Lyrics;
import eu.soltara.mediacast.model.PlayerQueryItem;
import eu.soltara.mediacast.services.MediaService;
import eu.soltara.mediacast.util.ThemeUtil;
import eu.soltara.mediacast.media.Player;
import eu.soltara.musicmind.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Icon;

public class FullScreenPlayerContentFragment extends Fragment implements DeviceSelectedCallback, ScanFragment {
	private final String MIMETYPE_EXTRA = "MIMETYPE_EXTRA";
	private static final String QUERY_POSITION_EXTRA = "QUERY_POSITION_EXTRA";
	private SlidingUpActivity myActivity;
	private static final String TAG = FullScreenPlayerContentFragment.class.getSimpleName();
	public static final String QUERYITEM_PARAM = "eu.soltara.mediacast.action.extra.EXTRA_PLAYER_QUERY_ITEM";
	private static final String DEVICE_DIALOG_TAG = "DEVICE_DIALOG_TAG";



	ViewPager mViewPager;
	
	/**
	 * totalDuration is written by the progress and init receivers and read by the seek bar
	 * listener; it stays 0 until a broadcast reports a positive total, so seeking before that
	 * sends position 0.
	 */
	int totalDuration,screenHeight,screenWidth;
	private boolean progressTouchEnabled;
	/**
	 * onSeekBarChanging is true between touch start and stop, so service progress updates don't
	 * move the thumb while the user drags it.
	 */
	boolean onSeekBarChanging,isLandscape,isSmallRes;
	/**
	 * Latest renderer count from the renderer broadcast; a count above zero shows the cast button.
	 */
	int mRenderers;

	TextView durationView,totalDurationView,titleView,subtitleView,nowPlaying,playingOn;
	ImageButton action_lyrics,mMediaRouteButton;
	SeekBar mSeekBar;
	ImageView closeButton;
	MediaService mService;
	Drawable cast_icon,cast_icon_connected;
	public FullScreenPlayerContentFragment() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a SlidingUpActivity, otherwise this cast throws; myActivity is used for
		// the theme, the queue pane and renderer intents.
		myActivity = (SlidingUpActivity) activity;
	}

	public static FullScreenPlayerContentFragment getInstance(PlayerQueryItem queryItem){
		FullScreenPlayerContentFragment frag = new FullScreenPlayerContentFragment();
		// With a null item no arguments bundle is set at all.
		if (queryItem!=null) {
			Bundle args = new Bundle();
			args.putParcelable(QUERYITEM_PARAM, queryItem);
			frag.setArguments(args);			
		}
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.player_fullscreen, container, false);
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {

			// The views found by initHeaderBottom and here must exist before initUIBroadcasts
			// registers receivers, because those receivers write to them directly.
			mMediaRouteButton = (ImageButton) view.findViewById(R.id.media_route_button);
			mMediaRouteButton.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					scanForDevices();				
				}
			});
			
			// Any exception in these steps is logged by the outer catch, and the steps after it,
			// including receiver registration and binding, are skipped.
			initHeaderBottom(view);
			//PLAYBACK BUTTONS
			Button button = (Button) view.findViewById(R.id.next);
			if (button!=null) {
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent playIntent = new Intent(getActivity(),MediaService.class);
						playIntent.setAction("eu.soltara.mediacast.action.NEXT_SONG");
						getActivity().startService(playIntent);
					}
				});			
			}

			button = (Button) view.findViewById(R.id.previous);
			if (button!=null) {
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent playIntent = new Intent(getActivity(),MediaService.class);
						playIntent.setAction("eu.soltara.mediacast.action.BACK_SONG");
						getActivity().startService(playIntent);
					}					
				});
			}
			// Sets isLandscape, isSmallRes and the screen size, which setPlayerImage later needs
			// for the blurred background.
			initViewForAudio(view);

			durationView = (TextView) view.findViewById(R.id.currentDuration);
			totalDurationView = (TextView) view.findViewById(R.id.totalDuration);
			mSeekBar = (SeekBar) view.findViewById(R.id.seek);
			if(mSeekBar!=null){
				// SeekBar.getThumb exists only from API 16, so newer systems allow seeking only
				// when a thumb drawable is present; older ones always allow it.
				if(Build.VERSION.SDK_INT>15){
					progressTouchEnabled = (mSeekBar.getThumb()!=null);				
				}else{
					progressTouchEnabled =true;
				}
				mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {			
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						onSeekBarChanging=false;
						if (progressTouchEnabled) {
							long msec;
							// Percent progress times totalDuration over 100, in the same unit as
							// the service's durations; for example progress 50 with totalDuration
							// 240 sends 120.
							msec = seekBar.getProgress()*totalDuration/100;
							Intent seek = new Intent(getActivity(), MediaService.class);
							seek.setAction("eu.soltara.mediacast.action.SEEK_TO");
							seek.putExtra("eu.soltara.mediacast.action.extra.EXTRA_SEEK_TO_POSITION", (int) msec);
							getActivity().startService(seek);				
						}						
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						onSeekBarChanging=true;
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
						long msec;
						if (fromUser) {
							// Only user drags update the elapsed label here; the long cast keeps
							// the product in long arithmetic, e.g. progress 25 of 240 shows 60.
							msec = progress*(long)totalDuration/100L;
							if (durationView!=null)durationView.setText(MediaUtils.formatTime(msec));
						}
					}
				});
			}
			// Receivers are registered before the service is bound and before the current-song
			// request goes out, so the reply and later events have a listener.
			initUIBroadcasts();
			//BIND TO PLAYBACK SERVICE
			getActivity().bindService(new Intent(getActivity(), MediaService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			Log.d(TAG,"onViewCreated",e);
		}
	}

	public void initViewForAudio(View view){
		try {
			isLandscape = getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE;
			isSmallRes = getResources().getBoolean(R.bool.smallRes);
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
			ImageView header = (ImageView) view.findViewById(R.id.fullImage);
			
			ImageView bg = (ImageView) view.findViewById(R.id.blurredBg);
			if (bg!=null) {
				// In portrait on small-resolution layouts the blurred background is hidden, and
				// setPlayerImage then skips loading it because isSmallRes is set.
				if(!isLandscape && isSmallRes){
					bg.setVisibility(View.GONE);				
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "initViewForAudio",e);
		}
	}

	public void setPlayerImage(String uri){
		try {
			View view = getView();
			ImageView header = (ImageView) view.findViewById(R.id.fullImage);
			ImageView bg = (ImageView) view.findViewById(R.id.blurredBg);
			if (bg!=null) {
				// The background is only loaded when not small-resolution; it is pre-processed to
				// the screen size, with a cache marker per orientation so portrait and landscape
				// versions are kept apart.
				if (!isSmallRes) {
					DisplayOptions options = new DisplayOptions();

					options.setPreProcessor(new HeaderBitmapProcessor(screenWidth,screenHeight,true));
					if (isLandscape) {
						options.setCacheExtra(CacheExtra.LANDSCAPE);
					}
					else options.setCacheExtra(CacheExtra.PORTRAIT); 
					ImageLoader.getInstance().displayImage(uri,bg,options);
				}
			}
			// The header image is always loaded, even when the background is skipped.
			ImageLoader.getInstance().displayImage(uri,header);
		} catch (Exception e) {
			Log.e(TAG, "setPlayerImage",e);
		}		
	}

	private void initHeaderBottom(View view){
		// Both cast drawables are read from the current theme attributes, and the TypedArray is
		// recycled right after the two reads.
		TypedArray a = myActivity.getTheme().obtainStyledAttributes(
				new int[] { R.attr.cast_icon,R.attr.cast_icon_connected });
		cast_icon = a.getDrawable(0);
		cast_icon_connected = a.getDrawable(1);
		a.recycle();
		titleView = (TextView) view.findViewById(R.id.title);
		subtitleView = (TextView) view.findViewById(R.id.subtitle);
		nowPlaying = (TextView) view.findViewById(R.id.now_playing);
		playingOn = (TextView) view.findViewById(R.id.playing_on);
		action_lyrics = (ImageButton) view.findViewById(R.id.action_lyrics);
		closeButton = (ImageButton) view.findViewById(R.id.close);
		// Closing goes through the activity's back handling rather than removing the fragment
		// directly.
		closeButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();				
			}
		});
		//Queue
		Drawable queuelist = ThemeUtil.getAccentDrawable(getActivity(),R.drawable.ic_format_list_bulleted_white_24dp,getActivity().getTheme());

		ImageButton button = (ImageButton) view.findViewById(R.id.action1);
		if (button!=null) {
			button.setImageDrawable(queuelist);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The queue button asks the host activity to expand its sliding pane.
					myActivity.expandePane();
				}			
			});
		}		
	}

	private BroadcastReceiver mRendererReceiver = new RendererBroadCastReceiver(){

		@Override
		public void onRenderersChanged(int renderersFound) {
			mRenderers=renderersFound;
			//Update visibility
			if(mRenderers>0){
				mMediaRouteButton.setVisibility(View.VISIBLE);
			}else{
				mMediaRouteButton.setVisibility(View.GONE);
			}
		}

		@Override
		public void onRendererSelected(String name) {
			try {
			// Shows the selected renderer's name and switches the button to the connected icon;
			// exceptions, e.g. if the fragment is detached when getString runs, are only logged.
			playingOn.setText(getString(R.string.onDevice, name));
			mMediaRouteButton.setImageDrawable(cast_icon_connected);
			} catch (Exception e) {
				Log.e(TAG,"onRendererSelected", e);
			}
		}

		@Override
		public void onRendererDisconnected() {
			try {
				// Disconnect reverts the label to the local device and the button to the plain
				// cast icon.
				playingOn.setText(getString(R.string.onLocalDevice));
				mMediaRouteButton.setImageDrawable(cast_icon);
			} catch (Exception e) {
				Log.e(TAG,"onRendererDisconnected", e);
			}
		}
	};
	
	private BroadcastReceiver mItemChangedReceiver = new PlayerBroadCastReceiver(){
		@Override
		public void onPrepared() {
			nowPlaying.setText(R.string.nowPlaying);			
		}
		@Override
		public void onStatusChanged(int state, boolean isShuffle, int RepeatType) {
			if (state==Player.STATE_PLAYING) {
				nowPlaying.setText(R.string.nowPlaying);
			}else{
				nowPlaying.setText(R.string.Waiting);
			}
		}

		@Override
		public void onItemChanged(Bundle bundle) {
			setMediaInfo(bundle);		
		}

		@Override
		public void onProgressChanged(int currentSec, int totalSec) {
			// While the user drags, incoming progress is ignored entirely, including the labels.
			if(onSeekBarChanging)return;
			int progress;
			// The percentage is only computed for a positive total to avoid dividing by zero; e.g.
			// 30 of 240 gives 12. The labels are still written even when the total is 0.
			if (totalSec>0) {
				totalDuration = totalSec;
				progress = (currentSec*100/totalSec);
				if (mSeekBar!=null) {
					mSeekBar.setProgress(progress);
				}
			}
			if (durationView!=null)durationView.setText(MediaUtils.formatTime(currentSec));
			if (totalDurationView!=null)totalDurationView.setText(MediaUtils.formatTime(totalSec));				
		}
	};
	/**
	 * Base address can be overridden by the musicmind.services system property; the lyric path is
	 * appended to it.
	 */
	private final String GET_LYRIC_PATH = System.getProperty("musicmind.services", "https://203.0.113.10:8447") + "/musicmind/services/song/getLyric";
	private BroadcastReceiver mUIInitReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getActivity());
			// The init reply is one-shot: the receiver removes itself on the first reply, and
			// onDestroy also unregisters it in case no reply arrived.
			bm.unregisterReceiver(mUIInitReceiver);
			Bundle bundle = intent.getExtras();			
			if (bundle!=null) {
				// The reply carries the same progress fields as a progress broadcast and is
				// handled the same way, then the query item is put back under QUERYITEM_PARAM
				// before the bundle is shown as media info.
				PlayerQueryItem queryItem = MediaUtils.getQueryItemFromBundle(bundle);
				int totalSec = bundle.getInt("eu.soltara.mediacast.broadcast.EXTRA_DURATION",0);
				int currentSec = bundle.getInt("eu.soltara.mediacast.broadcast.EXTRA_POSITION", 0);
				int progress;
				if (totalSec>0) {
					totalDuration = totalSec;
					progress = (currentSec*100/totalSec);
					if (mSeekBar!=null) {
						mSeekBar.setProgress(progress);
					}
				}
				if (durationView!=null)durationView.setText(MediaUtils.formatTime(currentSec));
				if (totalDurationView!=null)totalDurationView.setText(MediaUtils.formatTime(totalSec));
				bundle.putParcelable(QUERYITEM_PARAM, queryItem);
				setMediaInfo(bundle);
			}
			
		}

	};

	/**
	 * mService is only non-null between connection and disconnection; scanForDevices checks it
	 * before use.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}		
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			try {
				final MediaService.LocalBinder mBinder = (MediaService.LocalBinder) binder;
				mService = mBinder.getService();
				// A null selected renderer means playback is local, so only the plain cast icon is
				// set and the label is left as laid out.
				MediaService.Renderer selectedRenderer = mService.getSelectedRenderer();
				boolean isConnected = true;
				if(selectedRenderer==null){
					isConnected = false;
				}
				if (isConnected) {
					playingOn.setText(getString(R.string.onDevice, selectedRenderer.getDescription()));
					mMediaRouteButton.setImageDrawable(cast_icon_connected);
				}
				else mMediaRouteButton.setImageDrawable(cast_icon);
			} catch (Exception e) {
				Log.e(TAG,"onServiceConnected", e);				
			}
		}
	};

	private void initUIBroadcasts()
	{
		// Register to local broadcast
		LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getActivity());
		// Register broadcast receivers
		IntentFilter filter = new IntentFilter("eu.soltara.mediacast.broadcast.ACTION_STATUS_CHANGED");
		filter.addAction("eu.soltara.mediacast.broadcast.ACTION_ON_ITEM_CHANGED");
		filter.addAction("eu.soltara.mediacast.broadcast.ACTION_PROGRESS_CHANGED");
		filter.addAction("eu.soltara.mediacast.broadcast.ACTION_PREPARED");
		bm.registerReceiver(mItemChangedReceiver, filter);
		
		IntentFilter filterRenderer= new IntentFilter(
				"eu.soltara.mediacast.broadcast.ACTION_RENDERER_CHANGED");
		filterRenderer.addAction("eu.soltara.mediacast.broadcast.ACTION_RENDERER_SELECTED");
		filterRenderer.addAction("eu.soltara.mediacast.broadcast.ACTION_RENDERER_DISCONNECTED");
		bm.registerReceiver(mRendererReceiver, filterRenderer);
		
		
		// Getting data from MediaService
		String uniqueCurrentSongMessage = generateInitMessage();
		IntentFilter filter2 = new IntentFilter(uniqueCurrentSongMessage);
		bm.registerReceiver(mUIInitReceiver, filter2);
		// Start the Service
		Intent getCurrentSongIntent = new Intent(getActivity(), MediaService.class);
		getCurrentSongIntent.setAction("eu.soltara.mediacast.action.GET_CURRENT_SONG");
		getCurrentSongIntent.putExtra("unique_message", uniqueCurrentSongMessage);
		// The service is told which action to reply on through the unique_message extra.
		getActivity().startService(getCurrentSongIntent);

	}

	/**
	 * Action name is the class name plus the current time in milliseconds; synchronized on the
	 * fragment instance.
	 */
	private synchronized String generateInitMessage() {
		return getClass().getCanonicalName() + "." + new Date().getTime();
	}

	private void setMediaInfo(Bundle bundle){
		try {
			// Bundle.getInt returns 0 for missing keys, so an absent position or type is passed on
			// as 0.
			Integer queryPosition = bundle.getInt(PlaylistItem.QUERY_POSITION_EXTRA);
			String title = bundle.getString(PlaylistItem.TITLE_EXTRA);
			String album = bundle.getString(PlaylistItem.ALBUM_EXTRA);
			String imageUrl = bundle.getString(PlaylistItem.ARTURI_EXTRA);
			Integer queryType = bundle.getInt(PlaylistItem.QUERY_TYPE_EXTRA);
			// A missing mime type is treated as audio.
			String mimeType = bundle.getString("mime","audio/*");
			// Now-playing is shown when the bundle's state equals 2 or the item is an image; other
			// states show the waiting text.
			if (bundle.getInt("eu.soltara.mediacast.broadcast.EXTRA_STATE")==2 || MediaUtils.isImage(mimeType)) {
				nowPlaying.setText(R.string.nowPlaying);
			}else{
				nowPlaying.setText(R.string.Waiting);
			}

			if (MediaUtils.isAudio(mimeType)) {
				action_lyrics.setVisibility(View.VISIBLE);
				
				// For audio the song is looked up from type and position, and the result is cast
				// to ISong; the lyrics button only gets a listener when an artist name is known,
				// otherwise its listener is cleared.
				final ISong song = (ISong) MediaUtils.getMediaByType(
						getActivity(), queryType, mimeType, queryPosition);
				titleView.setText(title);
				if(song.getArtistName()!=null){
					subtitleView.setText(album+" - "+song.getArtistName());
					action_lyrics.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View arg0) {
							toggleLyrics(song);				
						}
					});
				}else{
					subtitleView.setText(album);
					action_lyrics.setOnClickListener(null);
				}	
			}else{		
				// Non-audio items hide the lyrics button and show title and album unchanged.
				action_lyrics.setVisibility(View.GONE);
				titleView.setText(title);
				subtitleView.setText(album);
			}

			//Update image
			setPlayerImage(imageUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// All three receivers are unregistered, including the init receiver that may already
			// have removed itself, and the service is unbound; any exception here is ignored.
			LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getActivity());
			bm.unregisterReceiver(mItemChangedReceiver);
			bm.unregisterReceiver(mRendererReceiver);
			bm.unregisterReceiver(mUIInitReceiver);
			getActivity().unbindService(mServiceConnection);
		} catch (Exception e) {}
	}
	
	private void toggleLyrics(IPlayable media) {
		try {
			View view = getView();
			ScrollView lyricScroll = (ScrollView) view.findViewById(R.id.lyricScroll);		
			// Acts as a toggle: a visible lyrics panel is hidden, otherwise lyrics are looked up
			// by title and artist in the local database before falling back to a download.
			if(lyricScroll.getVisibility()==View.VISIBLE){
				lyricScroll.setVisibility(View.GONE);
			}else{
				ISong m = (ISong) media;
				Context context = view.getContext();
				Lyrics lyricFromDb = MediaCastDao.getLyric(context, m.getTitle(), m.getArtistName());
				
				if (lyricFromDb==null) {
					downloadLyrics(m);
				}else{
					//Set text
					setLyricText(lyricFromDb.getSongLyrics());
				}	
			}								
		} catch (Exception e) {
			Log.e(TAG,"toggleLyrics", e);
		}						
	}
	
	public void downloadLyrics(ISong media){
		try {
			String songTitle = media.getTitle();
			String artist = media.getArtistName();
			// Artist and title are passed through MediaUtils.normalize before being placed in the
			// query string.
			String url = GET_LYRIC_PATH + "?artistName=" + MediaUtils.normalize(artist)	+"&songName="+ MediaUtils.normalize(songTitle);		

			ProgressDialogFragment indeterminateDialog = ProgressDialogFragment.getInstance(getString(R.string.searching_lyric));
			// The progress dialog uses the shared dialog tag, which dismissIndeterminate looks up
			// when the response arrives.
			indeterminateDialog.show(getFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");
			HttpTask task = new HttpTask(myActivity,new GetLyricHandler(this, media));
			// Runs on the thread-pool executor; the handler receives the fragment back as
			// remoteFragment along with the song captured at request time.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		} catch (Exception e) {
			Log.e(TAG,"downloadLyrics", e);
		}		
	}
	
	/**
	 * Static so it holds no implicit fragment reference; the fragment is handed to
	 * ResponseFragmentHandler and passed back into each callback.
	 */
	private static class GetLyricHandler extends ResponseFragmentHandler<FullScreenPlayerContentFragment> {
		private ISong media;

		public GetLyricHandler(FullScreenPlayerContentFragment fragment,ISong media) {
			super(fragment);
			this.media=media;
		}

		@Override
		public void handleOnResponseErrorMessage(Message msg,FullScreenPlayerContentFragment remoteFragment) {
			try {
				// On error the progress dialog is dismissed before the not-found dialog is shown.
				remoteFragment.dismissIndeterminate();
				remoteFragment.handleErrorWithDialog(msg);
			} catch (Exception e) {
				Log.e(TAG,"handleOnResponseErrorMessage", e);
			}
		}


		@Override
		public void handleOnResponseSuccessMessage(Message msg,FullScreenPlayerContentFragment remoteFragment) {
			try {
				remoteFragment.handleLyricResponse(msg, media);		
			} catch (Exception e) {
				Log.e(TAG,"handleOnResponseSuccessMessage", e);
			}
		
		}
	}
	
	private void dismissIndeterminate() {
		try {
			// Finds the dialog by the shared tag; nothing happens if no dialog with that tag is
			// present.
			ProgressDialogFragment dialog = (ProgressDialogFragment) getFragmentManager().findFragmentByTag("eu.soltara.mediacast.DIALOG_TAG");
			if (dialog != null)dialog.dismiss();
		} catch (Exception e) {
			Log.e(TAG,"dismissIndeterminate", e);
		}				
	}
	
	public void handleErrorWithDialog(Message msg) {
		showErrorLyricsMessageDialog();				
	}
	
	private void handleLyricResponse(Message msg,ISong media){
		try {
			dismissIndeterminate();
			Bundle bundle = msg.getData();
			String response = bundle.getString("response");
			// A null, empty or single-space response counts as no lyrics and shows the not-found
			// dialog; anything else is saved and displayed.
			if (response==null) {
				showErrorLyricsMessageDialog();
			}else if(response.isEmpty() ){
				showErrorLyricsMessageDialog();
			
			}else if(response.equals(" ")){
				showErrorLyricsMessageDialog();
			}else{
				// Save entry in database
				final Lyrics entity = new Lyrics();
				entity.setTitleSong(media.getTitle());
				entity.setTitleArtist(media.getArtistName());
				// The song id is narrowed to int for the stored entity, together with title,
				// artist and text, so the next toggle finds it in the database.
				entity.setLyricsSongId(media.getId().intValue());
				entity.setSongLyrics(response);
				MediaCastDao.saveLyric(getActivity(), entity);
				//Set text
				setLyricText(response);
			}
		} catch (Exception e) {
			Log.e(TAG, "handleLyricResponse",e);
		}		
	}
	
	private void setLyricText(String lyric){
		try {
			View view = getView();
			ScrollView lyricScroll = (ScrollView) view.findViewById(R.id.lyricScroll);
			TextView lyricText = (TextView) view.findViewById(R.id.lyricText);

			lyricText.setText(lyric);
			lyricText.requestLayout();
			//Reset scrollview position
			lyricScroll.scrollTo(0, 0);
			lyricScroll.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			Log.e(TAG, "setLyricText",e);
		}		
	}
	
	private void showErrorLyricsMessageDialog() {
		MessageDialogFragment indeterminateDialog = MessageDialogFragment.getInstance(getString(R.string.lyricNotFound));
		indeterminateDialog.show(getFragmentManager(),"eu.soltara.mediacast.DIALOG_TAG");				
	}

	@Override
	public void scanForDevices() {
		// Does nothing until the service is bound.
		if (mService == null) return;
		MediaService.Renderer renderer = mService.getSelectedRenderer();
		// With a renderer already selected, the dialog shows that renderer's description and icon;
		// otherwise a list of every known renderer is offered, and this fragment receives the
		// choice via DeviceSelectedCallback.
		if(renderer!=null){
			String artUri=null;
			if(renderer.getDevice()!=null){
				artUri=getDeviceArt(renderer.getDevice());
			}
			RendererDialogFragment rDialogFrag = RendererDialogFragment.getInstance(renderer.getDescription(), artUri);
			rDialogFrag.show(getChildFragmentManager(),DEVICE_DIALOG_TAG);
		}else{
			ArrayList<DeviceDialog> devices = getListFromMap();
			DeviceListDialogFragment dFrag = DeviceListDialogFragment.getInstance(devices, this);
			dFrag.show(getChildFragmentManager(),DEVICE_DIALOG_TAG);
		}
	}
	
	private ArrayList<DeviceDialog> getListFromMap(){
		ArrayList<DeviceDialog> devices = new ArrayList<DeviceDialog>();
		Map<String,MediaService.Renderer> map = mService.getRendersMap();
		// Each map key becomes the entry's udn; an empty map gives an empty list and art is only
		// looked up for renderers with a device.
		for(String udn:map.keySet()){
			MediaService.Renderer renderer = map.get(udn);
			DeviceDialog deviceDialog = new DeviceDialog();
			deviceDialog.udn=udn;
			deviceDialog.description=renderer.getDescription();
			if(renderer.getDevice()!=null){
				deviceDialog.artUri=getDeviceArt(renderer.getDevice());
			}
			devices.add(deviceDialog);
		}
		return devices;
	}
	
	private String getDeviceArt(Device device){
		String artUri=null;
		try {
			if(device.getIcons()!=null){
				Icon[] icons = device.getIcons();
				// Starts from the first icon and takes any icon taller or wider than the current
				// pick, so the result is not necessarily the largest by area.
				Icon bigIcon = device.getIcons()[0];
				//Take only biggest one
				for(Icon icon:icons){
					if(icon.getHeight()>bigIcon.getHeight() || icon.getWidth()>bigIcon.getWidth()){
						bigIcon=icon;
					}
				}
				String deviceUrl = device.toString();
				//Get protocol and ip+port
				Pattern pattern = Pattern.compile("(http://.[^/]*/)");
				Matcher matcher = pattern.matcher(deviceUrl);
				if (matcher.find()) {
					deviceUrl=matcher.group(1);
					//Check slash
					String icURL = bigIcon.getUri().toString();
					if(deviceUrl.endsWith("/") && icURL.startsWith("/")){
						icURL = icURL.substring(1);
					}			
					artUri=deviceUrl+icURL;
				}
			}
		} catch (Exception e) {}
		return artUri;
	}

	@Override
	public void onDeviceSelected(String deviceId) {
		try {
			// Selection is only forwarded to the service; the label and icon change later when the
			// renderer-selected broadcast arrives.
			Intent rendererIntent = new Intent(myActivity, MediaService.class);
			rendererIntent.setAction("eu.soltara.mediacast.action.ACTION_SELECT_RENDERER");
			rendererIntent.putExtra("eu.soltara.mediacast.action.extra.EXTRA_RENDERER_ID", deviceId);
			myActivity.startService(rendererIntent);
		} catch (Exception e) {
			Log.e(TAG,"onDeviceSelected", e);				
		}		
	}

	@Override
	public void disconnect() {
		try {
			Intent rendererIntent = new Intent(myActivity, MediaService.class);
			// As with selection, the UI is reset by the disconnected broadcast rather than here.
			rendererIntent.setAction("eu.soltara.mediacast.action.ACTION_DISCONNECT_RENDERER");
			myActivity.startService(rendererIntent);
		} catch (Exception e) {
			Log.e(TAG,"onDeviceSelected", e);				
		}		
	}

}
