/*
 * Shows the songs of one album in a grid, loaded from the songs content provider by a Loader and
 * filtered by the album id in the fragment arguments. The hosting AlbumActivity, captured in
 * onAttach, takes the play, queue, playlist and song-count calls. onViewCreated wires the list and
 * picks how the entrance runs: with a window enter transition it hands off to
 * EnterTransitionEndListener, otherwise the header's small image animator starts the ripple
 * through RippleStartAnimationListener. exit() runs the reverse chain through
 * CircleEndAnimationListener and ReleaseAnimationListener before the caller's callback fires.
 */
package eu.soltara.mediacast.fragment.music;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import eu.soltara.mediacast.AlbumActivity;
import eu.soltara.mediacast.TransitionCallback;
import eu.soltara.mediacast.adapters.RecyclerOnItemClickListener;
import eu.soltara.mediacast.adapters.RecyclerOnItemLongClickListener;
import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.dialog.music.SongDialogFragment;
import eu.soltara.mediacast.fragment.StyledFragment;
import eu.soltara.mediacast.fragment.StyledHolder;
import eu.soltara.mediacast.fragment.music.adapters.RecyclerSongListAdapter;
import eu.soltara.mediacast.model.Album;
import eu.soltara.mediacast.model.Song;
import eu.soltara.mediacast.util.LayoutUtil;
import eu.soltara.musicmind.R;

