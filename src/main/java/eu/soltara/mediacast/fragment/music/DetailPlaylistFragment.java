/*
 * Shows the songs of one playlist in a grid and runs the screen's enter and exit animations inside
 * a PlaylistActivity. The playlist id arrives in the arguments and is read in onViewCreated, which
 * builds the RecyclerView and adapter and then starts a CursorLoader for that playlist's songs.
 * The loader callbacks push each cursor into the adapter and report a song count to the activity.
 * When the window has an enter transition, the list and background are hidden until it ends and
 * are then animated in. exit() plays the reverse sequence and calls the given callback once the
 * list has faded out.
 */
package eu.soltara.mediacast.fragment.music;

import android.animation.Animator;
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
import android.transition.Transition;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.soltara.loader.core.ImageLoader;
import eu.soltara.mediacast.PlaylistActivity;
import eu.soltara.mediacast.TransitionCallback;
import eu.soltara.mediacast.adapters.RecyclerOnItemClickListener;
import eu.soltara.mediacast.adapters.RecyclerOnItemLongClickListener;
import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.dialog.music.PlaylistDialogFragment;
import eu.soltara.mediacast.dialog.music.PlaylistSongDialogFragment;
import eu.soltara.mediacast.fragment.StyledFragment;
import eu.soltara.mediacast.fragment.StyledHolder;
import eu.soltara.mediacast.fragment.music.adapters.RecyclerPlaylistSongAdapter;
import eu.soltara.mediacast.model.ISong;
import eu.soltara.mediacast.model.PlayList;
import eu.soltara.mediacast.util.LayoutUtil;
import eu.soltara.mediacast.util.SimpleAnimationListener;
import eu.soltara.mediacast.util.SimpleTransitionListener;
import eu.soltara.mediacast.ui.RippleView;
import eu.soltara.musicmind.R;

