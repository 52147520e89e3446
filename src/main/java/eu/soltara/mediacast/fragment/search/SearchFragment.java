/*
 * Lets the user search the media library and shows matching artists, albums and songs in one
 * ListView. One CursorAdapter per kind is joined to the others by a MergeAdapter. Each adapter
 * starts with no cursor, so the list stays empty until a query is submitted. Submitting in the
 * options-menu SearchView runs doSearch, which queries MediaCastDao for each kind and swaps the
 * new cursors in. It then rebuilds the merged adapter with a title above each non-empty section
 * and closes the previous cursors. Tapping a row opens the artist or album, or queues the song,
 * through the host SearchActivity, while a row's "more" button opens a detail dialog under one
 * shared tag.
 */
package eu.soltara.mediacast.fragment.search;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;

import eu.soltara.loader.core.ImageLoader;
import eu.soltara.mediacast.SearchActivity;
import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.dialog.music.AlbumDialogFragment;
import eu.soltara.mediacast.dialog.music.ArtistDialogFragment;
import eu.soltara.mediacast.dialog.music.SongDialogFragment;
import eu.soltara.mediacast.fragment.StyledFragment;
import eu.soltara.mediacast.fragment.StyledHolder;
import eu.soltara.mediacast.model.Album;
import eu.soltara.mediacast.model.Artist;
import eu.soltara.mediacast.model.Song;
import eu.soltara.musicmind.R;

