/*
 * Shows one artist's albums in a grid and drives the artist screen's enter and exit animations.
 * getInstance stores the artist id in the arguments, and onAttach keeps the host ArtistActivity,
 * which the later callbacks use. onViewCreated looks up the artist, builds the grid and adapter,
 * and starts a CursorLoader that queries albums by artist name. onLoadFinished hands each result
 * to the adapter and the album count to the activity. The static accessors let this package's
 * listener classes reach the fragment's offset and ripple view, and exit plays the reverse
 * animation before calling back.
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
import android.widget.TextView;

import eu.soltara.loader.core.ImageLoader;
import eu.soltara.mediacast.ArtistActivity;
import eu.soltara.mediacast.TransitionCallback;
import eu.soltara.mediacast.adapters.RecyclerOnItemClickListener;
import eu.soltara.mediacast.adapters.RecyclerOnItemLongClickListener;
import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.dialog.music.AlbumDialogFragment;
import eu.soltara.mediacast.fragment.StyledFragment;
import eu.soltara.mediacast.fragment.StyledHolder;
import eu.soltara.mediacast.fragment.music.adapters.RecyclerAlbumListAdapter;
import eu.soltara.mediacast.model.Album;
import eu.soltara.mediacast.model.Artist;
import eu.soltara.mediacast.util.LayoutUtil;
import eu.soltara.mediacast.ui.RippleView;
import eu.soltara.musicmind.R;

import java.util.ArrayList;

public class DetailArtistFragment extends StyledFragment implements LoaderManager.LoaderCallbacks<Cursor>{
	private final String TAG = DetailArtistFragment.this.getClass().getSimpleName();
	
	
	private final int CHILD_RES = R.layout.padded_list_item;

	
	public static final String ARTISTID_EXTRA = "artistId";
	public static final String TRANSITION_NAME = "artistTransition";
	ArtistActivity myActivity;

	Artist artist;
	RecyclerAlbumListAdapter adapter;
    Long artistId;
	GridLayoutManager mLayoutManager;
	/**
	 * This is read from the smallRes boolean resource in onViewCreated. When it is true, the
	 * background panel is left out of the enter and exit animations.
	 */
	boolean isSmallRes;

	/**
	 * Both accessors read fields that are not declared in this class, so the package's listener
	 * classes can reach them.
	 */
	static float getBackgroundOffset(DetailArtistFragment fragment) {
		return fragment.listHeader;
	}

	static RippleView getRippleView(DetailArtistFragment fragment) {
		return fragment.mRippleIcon;
	}
	

	/**
	 * putLong unboxes the id, so a null id throws here.
	 */
	public static DetailArtistFragment getInstance(Long artistId){
		DetailArtistFragment fragment = new DetailArtistFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(ARTISTID_EXTRA, artistId);
		fragment.setArguments(arguments);
		return fragment;
	}
	
	/**
	 * Create the content view for this fragment
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_recylerview, container, false);

		return v;
	}
	
	@Override
	public void onViewCreated(final View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		// Any exception in this block is logged, and the remaining setup, including the loader
		// start, is skipped. For example, a missing artist makes getName fail.
		try{
		// Retrieve the artist id from the bundle 
        artistId = getArguments().getLong(ARTISTID_EXTRA);
		// Retrieve the artist from the id
		artist = MediaCastDao.getArtist(v.getContext(), artistId);
		// Find the recycler view
		RecyclerView mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler);
		// This tells the RecyclerView that adapter changes do not alter its own size, so it need
		// not re-measure itself on each update.
		mRecyclerView.setHasFixedSize(true);
		// set the span count based on the screen size
		int spanCount = LayoutUtil.getListSpanCount(getResources(), getActivity().getWindowManager());
		mLayoutManager = new GridLayoutManager(v.getContext(), spanCount);
		// Set the layoutmanager
		mRecyclerView.setLayoutManager(mLayoutManager);
		
		// Create the recycler view adapter
		adapter = new RecyclerAlbumListAdapter(v.getContext(), null, CHILD_RES);
		adapter.setOnItemClickListener(new RecyclerOnItemClickListener() {
			@Override
			public void onItemClick(RecyclerView.Adapter adapter, Object object, View view, int position, long id) {
				try{
					// An item that is not an Album fails this cast and is only logged. The album
					// is opened with an empty list as the second argument.
					Album album = (Album)object;
					myActivity. openAlbum( album.getId(), new ArrayList());
				} catch (Exception e) {
					Log.d(TAG, "onItemClick", e);
				}					
			}
		});
		
		adapter.setOnItemLongClickListener(new RecyclerOnItemLongClickListener() { 
			@Override
			public boolean onItemLongClick(RecyclerView.Adapter adapter, Object object, View view, int position, long id) {
				try{
					Album album = (Album)object;
					DetailArtistFragment.this.onItemLongClick(album);
				} catch (Exception e) {
					Log.d(TAG, "onItemLongClick", e);
				}					
				// Returning true marks the long click as handled even when opening the dialog
				// failed.
				return true;
			}
		});
		// Set the adapter to the RecylerView
		mRecyclerView.setAdapter(adapter);
		
		Bundle cursorBundle = new Bundle();
		// This key must match the one read in onCreateLoader. Albums are filtered by the artist's
		// name, not by its id.
		cursorBundle.putString("artist", artist.getName());
		isSmallRes = getResources().getBoolean(R.bool.smallRes);
		// Whether hideForEnterTransition returns a view decides the branch below. If it does, the
		// list reveal, the ripple and a second loader start all wait for the window's enter
		// transition to end.
		View background = hideForEnterTransition(mRecyclerView);
		ImageView small = (ImageView) myActivity.findViewById(R.id.imageHeaderSmall);
		if (background != null) {
			myActivity.getWindow().getEnterTransition().addListener(new ArtistTransitionListener(this,
					mRecyclerView, background, small, cursorBundle));
		} else {
			// Without a transition the ripple starts with the header's small image.
			small.animate().setListener(new RippleStartListener(this));
		}
		// Init the loader to load the albums
		getLoaderManager().initLoader(0, cursorBundle, this);
		} catch (Exception e) {
			Log.d(TAG, "onViewCreated", e);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.detail_menu, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.addToQueue:
				myActivity.addArtistToQueue(artistId, artist.getName());
				break;
			case R.id.addToPlaylist:
				myActivity.addArtistToPlaylist(artistId, artist.getName());
				break;
		}
		// The superclass result is returned even after addToQueue or addToPlaylist has been
		// handled.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The exit transition: the header's small image shrinks, then the list leaves
	 * (CircleEndListener); the callback runs at the end.
	 */
	public void exit(TransitionCallback callback) {
		// The decor view is passed so that CircleEndListener can find the list and the background
		// by id anywhere in the window.
		ImageView circle = (ImageView) myActivity.findViewById(R.id.imageHeaderSmall);
		circle.animate().scaleX(0).scaleY(0).setListener(
				new CircleEndListener(this, circle, myActivity.getWindow().getDecorView(), callback));
	}

	protected void onItemLongClick(Album album) {
		// The same dialog opens from an album row's overflow button in AlbumAdapter.
		DialogFragment albumDialog = AlbumDialogFragment.getInstance(album.getId(), true);
		albumDialog.show(getFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This throws ClassCastException if the host is not an ArtistActivity. onViewCreated, the
		// menu and the loader callbacks all rely on this field.
		myActivity = (ArtistActivity)activity;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri baseUri = MediaUtils.AlbumProvider.CONTENT_URI;
        
        String artist = args.getString("artist");
        // The selection is parameterised, so the artist name is bound as an argument and never
        // spliced into the SQL text.
        String select = "artist=?";
        String[] selectionArgs = { artist };

		String sortOrder = null;

        return new CursorLoader(getView().getContext(), baseUri, MediaUtils.AlbumProvider.getProjection(), select, selectionArgs, sortOrder);
	}
 
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The cursor watches the album URI, so changes there make the loader reload.
		cursor.setNotificationUri(myActivity.getContentResolver(), MediaUtils.AlbumProvider.CONTENT_URI);
		// An empty string shows no count when no album matches. For 3 albums, the nr_albums string
		// is formatted with 3.
		String count = cursor.getCount()==0 ? "" : getString(R.string.nr_albums, cursor.getCount());
		myActivity.updateAlbumCount(count);

		adapter.swapCursor(cursor);
	}
 
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// This drops the adapter's reference to the cursor that the loader is about to close.
		adapter.swapCursor(null);
	}

	
	private class AlbumAdapter extends CursorAdapter {
		public AlbumAdapter(Context context, Cursor c) {
		    super(context, c, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View v = LayoutInflater.from(context).inflate(CHILD_RES, null);
			StyledHolder holder = getHolder(v);
			v.setTag(holder);
			return v;
		}
		
		@Override
		public void bindView(View convertView, Context context, Cursor cursor) {
			StyledHolder mHolder;
			// CursorAdapter normally passes the view that newView built, so the holder comes from
			// its tag. The null branch inflates and tags a view itself.
			if (convertView == null) {
			    convertView = LayoutInflater.from(context).inflate(CHILD_RES, null, false);
				mHolder = getHolder(convertView);
			    convertView.setTag(mHolder);
			} else {
			    mHolder = (StyledHolder) convertView.getTag();
			}

			// The album is read from the cursor's current row, which the adapter has already moved
			// to this position.
			final Album album = MediaUtils.AlbumProvider.getObject(cursor);
			TextView title = mHolder.titleView;
			title.setText(album.getAlbumName());
			TextView subTitle = mHolder.subtitleView;
			subTitle.setText(album.getArtistName());
			TextView durationView = mHolder.durationView;
			durationView.setText( getString( R.string.nr_songs, album.getSongs()));

			ImageView artistImage = mHolder.imageView;
			// With no image URL, the image view is left as it is.
			if(null != album.getImageUrl())
				ImageLoader.getInstance().displayImage(album.getImageUrl(), artistImage);

			ImageView overflow = mHolder.actionMore;
			// The listener is replaced on each bind, so it always refers to the album of the row
			// now shown.
			overflow.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemLongClick(album);
				}
			});
		}
	}
}