public class DetailPlaylistFragment extends StyledFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Log tag taken from the runtime class name, used for every debug log and as the tag of the
	 * dialogs shown here.
	 */
	private final String TAG = getClass().getSimpleName();
	public static final String PLAYLISTID_EXTRA = "playlistId";
	private Long playlistId;
	public static final String TRANSITION_NAME = "playlistTransition";
	/**
	 * Row layout handed to the recycler adapter and inflated by SongAdapter.
	 */
	private final int CHILD_RES = R.layout.padded_list_item;
	/**
	 * Set in onAttach, so it is available in every later lifecycle callback and in the listeners
	 * created from them.
	 */
	PlaylistActivity myActivity;
	private RecyclerPlaylistSongAdapter adapter;
	private PlayList playlist;
	GridLayoutManager mLayoutManager;
	/**
	 * Read from the smallRes boolean resource; when true, the background view is left out of both
	 * the enter and exit animations.
	 */
	boolean isSmallRes;

	/**
	 * Vertical distance, taken from the inherited listHeader value, that the background and list
	 * slide during the enter and exit animations.
	 */
	float getBackgroundOffset() {
		return listHeader;
	}

	RippleView getRippleView() {
		return mRippleIcon;
	}

	/**
	 * The given id is stored under PLAYLISTID_EXTRA, which onViewCreated, onCreateLoader and
	 * onLoadFinished all read back.
	 */
	public static DetailPlaylistFragment getInstance(Long albumId) {
		DetailPlaylistFragment fragment = new DetailPlaylistFragment();
		Bundle b = new Bundle();
		b.putLong(DetailPlaylistFragment.PLAYLISTID_EXTRA, albumId);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View v = null;

		v = inflater.inflate(R.layout.fragment_recylerview, container, false);

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			Context context = view.getContext();
			Bundle arguments = getArguments();
			playlistId = arguments.getLong(PLAYLISTID_EXTRA);
			// The playlist object is kept for the click handlers and menu actions, which need its
			// id or pass it to the activity.
			playlist = MediaCastDao.getPlaylist(view.getContext(), playlistId);
			RecyclerView mRecyclerView = (RecyclerView) view
					.findViewById(R.id.recycler);
			mRecyclerView.setHasFixedSize(true);
			// The column count comes from the list span count for the current window, so the grid
			// can show more than one column on wider screens.
			int mColumnCount = LayoutUtil.getListSpanCount(getResources(),
					getActivity().getWindowManager());
			mLayoutManager = new GridLayoutManager(view.getContext(),
					mColumnCount);
			mRecyclerView.setLayoutManager(mLayoutManager);
			// The adapter starts with no cursor; onLoadFinished supplies data once the loader
			// delivers it.
			adapter = new RecyclerPlaylistSongAdapter(view.getContext(), null,
					CHILD_RES);

			adapter.setOnItemClickListener(new RecyclerOnItemClickListener() {
				@Override
				public void onItemClick(RecyclerView.Adapter parent, Object itemData,
				                        View v, int position, long id) {
					try {
						ISong song = (ISong) itemData;
						// Playback starts from the tapped song, passing its position and the
						// playlist id so the activity can play in playlist order.
						myActivity.playByPlaylist(song, position, playlist.getId());
					} catch (Exception ex) {
						Log.d(TAG, "onItemClick", ex);
					}
				}
			});
			adapter.setOnItemLongClickListener(new RecyclerOnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(RecyclerView.Adapter parent, Object itemData,
				                               View v, int position, long id) {
					try {
						ISong song = (ISong) itemData;
						// The long click opens the per-song dialog; returning true below consumes
						// the event so no ordinary click follows.
						DetailPlaylistFragment.this.onItemLongClick(song);
					} catch (Exception ex) {
						Log.d(TAG, "onItemLongClick", ex);
					}
					return true;
				}
			});
			mRecyclerView.setAdapter(adapter);
			isSmallRes = getResources().getBoolean(R.bool.smallRes);
			// hideForEnterTransition returns a view only when an enter transition will run; that
			// view is then shown again by EnterTransitionEndListener.
			View background = hideForEnterTransition(mRecyclerView);
			ImageView small = (ImageView) myActivity.findViewById(R.id.imageHeaderSmall);
			if (background != null) {
				myActivity.getWindow().getEnterTransition().addListener(new EnterTransitionEndListener(
						mRecyclerView, background, small));
			} else {
				// Without a transition the ripple starts with the header's small image.
				small.animate().setListener(new RippleAnimationListener());
			}


			LoaderManager lm = getLoaderManager();
			Bundle bundle = getArguments();
			// Loader id 0 receives the fragment arguments, so onCreateLoader can read the playlist
			// id from them; any exception in this setup is logged and not rethrown.
			lm.initLoader(0, bundle, this);
		} catch (Exception ex) {
			Log.d(TAG, "onViewCreated", ex);
		}
	}

	/**
	 * The exit transition: the header's small image shrinks, then the list leaves
	 * (CircleRevealAnimationListener); the callback runs at the end.
	 */
	public void exit(TransitionCallback callback) {
		// The small header image lives in the activity layout, not the fragment's, so it is looked
		// up through myActivity.
		ImageView circle = (ImageView) myActivity.findViewById(R.id.imageHeaderSmall);
		circle.animate().scaleX(0).scaleY(0).setListener(
				new CircleRevealAnimationListener(circle, myActivity.getWindow().getDecorView(), callback));
	}

	/**
	 * Opens a dialog keyed by both playlist and song id; it is used by the long click and by
	 * SongAdapter's overflow button.
	 */
	private void onItemLongClick(ISong song) {
		DialogFragment dialog = PlaylistSongDialogFragment.getInstance(
				playlist.getId(),
				song.getId());
		dialog.show(getFragmentManager(), TAG);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.playlist_detail_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The edit action hands the loaded playlist object to the activity; action2 opens
		// PlaylistDialogFragment for this playlist id with the flag true.
		if (item.getItemId() == R.id.action_edit) {
			myActivity.editPlaylist(playlist);
		} else if (item.getItemId() == R.id.action2) {
			DialogFragment dialog = PlaylistDialogFragment.getInstance(playlistId, true);
			dialog.show(getFragmentManager(), TAG);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a PlaylistActivity; any other activity throws
		// ClassCastException here.
		this.myActivity = (PlaylistActivity) activity;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Songs are selected by playlist_id bound to this id and sorted by play_order, so rows
		// appear in the playlist's stored order.
		Long acctId = args.getLong(PLAYLISTID_EXTRA);
		Uri uri = MediaUtils.PlayListProvider.Songs.getContentUri(acctId);
		String orderBy = "play_order";

		String selection = "playlist_id=?";
		String[] selectionArgs = { String.valueOf(acctId) };

		String[] columns = MediaUtils.PlayListProvider.Songs.getProjection();
		Loader<Cursor> cursorLoader = new CursorLoader(getView().getContext(),
				uri, columns, selection, selectionArgs, orderBy);
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		Long acctId = getArguments().getLong(PLAYLISTID_EXTRA);
		Uri uri = MediaUtils.PlayListProvider.Songs.getContentUri(acctId);
		// Registering the playlist's songs URI lets the loader reload when that content is changed
		// through the resolver.
		data.setNotificationUri(myActivity.getContentResolver(), uri);
		// An empty playlist reports an empty string; for example, 12 rows format nr_songs with 12.
		String msg = (data.getCount() == 0) ? "" : getString(R.string.nr_songs, data.getCount());
		myActivity.updateSongCount(msg);
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Releasing the cursor here stops the adapter from reading a cursor the loader is about to
		// close.
		adapter.swapCursor(null);
	}


	/**
	 * Binds cursor rows to the padded row layout through a StyledHolder stored as each view's tag.
	 */
	private class SongAdapter extends CursorAdapter {

		public SongAdapter(Context context, Cursor c) {
			super(context, c, 0);
		}


		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(CHILD_RES, null);
			StyledHolder holder = getHolder(view);
			view.setTag(holder);
			return view;
		}

		@Override
		public void bindView(View itemView, final Context context, Cursor cursor) {
			StyledHolder holder = null;
			// A null view is inflated and tagged here, so a holder is always available before
			// binding.
			if (itemView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				itemView = inflater.inflate(CHILD_RES, null, false);
				holder = getHolder(itemView);
				itemView.setTag(holder);
			} else {
				holder = (StyledHolder) itemView.getTag();
			}
			// Each row is converted to an ISong, whose title, album name, formatted duration and
			// art fill the holder's views.
			final ISong song = MediaUtils.PlayListProvider.Songs.getObject(cursor);

			TextView tvSongTitle = holder.titleView;
			tvSongTitle.setText(song.getTitle());

			TextView tvAlbumArtist = holder.subtitleView;
			tvAlbumArtist.setText(song.getAlbumName());

			TextView tvSongDuration = holder.durationView;
			tvSongDuration.setText(MediaUtils.formatTime(song.getDuration()));

			ImageView imageView = holder.imageView;
			ImageLoader loader = ImageLoader.getInstance();
			loader.displayImage(song.getArt(), imageView);

			ImageView popupButton = holder.actionMore;
			// The overflow button opens the same song dialog as a long click.
			popupButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DetailPlaylistFragment.this.onItemLongClick(song);
				}
			});
		}
	}

	/**
	 * Shuffles this fragment's playlist through the activity.
	 */
	private class ShufflePlaylistClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			myActivity.shufflePlaylist(playlist.getId());
		}
	}

	/**
	 * Runs once the window's enter transition ends and brings the hidden list, background and
	 * small image back into view.
	 */
	private class EnterTransitionEndListener extends SimpleTransitionListener {
		final View listView;
		final View backgroundView;
		final ImageView artistImageSmall;

		EnterTransitionEndListener(View listView, View backgroundView, ImageView artistImageSmall) {
			this.listView = listView;
			this.backgroundView = backgroundView;
			this.artistImageSmall = artistImageSmall;
		}

		@Override
		public void onTransitionEnd(Transition transition) {
			// Removing itself keeps this from running again if the same enter transition plays
			// later.
			myActivity.getWindow().getEnterTransition().removeListener(this);
			listView.animate().translationY(0).alpha(1f);
			if (!isSmallRes) {
				// The background is first shifted down by the offset and then animated up by the
				// same amount, so it ends where it began; with offset 200 and translation 0 it
				// goes 0, then 200, then back to 0 while fading in.
				backgroundView.setTranslationY(backgroundView.getTranslationY() + getBackgroundOffset());
				backgroundView.animate()
						.translationYBy(-getBackgroundOffset())
						.alpha(1f);
			}
			artistImageSmall.animate().alpha(1f).scaleX(1f).scaleY(1f);
			getRippleView().startRipple();
			// Loader id 0 was already started in onViewCreated, so LoaderManager reuses that
			// loader instead of creating a new one.
			getLoaderManager().initLoader(0, getArguments(), DetailPlaylistFragment.this);
		}
	}

	/**
	 * Starts the ripple as soon as an animation on the small header image begins.
	 */
	private class RippleAnimationListener extends SimpleAnimationListener {

		@Override
		public void onAnimationStart(Animator animation) {
			getRippleView().startRipple();
		}

		@Override
		public void onAnimationEnd(Animator animation) {

		}
	}

	/**
	 * Second stage of exit(): once the small image has shrunk to zero, it hides the image and
	 * slides the list, and on larger screens the background, down by the offset while fading them
	 * out.
	 */
	private class CircleRevealAnimationListener extends SimpleAnimationListener {
		final ImageView circleImage;
		final View view;
		final TransitionCallback callback;

		CircleRevealAnimationListener(ImageView circleImage, View view, TransitionCallback callback) {
			this.circleImage = circleImage;
			this.view = view;
			this.callback = callback;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			circleImage.setVisibility(View.INVISIBLE);
			// The list and background are found through the window's decor view, which covers both
			// the activity and the fragment layouts.
			final View mBackgroundView = view.findViewById(R.id.listBackground);
			final View listView = view.findViewById(R.id.recycler);
			if (!isSmallRes) {
				mBackgroundView.animate()
						.translationYBy(getBackgroundOffset())
						.alpha(0f);
			}
			listView.animate()
					.translationYBy(getBackgroundOffset())
					.alpha(0f)
					.setListener(new SimpleAnimationListener() {
						@Override
						public void onAnimationEnd(Animator animation) {
							// The ripple is released and the caller is notified only after the
							// list fade ends, so the callback always follows the finished
							// animation.
							getRippleView().release();
							callback.onTransitionEnd();
						}
					});
		}
	}
}