public class SearchFragment
		extends StyledFragment {

	/**
	 * Rows in all three sections inflate this one song-row layout and are filled through
	 * StyledHolder.
	 */
	private final int CHILD_RES = R.layout.song_list_item;

	private final String TAG = this.getClass().getSimpleName();
	private SearchActivity myActivity;

	/**
	 * The cursors currently shown. The fragment owns them and closes each one when doSearch
	 * replaces it or in onDestroy.
	 */
	Cursor songCursor;
	Cursor artistCursor;
	Cursor albumCursor;

	SongAdapter songAdapter;
	ArtistAdapter artistAdapter;
	AlbumAdapter albumAdapter;

	public static SearchFragment getInstance() {
		SearchFragment fragment = new SearchFragment();
		return fragment;
	}


	@Override
	public void onAttach(Activity activity) {
		// The fragment must be attached to a SearchActivity, or this cast throws. The activity
		// supplies the context for queries as well as navigation and queueing.
		myActivity = (SearchActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_listview, container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			ListView list = (ListView) view.findViewById(R.id.listview);

			// The order of addAdapter sets the section order: artists, then albums, then songs.
			MergeAdapter mergeAdapter = new MergeAdapter();
			songAdapter = new SongAdapter(myActivity, null);
			artistAdapter = new ArtistAdapter(myActivity, null);
			albumAdapter = new AlbumAdapter(myActivity, null);

			mergeAdapter.addAdapter(artistAdapter);
			mergeAdapter.addAdapter(albumAdapter);
			mergeAdapter.addAdapter(songAdapter);

			list.setAdapter(mergeAdapter);

			// Passing null removes the dividers between rows.
			list.setDivider(null);

		} catch (Exception e) {
			Log.d(TAG, "onViewCreated", e);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu would not be called and the SearchView would not
		// appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.search_menu, menu);
		SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		searchView.setQueryHint(getString(R.string.search) + "...");
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {

				// Returning false leaves typing to the SearchView's default handling, so searches
				// run only on submit.
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				doSearch(query);
				return true;
			}
		});

	}

	private void doSearch(String query) {
		try {
			// The old cursors are held so they can be closed once no adapter points at them.
			// CursorAdapter.swapCursor hands back the old cursor without closing it.
			Cursor oldAlbumCursor = albumCursor;
			Cursor oldArtistCursor = artistCursor;
			Cursor oldSongCursor = songCursor;

			albumCursor = MediaCastDao.searchAlbum(myActivity, query);
			artistCursor = MediaCastDao.searchArtist(myActivity, query);
			songCursor = MediaCastDao.searchSong(myActivity, query);
			songAdapter.swapCursor(songCursor);
			albumAdapter.swapCursor(albumCursor);
			artistAdapter.swapCursor(artistCursor);

			Context context = getView().getContext();
			ListView list = (ListView) getView().findViewById(R.id.listview);
			// A new MergeAdapter is built for each search because a title view is added only for
			// sections with results. For example, a query that matches two albums and no artists
			// or songs yields one Albums title followed by the two album rows.
			MergeAdapter mergeAdapter = new MergeAdapter();

			if (artistAdapter.getCount() > 0) {
				// The title row is inflated with no parent because MergeAdapter takes it as a
				// standalone view.
				TextView artistTitle = (TextView) LayoutInflater.from(context).inflate(R.layout.search_title_item, null);
				artistTitle.setText(R.string.Artists);
				mergeAdapter.addView(artistTitle);
			}
			mergeAdapter.addAdapter(artistAdapter);
			if (albumAdapter.getCount() > 0) {
				TextView albumTitle = (TextView) LayoutInflater.from(context).inflate(R.layout.search_title_item, null);
				albumTitle.setText(R.string.Albums);
				mergeAdapter.addView(albumTitle);
			}
			mergeAdapter.addAdapter(albumAdapter);
			if (songAdapter.getCount() > 0) {
				TextView songTitle = (TextView) LayoutInflater.from(context).inflate(R.layout.search_title_item, null);
				songTitle.setText(R.string.Song);

				mergeAdapter.addView(songTitle);
			}
			mergeAdapter.addAdapter(songAdapter);
			list.setAdapter(mergeAdapter);
			// Closing comes after setAdapter, so no adapter still reads from a closed cursor.
			if (oldAlbumCursor != null) {
				oldAlbumCursor.close();
			}
			if (oldArtistCursor != null) {
				oldArtistCursor.close();
			}
			if (oldSongCursor != null) {
				oldSongCursor.close();
			}
		} catch (Exception e) {
			// Any failure during the queries or the rebuild is only logged and is not shown to the
			// user.
			Log.e(TAG, "doSearch", e);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the cursors that are current at destruction; earlier ones were already closed in
		// doSearch.
		if (songCursor != null) {
			songCursor.close();
		}
		if (artistCursor != null) {
			artistCursor.close();
		}
		if (albumCursor != null) {
			albumCursor.close();
		}
	}

	private void onItemLongClickArtist(Artist artist) {
		FragmentManager fm = getFragmentManager();
		// Any dialog already shown under the shared tag is dismissed first, so the new one
		// replaces it.
		DialogFragment frag = (DialogFragment) fm.findFragmentByTag("eu.soltara.mediacast.DIALOG_TAG");
		if (frag != null) {
			frag.dismiss();
		}

		ArtistDialogFragment.getInstance(artist.getId()).show(fm, "eu.soltara.mediacast.DIALOG_TAG");
	}

	private void onItemClickArtist(Artist artist) {
		// Navigation is handed to the host activity, which receives only the id.
		myActivity.openArtist(artist.getId());
	}

	private void onItemClickAlbum(Album album) {
		myActivity.openAlbum(album.getId());
	}

	private void onItemLongClickAlbum(Album album) {
		FragmentManager fm = getFragmentManager();
		DialogFragment frag = (DialogFragment) fm.findFragmentByTag("eu.soltara.mediacast.DIALOG_TAG");
		if (frag != null) {
			frag.dismiss();
		}

		AlbumDialogFragment.getInstance(album.getId()).show(fm, "eu.soltara.mediacast.DIALOG_TAG");
	}

	private void onItemClickSong(Song song) {
		// Tapping a song adds it to the queue instead of opening it; the title is passed along
		// with the id.
		myActivity.addSongToQueue(song.getId(), song.getTitle());
	}

	private void onItemLongClickSong(Song song) {
		FragmentManager fm = getFragmentManager();
		DialogFragment frag = (DialogFragment) fm.findFragmentByTag("eu.soltara.mediacast.DIALOG_TAG");
		if (frag != null) {
			frag.dismiss();
		}

		SongDialogFragment.getInstance(song.getId()).show(fm, "eu.soltara.mediacast.DIALOG_TAG");
	}

	// Song Adapter

	private class SongAdapter
			extends CursorAdapter {

		public SongAdapter(Context context, Cursor c) {
			// Flags 0 turn off automatic requery, so the cursor changes only through swapCursor in
			// doSearch.
			super(context, c, 0);
		}

		@Override
		public View newView(final Context context, final Cursor cursor, ViewGroup parent) {
			// The holder is stored in the view's tag so bindView can reuse it instead of looking
			// up the views again.
			final View v = LayoutInflater.from(context).inflate(CHILD_RES, null);
			StyledHolder holder = getHolder(v);
			v.setTag(holder);
			return v;
		}

		@Override
		public void bindView(View convertView, final Context context, final Cursor cursor) {
			StyledHolder holder;
			// When given no view, bindView inflates and tags a row itself.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(CHILD_RES, null, false);
				holder = getHolder(convertView);
				convertView.setTag(holder);

			} else {
				holder = (StyledHolder) convertView.getTag();
			}
			// Song rows show the title, then the album name, and put the artist name in the
			// duration slot.
			final Song song = MediaUtils.SongsProvider.getObject(cursor);
			TextView titleView = holder.titleView;
			titleView.setText(song.getTitle());
			TextView subtitleView = holder.subtitleView;
			subtitleView.setText(song.getAlbumName());
			TextView durationView = holder.durationView;
			durationView.setText(song.getArtistName());
			ImageView imageView = holder.imageView;
			ImageLoader.getInstance().displayImage(song.getArt(), imageView);
			ImageView moreButton = holder.actionMore;
			// The more button opens the song dialog, the same handler a long press would use.
			moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemLongClickSong(song);
				}
			});

			// Set on every bind because rows are reused across cursor positions; the closure
			// captures this row's song.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClickSong(song);
				}
			});

		}

	}

	// Album Adapter

	private class AlbumAdapter
			extends CursorAdapter {

		public AlbumAdapter(Context context, Cursor c) {
			super(context, c, 0);
		}

		@Override
		public View newView(final Context context, final Cursor cursor, ViewGroup parent) {
			final View v = LayoutInflater.from(context).inflate(CHILD_RES, null);
			StyledHolder holder = getHolder(v);
			v.setTag(holder);
			return v;
		}

		@Override
		public void bindView(View convertView, final Context context, final Cursor cursor) {
			StyledHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(CHILD_RES, null, false);
				holder = getHolder(convertView);
			} else {
				holder = (StyledHolder) convertView.getTag();
			}
			// Album rows show the album name over the artist name.
			final Album album = MediaUtils.AlbumProvider.getObject(cursor);
			TextView titleView = holder.titleView;
			titleView.setText(album.getAlbumName());
			TextView subtitleView = holder.subtitleView;
			subtitleView.setText(album.getArtistName());
			ImageView imageView = holder.imageView;
			// Artwork is requested only when the album has an image URL; otherwise no load is
			// started for this row.
			if (album.getImageUrl() != null) {
				ImageLoader.getInstance().displayImage(album.getImageUrl(), imageView);
			}
			ImageView moreButton = holder.actionMore;
			moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemLongClickAlbum(album);
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClickAlbum(album);
				}
			});

		}

	}

	// Artist Adapter

	private class ArtistAdapter
			extends CursorAdapter {

		public ArtistAdapter(Context context, Cursor c) {
			super(context, c, 0);
		}

		@Override
		public View newView(final Context context, final Cursor cursor, ViewGroup parent) {
			final View v = LayoutInflater.from(context).inflate(CHILD_RES, null);
			StyledHolder holder = getHolder(v);
			v.setTag(holder);
			return v;
		}

		@Override
		public void bindView(View convertView, final Context context, final Cursor cursor) {

			StyledHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(CHILD_RES, null, false);
				holder = getHolder(convertView);
			} else {
				holder = (StyledHolder) convertView.getTag();
			}
			final Artist artist = MediaUtils.ArtistProvider.getObject(cursor);

			TextView titleView = holder.titleView;
			titleView.setText(artist.getName());

			TextView subtitleView = holder.subtitleView;
			// Formats the nr_albums string with the album count; for example, an artist with 3
			// albums gets that string filled with 3.
			subtitleView.setText(getString(R.string.nr_albums, artist.getAlbums()));

			ImageView imageView = holder.imageView;
			ImageLoader.getInstance().displayImage(artist.getArt(), imageView);

			ImageView moreButton = holder.actionMore;
			// The more button opens the artist dialog.
			moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemLongClickArtist(artist);
				}
			});

			// A tap opens the artist through the host activity.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClickArtist(artist);
				}
			});
		}

	}
}
