/*
 * Shows the user's playlists as a grid of cover cards, read from the playlist content provider
 * through a CursorLoader. onViewCreated builds the grid and adapter, wires the click and
 * long-click handlers, then starts loader 0. onLoadFinished passes each cursor to the adapter and
 * switches between the grid and an empty-state panel. A tap opens the playlist in the host
 * MainActivity with a shared-element transition, and a long press opens a dialog for that playlist
 * id. Both the empty-state button and the menu's add item ask the activity to create a playlist.
 */
package eu.soltara.mediacast.fragment.music;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.dialog.music.PlaylistDialogFragment;
import eu.soltara.mediacast.fragment.music.adapters.RecyclerPlaylistAdapter;
import eu.soltara.mediacast.model.PlayList;
import eu.soltara.mediacast.util.LayoutUtil;
import eu.soltara.mediacast.util.ThemeUtil;
import eu.soltara.musicmind.R;

import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{

	/**
	 * Set in onAttach, and every navigation and add action goes through it, so the host must be a
	 * MainActivity or the cast there throws ClassCastException.
	 */
	private MainActivity myActivity;
	/**
	 * Taken from the runtime class, so it reads "PlaylistFragment" here; it is also the tag under
	 * which the playlist dialog is shown.
	 */
	private final String TAG = getClass().getSimpleName();
	private final int CHILD_RES = R.layout.album_grid_rectangular_item;
	/**
	 * Created in onViewCreated with no cursor; the loader callbacks supply and clear its cursor.
	 */
	RecyclerPlaylistAdapter adapter;

	/**
	 * No arguments bundle is set, so getArguments() later yields null and the loader starts with
	 * null args, which onCreateLoader never reads.
	 */
	public static PlaylistFragment getInstance() {
		PlaylistFragment f = new PlaylistFragment();
		return f;
	}


	@Override
	public void onAttach(Activity activity) {
		myActivity = (MainActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recylerview,container,false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			Bundle args = getArguments();
			RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler);
			mRecyclerView.setHasFixedSize(true);
			// LayoutUtil derives the column count from the resources and window manager, so it can
			// differ with screen size or orientation.
			int spanCount = LayoutUtil.getGridSpanCount(getResources(),getActivity().getWindowManager());
			GridLayoutManager mLayoutManager = new GridLayoutManager(view.getContext(), spanCount);
			mRecyclerView.setLayoutManager(mLayoutManager);
			DisplayOptions options = getDisplayOptions();
			// Starts with a null cursor, so rows appear only after onLoadFinished swaps one in.
			adapter = new RecyclerPlaylistAdapter(view.getContext(), null, CHILD_RES, options);
			adapter.setOnItemClickListener(new RecyclerOnItemClickListener() {				
				@Override
				public void onItemClick(RecyclerView.Adapter adapter, Object item, View v, int pos, long id) {
					try {
						PlayList playlist = (PlayList) item;
						View imageView = v.findViewById(R.id.image);
						List<Pair<View,String>> pairs = new ArrayList<Pair<View, String>>();
						// The transition name is keyed on the row id, so id 7 gives
						// "playlistTransition7" and each card's image gets its own name for the
						// shared-element animation.
						pairs.add(Pair.create(imageView, "playlistTransition"+id));
						myActivity.openPlaylist(playlist, pairs);
					} catch (Exception e) {
						Log.d(TAG, "onItemClick", e);
					}
				}
			});
			adapter.setOnItemLongClickListener(new RecyclerOnItemLongClickListener() {				
				@Override
				public boolean onItemLongClick(RecyclerView.Adapter adapter, Object item, View v, int pos, long id) {
					try {
						PlayList playlist = (PlayList) item;
						PlaylistFragment.this.onItemLongClick(playlist);
					} catch (Exception e) {
						Log.d(TAG, "onItemClick", e);
					}
					// Returning true consumes the long press even when the handler threw, so no
					// ordinary click follows.
					return true;
				}
			});		
			mRecyclerView.setAdapter(adapter);
			// Must run after the adapter exists, because onLoadFinished can be delivered at once
			// if loader 0 already holds data, and it calls adapter.swapCursor.
			getLoaderManager().initLoader(0, args, this);
		} catch (Exception e) {
			Log.d(TAG, "onViewCreated",e);
		}
	}

	/**
	 * Relies on getView() being non-null, which holds when called from onViewCreated; the decoded
	 * bitmap is shown while a cover loads, and memory caching is switched on.
	 */
	private DisplayOptions getDisplayOptions(){
		Context ctx = getView().getContext();
		Bitmap b = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.loading_album);
		DisplayOptions options = new DisplayOptions();
		options.setLoadingImage(b);
		options.setMemCache(true);
		return options;
	}
	private void onItemLongClick(PlayList playlist) {
		// The dialog receives only the playlist id, not the PlayList object.
		DialogFragment playListAction = PlaylistDialogFragment.getInstance(playlist.getId());
		playListAction.show(getFragmentManager(), TAG);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri contentUri = MediaUtils.PlayListProvider.CONTENT_URI;
		// With no selection and no sort order, every row the provider returns is shown in its
		// default order.
		String sord = null;
		String selection = null;
		String[] proj = MediaUtils.PlayListProvider.getProjection();
		CursorLoader cursorLoader = new CursorLoader(getView()
				.getContext(), contentUri, proj, selection, null, sord);
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor data) {
		// Registers the cursor for change notifications on the playlist URI, so a change there
		// makes the loader reload and deliver a fresh cursor.
		data.setNotificationUri(myActivity.getContentResolver(), MediaUtils.PlayListProvider.CONTENT_URI);
		// Decided before the swap: a cursor with zero rows shows the empty panel and hides the
		// grid.
		showEmptyView(data.getCount() == 0);
		adapter.swapCursor(data);
	}

	private void showEmptyView(boolean show){
		View view = getView();
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
		// On first use the empty layout is a ViewStub that must be inflated; after that it is an
		// ordinary view whose visibility is toggled.
		if(show){
			View empty = view.findViewById(android.R.id.empty);		
			if(empty != null){
				if(empty instanceof ViewStub){
					ViewStub stub = (ViewStub) empty;
					stub.inflate();
				}else{
					empty.setVisibility(View.VISIBLE);
				}				
				ImageView iv = (ImageView) view.findViewById(R.id.emptyViewCategoryIconIdentifier);
				iv.setImageResource(R.drawable.empty_playlist);
				TextView tv = (TextView) view.findViewById(R.id.emptyViewCategoryLabel);
				tv.setText(R.string.emptyPlaylistMessage);
				Button btn = (Button) view.findViewById(R.id.emptyViewActionButton);
				btn.setText(R.string.addPlaylist);
				Drawable d = ThemeUtil.getAccentDrawable(getActivity(), R.drawable.ic_content_new, getActivity().getTheme());
				btn.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
				btn.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						myActivity.addPlaylist();						
					}
				});
				// The grid is hidden only when an empty view was found; without one it stays
				// visible even with no rows.
				recyclerView.setVisibility(View.GONE);
			}
		}else{
			View empty = view.findViewById(android.R.id.empty);
			if(empty != null){
				empty.setVisibility(View.GONE);
			}
			recyclerView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference to the cursor that the loader is about to release.
		adapter.swapCursor(null);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu is called and the add action appears.
		setHasOptionsMenu(true);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.playlist_menu, menu);
		super.onCreateOptionsMenu(menu, inflater); 
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.action_add){
			// Asks the activity to add a playlist; the return value still comes from the
			// superclass.
			myActivity.addPlaylist();
		}
		return super.onOptionsItemSelected(item);
	}
}
