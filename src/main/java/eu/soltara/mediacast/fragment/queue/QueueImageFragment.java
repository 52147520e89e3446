package eu.soltara.mediacast.fragment.queue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import eu.soltara.loader.display.DisplayOptions;
import eu.soltara.mediacast.MainActivity;
import eu.soltara.mediacast.adapters.RecyclerOnItemClickListener;
import eu.soltara.mediacast.adapters.RecyclerOnItemLongClickListener;
import eu.soltara.mediacast.broadcasts.PlayerBroadCastReceiver;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.dialog.QueueDialogFragment;
import eu.soltara.mediacast.fragment.StyledFragment;
import eu.soltara.mediacast.fragment.queue.adapters.RecyclerQueueAdapter;
import eu.soltara.mediacast.model.PlayerQueryItem;
import eu.soltara.mediacast.model.QueueMedia;
import eu.soltara.mediacast.providers.QueueProvider;
import eu.soltara.mediacast.services.MediaService;
import eu.soltara.mediacast.util.LayoutUtil;
import eu.soltara.mediacast.media.Player;
import eu.soltara.musicmind.R;

import java.util.Date;

public class QueueImageFragment extends StyledFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	private final String TAG = getClass().getSimpleName();
	private final int CHILD_RES = R.layout.song_grid_item;
	private MainActivity myActivity;
	RecyclerQueueAdapter adapter;
	/**
	 * Queue index of the item the player reports; stays 0 until the service's reply or a broadcast
	 * sets it.
	 */
	private int currentSongPosition = 0;
	/**
	 * Last player state taken from broadcasts; onItemLongClick compares it with 2.
	 */
	private int currentState = Player.STATE_IDLE;
	String mimeType = "image/*";
	public static final String ACK_MESSAGE = "eu.soltara.mediacast.fragment.player.ACK_MESSAGE";

	/**
	 * Creates a new instance of this fragment.
	 */
	public static QueueImageFragment getInstance() {
		QueueImageFragment fragment = new QueueImageFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.queue_gridview, container, false);
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			Bundle arguments = getArguments();

			RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler);
			mRecyclerView.setHasFixedSize(true);
			int spanCount = LayoutUtil.getListSpanCount(getResources(), getActivity().getWindowManager());
			GridLayoutManager mLayoutManager = new GridLayoutManager(view.getContext(), spanCount);
			mRecyclerView.setLayoutManager(mLayoutManager);
			DisplayOptions options = getDisplayOptions(view.getContext());
	        // The adapter starts without a cursor; onLoadFinished swaps one in once the query
	        // returns.
	        adapter = new RecyclerQueueAdapter(view.getContext(), null, CHILD_RES, options);
	        adapter.setOnItemClickListener(new RecyclerOnItemClickListener() {
				@Override
				public void onItemClick(RecyclerView.Adapter adapter, Object item, View view, int position, long id) {
					try {
						QueueMedia queueMedia = (QueueMedia)item;
						// Hands the tapped item and its adapter position to the activity; if the
						// item is not a QueueMedia the cast throws and the exception is only
						// logged.
						myActivity.playByType(queueMedia, position, 4);
					}catch (Exception e){
						Log.d(TAG,"onItemClick",e);
					}
				}
			});
	        adapter.setOnItemLongClickListener(new RecyclerOnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(RecyclerView.Adapter adapter, Object item, View view, int position, long id) {
					try {
						QueueMedia queueMedia = (QueueMedia)item;
						QueueImageFragment.this.onItemLongClick(queueMedia, position);
					}catch (Exception e){
						Log.d(TAG,"onItemClick",e);
					}
					// Returns true even when the cast or the dialog fails, so every long press is
					// consumed.
					return true;
				}
			});
	        mRecyclerView.setAdapter(adapter);
	        // Started only after the adapter exists, because onLoadFinished and onLoaderReset call
	        // adapter.swapCursor; the arguments become the loader's args, which onCreateLoader
	        // does not read.
	        getLoaderManager().initLoader(0, arguments, this);
			initUIBroadcasts();
		} catch (Exception e) {
			Log.d(TAG,"onViewCreated",e);
		}
	}
	
	private DisplayOptions getDisplayOptions(Context context) {
		// The placeholder bitmap is decoded once per view creation and shared by all grid cells
		// through these options.
		Bitmap loadingImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_image);
		DisplayOptions displayOptions = new DisplayOptions();
		displayOptions.setLoadingImage(loadingImage);
		displayOptions.setMemCache(true);
		return displayOptions;
	}

	private void onItemLongClick(QueueMedia media, int position) {
        int newQueuePosition = getRemovePosition(position);
		// Counts as playing only when the pressed cell is the stored current index and the last
		// reported state equals 2.
		boolean isCurrentPlaying = position==currentSongPosition&&2 == currentState;
		// When the player's current item is not an image, the stored position and state do not
		// describe this grid, so the dialog receives -1 and false.
		if (!mimeType.equals("image/*")){
			isCurrentPlaying = false;
			newQueuePosition = -1;
		}
		FragmentManager fm = getFragmentManager();
		// A dialog already shown under the shared tag is dismissed first, so the new one replaces
		// it.
		DialogFragment dialogFragment = (DialogFragment) fm.findFragmentByTag("eu.soltara.mediacast.DIALOG_TAG");
		if (dialogFragment!= null){
			dialogFragment.dismiss();
		}
		QueueDialogFragment.getInstance(media.getId(), newQueuePosition, isCurrentPlaying).show(fm,"eu.soltara.mediacast.DIALOG_TAG");
	}
	
	/**
	 * Index the current item will have once the pressed row is removed: removing a row at or
	 * before it shifts it down by one. With current 3, pressing 1 or 3 gives 2, while pressing 5
	 * keeps 3.
	 */
	private int getRemovePosition(int position) {
		int newIndex = currentSongPosition;
		if (position <= currentSongPosition)
			newIndex = currentSongPosition-1;
		return newIndex;
	}

	@Override
	public void onAttach(Activity activity) {
		// Stored before super; the cast throws ClassCastException if the host activity is not a
		// MainActivity.
		this.myActivity = (MainActivity) activity;
		super.onAttach(activity);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String sortOrder = null;
		Uri baseUri = QueueProvider.CONTENT_URI;
		// Only image rows of the queue table are loaded; a null sortOrder leaves row order to the
		// provider.
		String selection = "mime=?";
		String[] selectionArgs = {"image/*"};
        String[] projection = QueueProvider.getFullProjection();
		// getView() is not null here because the loader is first started from onViewCreated.
		CursorLoader cLoader = new CursorLoader(getView().getContext(), baseUri, projection, selection, selectionArgs, sortOrder);
		return cLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Setting the notification URI makes the cursor observe QueueProvider.CONTENT_URI, so
		// changes to the queue make the loader deliver a new cursor.
		cursor.setNotificationUri(myActivity.getContentResolver(), QueueProvider.CONTENT_URI);
		// An empty result hides the grid and shows the empty view; a result with rows reverses
		// that.
		final boolean showEmptyView = cursor.getCount() == 0;
		showEmptyView(showEmptyView);
		adapter.swapCursor(cursor);
	}

	/**
	 * The empty view is shown in the empty case and hidden otherwise once inflated. The ViewStub is
	 * inflated only while it is still a stub, so later calls reuse the inflated layout.
	 */
	private void showEmptyView(final boolean showEmptyView) {
		View view = getView();
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
		if (showEmptyView){
			View emptyView  = view.findViewById(android.R.id.empty);
			if (emptyView != null){
				if (emptyView instanceof ViewStub){
					((ViewStub)emptyView).inflate();
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
				ImageView icon = (ImageView) view.findViewById(R.id.emptyViewCategoryIconIdentifier);
				icon.setImageResource(R.drawable.empty_image);
				TextView category = (TextView) view.findViewById(R.id.emptyViewCategoryLabel);
				category.setText(R.string.emptyQueueMessage);
				Button action = (Button) view.findViewById(R.id.emptyViewActionButton);
				action.setVisibility(View.GONE);
			}
			recyclerView.setVisibility(View.GONE);
		}else {
			View emptyView  = view.findViewById(android.R.id.empty);
			if (emptyView != null && !(emptyView instanceof ViewStub)){
				emptyView.setVisibility(View.GONE);
			}
			recyclerView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference to the cursor the loader is about to close.
		adapter.swapCursor(null);
	}
	
	private void uiUpdate(Bundle b) {
		try {
			PlayerQueryItem queryItem = (PlayerQueryItem) b.getParcelable("eu.soltara.mediacast.action.extra.EXTRA_PLAYER_QUERY_ITEM");
			mimeType = queryItem.getMime();
			if (mimeType.equals("image/*")) {
				currentSongPosition = queryItem.getPosition();
				if (b.containsKey("eu.soltara.mediacast.broadcast.EXTRA_STATE")) {
					currentState = b.getInt("eu.soltara.mediacast.broadcast.EXTRA_STATE");
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "uiUpdate", e);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getActivity());
		// mUIInitReceiver unregisters itself on its first reply; it is also removed here in case no reply came.
		bManager.unregisterReceiver(mUIInitReceiver);
		bManager.unregisterReceiver(mUIUpdateReceiver );
		bManager.unregisterReceiver(mUpdateStatusReceiver);
	}
	
	private void initUIBroadcasts() {
		LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getActivity());
		// These three actions go to mUpdateStatusReceiver, whose overridden callbacks update
		// currentState and currentSongPosition.
		IntentFilter filter = new IntentFilter("eu.soltara.mediacast.broadcast.ACTION_UPDATE_STATUS");
		filter.addAction("eu.soltara.mediacast.broadcast.ACTION_STATUS_CHANGED");
		filter.addAction("eu.soltara.mediacast.broadcast.ACTION_ON_ITEM_CHANGED");
		bManager.registerReceiver(mUpdateStatusReceiver , filter);
		
		// ACK_MESSAGE broadcasts carry a bundle that uiUpdate reads directly.
		bManager.registerReceiver(mUIUpdateReceiver, ackFilter);
		
		// one-shot receiver for the service's reply about the current item
		String uniqueCurrentSongMessage = generateInitMessage();
		// Registered before the service is started, so the receiver is in place before the reply
		// can arrive.
		bManager.registerReceiver(mUIInitReceiver, new IntentFilter(uniqueCurrentSongMessage));
		
		Intent getCurrentSongIntent = new Intent(getActivity(),MediaService.class);
		getCurrentSongIntent.setAction("eu.soltara.mediacast.action.GET_CURRENT_SONG");
		// The service is given the action name under which to send its reply.
		getCurrentSongIntent.putExtra("unique_message", uniqueCurrentSongMessage);
		getActivity().startService(getCurrentSongIntent);
	}
	
	private BroadcastReceiver mUIInitReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getActivity());
			// Unregisters on the first reply, so any later broadcast with the same action is
			// ignored.
			bManager.unregisterReceiver(mUIInitReceiver);
			Bundle bundle = intent.getExtras();
			if (bundle != null){
				// The query item is rebuilt from the reply's extras and stored under the key
				// uiUpdate reads, so replies and ACK_MESSAGE broadcasts share one update path.
				PlayerQueryItem queryItem = MediaUtils.getQueryItemFromBundle(bundle);
				bundle.putParcelable("eu.soltara.mediacast.action.extra.EXTRA_PLAYER_QUERY_ITEM", queryItem);
				uiUpdate(bundle);
			}
		}
	};
	
	private BroadcastReceiver mUIUpdateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			uiUpdate(bundle);
		}
	};

	private PlayerBroadCastReceiver mUpdateStatusReceiver = new PlayerBroadCastReceiver(){
		@Override
		public void onStatusChanged(int status, boolean isShuffle, int isLoop) {
			currentState = status;
		}
		@Override
		public void onUpdateStatus(int status, boolean isShuffle, int isLoop) {
			currentState = status;
		}

		@Override
		public void onItemChanged(Bundle bundle) {
			// Unlike uiUpdate, this sets the position whatever the item's mime; the state is kept
			// when the bundle carries none.
			currentSongPosition = bundle.getInt(Extras.EXTRA_QUERY_POSITION);
			if (bundle.containsKey("eu.soltara.mediacast.broadcast.EXTRA_STATE"))
				currentState = bundle.getInt("eu.soltara.mediacast.broadcast.EXTRA_STATE");
		}
		
	};

	/**
	 * Built at construction like every field initializer, so it exists before initUIBroadcasts
	 * runs even though it is declared below.
	 */
	private IntentFilter ackFilter = new IntentFilter(ACK_MESSAGE);
	/**
	 * Action name of the class name plus the current milliseconds, e.g.
	 * "eu.soltara.mediacast.fragment.queue.QueueImageFragment.<millis>". Two calls in the same
	 * millisecond give the same action.
	 */
	private synchronized String generateInitMessage() {
		return getClass().getCanonicalName()+"."+(new Date().getTime());
	}
}
