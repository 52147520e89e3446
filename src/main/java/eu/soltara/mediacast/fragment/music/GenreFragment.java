/*
 * Lists every genre from the genre content provider as a grid of image cards inside MainActivity.
 * onViewCreated builds the RecyclerView with a genre adapter whose images use a loading
 * placeholder, then starts a CursorLoader. Each delivered cursor is passed to the adapter, and
 * showEmptyView swaps between the grid and an empty-state view. Tapping a card asks the activity
 * to open that genre with a shared-element transition on its image, and a long press opens a genre
 * dialog.
 */
package eu.soltara.mediacast.fragment.music;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import eu.soltara.mediacast.dialog.music.GenreDialogFragment;
import eu.soltara.mediacast.fragment.music.adapters.RecyclerGenreAdapter;
import eu.soltara.mediacast.model.Genre;
import eu.soltara.mediacast.util.LayoutUtil;
import eu.soltara.musicmind.R;

import java.util.ArrayList;
import java.util.List;

public class GenreFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private final String TAG = getClass().getSimpleName();
	private final int CHILD_RES = R.layout.album_grid_rectangular_item;
	RecyclerGenreAdapter adapter;
	/**
	 * Assigned in onAttach; the cast requires the host to be a MainActivity.
	 */
	private MainActivity myActivity;

	public static GenreFragment getInstance() {
		GenreFragment fragment = new GenreFragment();
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		this.myActivity = (MainActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_recylerview, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			Bundle arguments = getArguments();
			RecyclerView mRecyclerView = (RecyclerView) view
					.findViewById(R.id.recycler);
			mRecyclerView.setHasFixedSize(true);
			// The grid span count comes from the window size, so wider screens show more columns.
			int mColumnCount = LayoutUtil.getGridSpanCount(getResources(),
					getActivity().getWindowManager());
			GridLayoutManager mLayoutManager = new GridLayoutManager(view.getContext(), mColumnCount);
			mRecyclerView.setLayoutManager(mLayoutManager);
			DisplayOptions options = getDisplayOptions();
			adapter = new RecyclerGenreAdapter(view.getContext(), null, CHILD_RES, options);
			adapter.setOnItemClickListener(new RecyclerOnItemClickListener() {
				@Override
				public void onItemClick(RecyclerView.Adapter parent, Object itemData,
				                        View v, int position, long id) {
					try {
						Genre genre = (Genre) itemData;
						View imageView = v.findViewById(R.id.image);
						View textView = v.findViewById(R.id.bottom_layout);
						List<Pair<View,String>> pairs = new ArrayList<>();
						// The transition name pairs the card's image with the genre screen; for
						// adapter item id 7 the name is "genreTransition7".
						pairs.add(Pair.create(imageView, "genreTransition" + id));
						myActivity.openGenre(genre.getId(),pairs);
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
						Genre genre = (Genre) itemData;
						GenreFragment.this.onItemLongClick(genre);
					} catch (Exception ex) {
						Log.d(TAG, "onItemClick", ex);
					}
					// Returning true consumes the long press, so no ordinary click follows it.
					return true;
				}
			});
			mRecyclerView.setAdapter(adapter);
			// The fragment arguments are passed on, but onCreateLoader ignores them and always
			// queries every genre.
			getLoaderManager().initLoader(0, arguments, this);
		} catch (Exception ex) {
			Log.d(TAG, "onViewCreated", ex);
		}
	}

	/**
	 * The placeholder bitmap is decoded once here and shown by the adapter while each genre image
	 * loads.
	 */
	private DisplayOptions getDisplayOptions() {
		Context context = getView().getContext();
		Bitmap bMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_genre);
		DisplayOptions options = new DisplayOptions();
		// getView() must already exist, which holds because this method runs from onViewCreated.
		options.setLoadingImage(bMap);
		return options;
	}

	private void onItemLongClick(Genre genre) {
		DialogFragment dialog = GenreDialogFragment.getInstance(genre.getId());
		dialog.show(getFragmentManager(), TAG);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// No selection is applied, so every genre row comes back in the provider's default sort
		// order.
		Uri uri = MediaUtils.GenreProvider.CONTENT_URI;
		String orderBy = MediaUtils.GenreProvider.DEF_SORT_ORDER;

		String selection = null;
		String[] selectionArgs = null;

		String[] columns = MediaUtils.GenreProvider.getProjection();
		Loader<Cursor> cursorLoader = new CursorLoader(getView().getContext(),
				uri, columns, selection, selectionArgs, orderBy);
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Watching the genre URI makes the loader reload whenever the genre content changes.
		data.setNotificationUri(myActivity.getContentResolver(), MediaUtils.GenreProvider.CONTENT_URI);
		showEmptyView(data.getCount() == 0);
		adapter.swapCursor(data);
	}

	private void showEmptyView(boolean isEmpty) {
		View view = getView();
		RecyclerView mRecyclerView = (RecyclerView) view
				.findViewById(R.id.recycler);
		// With no rows, the empty view replaces the grid and is filled with the music icon and the
		// empty-song message, with its action button hidden.
		if (isEmpty) {
			View emptyView = view.findViewById(android.R.id.empty);
			if (emptyView != null) {
				// A ViewStub must be inflated before its contents exist; views that are already
				// inflated only need to be made visible.
				if (emptyView instanceof ViewStub) {
					((ViewStub) emptyView).inflate();
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
				ImageView IV = (ImageView) view
						.findViewById(R.id.emptyViewCategoryIconIdentifier);
				IV.setImageResource(R.drawable.empty_music);
				TextView TV = (TextView) view.findViewById(R.id.emptyViewCategoryLabel);
				TV.setText(R.string.emptySongMessage);
				Button Btn = (Button) view.findViewById(R.id.emptyViewActionButton);
				// The empty-state button is hidden because this screen offers no action for it.
				Btn.setVisibility(View.GONE);
				mRecyclerView.setVisibility(View.GONE);
			}
		} else {
			View emptyView = view.findViewById(android.R.id.empty);
			// A stub that was never inflated draws nothing, so only an inflated empty view needs
			// hiding before the grid is shown again.
			if (emptyView != null && !(emptyView instanceof ViewStub)) {
				emptyView.setVisibility(View.GONE);
			}
			mRecyclerView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the cursor so the adapter does not read one the loader is closing.
		adapter.swapCursor(null);
	}


}