public class DetailAlbumFragment extends StyledFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private final String TAG = getClass().getSimpleName();
	public static final String ALBUMID_EXTRA = "albumId";
	public static final String TRANSITION_NAME = "albumTransition";
	public static final String TITLE_TRANSITION_NAME = "titleAlbumTransition";
	private final int CHILD_RES = R.layout.songalbum_list_item;

	/**
	 * Set in onAttach and read directly by the package's listener classes, so it must be set
	 * before onViewCreated.
	 */
	AlbumActivity myActivity;
	Long albumId;
	Album album;
	/**
	 * Read in onViewCreated before any listener is created, because the enter and exit listeners
	 * use it to decide whether the background view moves.
	 */
	boolean isSmallRes;

	/**
	 * albumId must not be null, since putLong unboxes it and a null would throw a
	 * NullPointerException.
	 */
	public static DetailAlbumFragment getInstance(Long albumId) {
		DetailAlbumFragment detailFragment = new DetailAlbumFragment();
		Bundle args = new Bundle();
		args.putLong(ALBUMID_EXTRA, albumId);
		detailFragment.setArguments(args);
		return detailFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_recylerview, container,
				false);
		return v;
	}

	protected void onItemLongClick(Song song) {
		// Show Dialog
		DialogFragment dlgSong = SongDialogFragment.getInstance(song.getId(), true);
		dlgSong.show(getFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			// Bundle.getLong gives 0 when the key is absent, so a fragment built without
			// getInstance looks up album 0.
			this.albumId = getArguments().getLong(ALBUMID_EXTRA);
			this.album = MediaCastDao.getAlbum(view.getContext(), albumId);

			RecyclerView mRecyclerView =   (RecyclerView) view.findViewById(R.id.recycler);
			mRecyclerView.setHasFixedSize(true);
			// The number of Columns
			int spanCount = LayoutUtil.getListSpanCount(getResources(), getActivity().getWindowManager());
			mLayoutManager = new GridLayoutManager(view.getContext(), spanCount);
			mRecyclerView.setLayoutManager(mLayoutManager);
			// The adapter starts with no cursor; rows appear only once onLoadFinished swaps one
			// in.
			adapter = new RecyclerSongListAdapter(view.getContext(), null, CHILD_RES);
			adapter.setOnItemClickListener(new RecyclerOnItemClickListener() {
				@Override
				public void onItemClick(RecyclerView.Adapter parent, Object view,
										View convertView, int position, long id) {
					try {
						// The listener's second argument carries the clicked item, so a non-Song
						// item throws here and is only logged.
						Song song = (Song) view;
						myActivity.playByAlbum(song, position);
					} catch (Exception e) {
						Log.d(TAG, "onItemClick", e);
					}
				}
			});
			adapter.setOnItemLongClickListener(new RecyclerOnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(RecyclerView.Adapter parent, Object view,
											   View convertView, int position, long id) {
					try {
						Song song = (Song) view;
						DetailAlbumFragment.this.onItemLongClick(song);
					} catch (Exception e) {
						Log.d(TAG, "onItemLongClick", e);
					}
					// Returns true even when the cast failed and no dialog was shown.
					return true;
				}
			});

			mRecyclerView.setAdapter(adapter);
			isSmallRes = getResources().getBoolean(R.bool.smallRes);
			// A non-null background selects the enter-transition path below, and null selects the
			// ripple-on-image path.
			View background = hideForEnterTransition(mRecyclerView);
			// The small header image belongs to the activity's layout, not this fragment's view,
			// so it is looked up on the activity.
			ImageView small = (ImageView) myActivity.findViewById(R.id.imageHeaderSmall);
			if (background != null) {
				myActivity.getWindow().getEnterTransition().addListener(new EnterTransitionEndListener(this,
						mRecyclerView, background, small));
			} else {
				// Without a transition the ripple starts with the header's small image.
				small.animate().setListener(new RippleStartAnimationListener(this));
			}

			// Loader id 0 receives the arguments bundle so onCreateLoader can read the album id
			// from it. If any earlier step throws, the catch below skips this, and the list stays
			// empty.
			getLoaderManager().initLoader(0, getArguments(), this);
		} catch (Exception e) {
			// Every setup failure ends up here and is only logged at debug level.
			Log.d(TAG, "onViewCreated", e);
		}
	}

	RecyclerSongListAdapter adapter;
	GridLayoutManager mLayoutManager;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the queue and playlist actions do
		// not appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.detail_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.addToQueue:
				myActivity.addAlbumToQueue(albumId, album.getAlbumName());
				break;
			case R.id.addToPlaylist:
				myActivity.addAlbumToPlaylist(albumId, album.getAlbumName());
				break;
		}
		// Handled items still return whatever the superclass returns.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an AlbumActivity, or this cast throws ClassCastException while
		// attaching.
		myActivity = (AlbumActivity) activity;
	}

	/**
	 * The exit transition: the header's small image shrinks, then the list leaves
	 * (CircleEndAnimationListener); the callback runs at the end.
	 */
	public void exit(TransitionCallback callback) {
		// Scaling to 0 on both axes collapses the image. The decor view is passed on so the next
		// step can find the list and its background by id.
		ImageView circle = (ImageView) myActivity.findViewById(R.id.imageHeaderSmall);
		circle.animate().scaleX(0).scaleY(0).setListener(
				new CircleEndAnimationListener(this, circle, myActivity.getWindow().getDecorView(), callback));
	}

	// Accessors for the inherited fields used by the listeners of this package
	float getListHeader() {
		return listHeader;
	}

	void startRipple() {
		mRippleIcon.startRipple();
	}

	void releaseRipple() {
		mRippleIcon.release();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = MediaUtils.SongsProvider.CONTENT_URI;
		Long albumId = args.getLong(ALBUMID_EXTRA);
		String sortOrder = MediaUtils.AlbumProvider.Songs.DEF_SORT_ORDER;
		// The album id is bound to the placeholder as a string. For album 42, the query is
		// album_id=? with arguments ["42"].
		String selection = "album_id=?";
		String[] selectionArgs = new String[]{String.valueOf(albumId)};

		// Needs the fragment's view, so the loader must be started after onCreateView.
		return new CursorLoader(getView().getContext(), uri, MediaUtils.SongsProvider.getProjection(), selection,
				selectionArgs, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Registers the cursor for change notifications on the songs URI, so the loader can reload
		// when song data changes.
		cursor.setNotificationUri(myActivity.getContentResolver(), MediaUtils.SongsProvider.CONTENT_URI);
		// Update the Song Count
		myActivity.updateSongCount(cursor.getCount() == 0 ? "" : getString(
				R.string.nr_songs, cursor.getCount()));
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor so nothing is drawn from a cursor the loader is releasing.
		adapter.swapCursor(null);
	}

	private class SongAdapter extends CursorAdapter {

		public SongAdapter(Context context, Cursor c) {
			super(context, c, 0);
		}

		@Override
		public View newView(Context context, Cursor c, ViewGroup parent) {
			View v = LayoutInflater.from(context).inflate(CHILD_RES, null);
			StyledHolder holder = getHolder(v);
			v.setTag(holder);
			return v;
		}

		@Override
		public void bindView(View v, Context context, Cursor c) {
			StyledHolder holder;
			if (v == null) {
				v = LayoutInflater.from(context).inflate(CHILD_RES, null, false);
				holder = getHolder(v);
				v.setTag(holder);
			} else {
				holder =  (StyledHolder)v.getTag();
			}

			final Song song = MediaUtils.SongsProvider.getObject(c);
			holder.titleView.setText(song.getTitle());
			holder.subtitleView.setText(song.getAlbumName());
			holder.durationView.setText(MediaUtils.formatTime(song
					.getDuration()));
			holder.actionMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemLongClick(song);
				}
			});
		}
	}
}
