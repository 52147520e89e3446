/*
 * Shows the device's videos that have a positive duration in a grid. A CursorLoader started in
 * onViewCreated supplies the rows, and each cursor it delivers is swapped into a
 * RecyclerVideoAdapter. A tap opens an OpeningVideoDialogFragment aimed back at this fragment. Its
 * answer arrives in onActivityResult, which re-reads the tapped row from the adapter's cursor by
 * position and asks MainActivity to play or queue it. A long press opens a VideoDialogFragment
 * instead. The adapter must exist before the loader delivers, and getDisplayOptions must run
 * before the adapter is built, because it sets the title colour passed to the adapter.
 */
package eu.soltara.mediacast.fragment.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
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

import eu.soltara.loader.display.CacheExtra;
import eu.soltara.loader.display.DisplayOptions;
import eu.soltara.mediacast.MainActivity;
import eu.soltara.mediacast.adapters.RecyclerOnItemClickListener;
import eu.soltara.mediacast.adapters.RecyclerOnItemLongClickListener;
import eu.soltara.mediacast.bitmap.ColorAlbumProcessor;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.dialog.video.OpeningVideoDialogFragment;
import eu.soltara.mediacast.dialog.video.VideoDialogFragment;
import eu.soltara.mediacast.model.Video;
import eu.soltara.mediacast.util.ImageUtil;
import eu.soltara.mediacast.util.LayoutUtil;
import eu.soltara.mediacast.util.ThemeUtil;
import eu.soltara.musicmind.R;

public class VideoFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private final String TAG = getClass().getSimpleName();
	private final int CHILD_RES = R.layout.generic_grid_item;

	/**
	 * The dialog is opened with DIALOG_VIDEO_RQ and answers with DIALOG_PLAY_RS or
	 * DIALOG_QUEUE_RS, carrying the grid position under DIALOG_POSITION_EX.
	 */
	private static final String DIALOG_POSITION_EX = "DIALOG_POSITION_EX";
	private static final int DIALOG_VIDEO_RQ = 1;
	private static final int DIALOG_PLAY_RS = 2;
	private static final int DIALOG_QUEUE_RS = 3;

	private MainActivity myActivity;
	
	/**
	 * Card title background colour picked from the theme in getDisplayOptions; it stays 0 until
	 * that runs.
	 */
	private int defaultTitleColor = 0;

	RecyclerVideoAdapter adapter;

	public VideoFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast means this fragment can only be attached to a MainActivity; any other host
		// throws ClassCastException here.
		myActivity = (MainActivity) activity;
		super.onAttach(activity);
	}

	public static VideoFragment getInstance() {
		VideoFragment fragment = new VideoFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		view = inflater.inflate(R.layout.fragment_recylerview, container, false);
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case DIALOG_VIDEO_RQ:
			switch (resultCode) {
			case DIALOG_PLAY_RS:
				if (data != null) {
					// If the extra is missing, position falls back to 0, so the first row is used.
					int position = data.getIntExtra(DIALOG_POSITION_EX, 0);
					Cursor cursor = adapter.getCursor();
					cursor.moveToPosition(position);
					// The Video is rebuilt from the cursor row rather than carried back in the
					// Intent, so the row at this position must still be the one that was tapped.
					Video video = MediaUtils.VideoProvider.getObject(cursor);
					myActivity.playVideo(video, position);
				}
				break;
			case DIALOG_QUEUE_RS:
				if (data != null) {
					int position = data.getIntExtra(DIALOG_POSITION_EX, 0);
					Cursor cursor = adapter.getCursor();
					cursor.moveToPosition(position);
					Video video = MediaUtils.VideoProvider.getObject(cursor);
					myActivity.addVideoToQueue(video.getId(), video.getTitle());
				}
				break;
			}
			break;
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			Bundle args = getArguments();
			RecyclerView mRecyclerView;

			mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler);
			mRecyclerView.setHasFixedSize(true);
			int mColumns = LayoutUtil.getListSpanCount(getResources(), getActivity().getWindowManager());
			GridLayoutManager mLayoutManager = new GridLayoutManager(view.getContext(), mColumns);
			mRecyclerView.setLayoutManager(mLayoutManager);			
			
			DisplayOptions options = getDisplayOptions(view.getContext());			
			// Starts with no cursor; rows appear once onLoadFinished swaps one in.
			adapter = new RecyclerVideoAdapter(view.getContext(), null, CHILD_RES, options, defaultTitleColor);
			adapter.setOnItemClickListener(new RecyclerOnItemClickListener() {
				@Override
				public void onItemClick(RecyclerView.Adapter adapter, Object object, View itemView, int position, long id) {
					try {
						Video video = (Video) object;

						OpeningVideoDialogFragment dialogVideo = OpeningVideoDialogFragment.getInstance(video.getArt(),
								video.getTitle(), String.valueOf(MediaUtils.formatTime(video.getDuration())), position);
						// Setting the target fragment routes the dialog's result to
						// onActivityResult here with request code DIALOG_VIDEO_RQ.
						dialogVideo.setTargetFragment(VideoFragment.this, DIALOG_VIDEO_RQ);
						dialogVideo.show(getFragmentManager(), OpeningVideoDialogFragment.TAG);

					} catch (Exception e) {
						Log.d(TAG, "onItemClick", e);
					}
				}
			});
			adapter.setOnItemLongClickListener(new RecyclerOnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(RecyclerView.Adapter adapter, Object object, View itemView,
						int position, long id) {
					try {
						Video video = (Video) object;
						VideoFragment.this.onItemLongClick(video);
					} catch (Exception e) {
						Log.d(TAG, "onItemClick", e);

					}
					// Returns true even when the handler throws, so every long press is consumed
					// and no ordinary click follows it.
					return true;
				}
			});
			mRecyclerView.setAdapter(adapter);
			
			
			// Loader id 0 is the only loader here; the arguments are handed on, but onCreateLoader
			// does not read them.
			getLoaderManager().initLoader(0, args, this);

		} catch (Exception e) {
			Log.d(TAG, "onViewCreated", e);
		}
	}

	private DisplayOptions getDisplayOptions(Context cx) {
		// Placeholder bitmap shown while each thumbnail loads.
		Bitmap bmap = BitmapFactory.decodeResource(cx.getResources(), R.drawable.loading_video);
		DisplayOptions options = new DisplayOptions();
		options.setLoadingImage(bmap);
		options.setMemCache(true);
		options.setExtraCache(true);	
		
		int mThemeId = myActivity.getThemeId();
        // Dark themes get card_bg_dark and all others get card_bg.
        if(ThemeUtil.isBlackTheme(mThemeId)){
        	defaultTitleColor = getResources().getColor(R.color.card_bg_dark);
        }else{
        	defaultTitleColor = getResources().getColor(R.color.card_bg);
        }
        
        if(ThemeUtil.isColored(mThemeId)){
        	CacheExtra cacheExtra;
        	ImageUtil.ColorType type;
			// Colored themes also get a cache tag and a colour processor, both chosen by the same
			// dark/light test.
			if (ThemeUtil.isBlackTheme(mThemeId)) {
				cacheExtra = CacheExtra.THEME_DARK;
				type = ImageUtil.ColorType.DARK;
			} else {
				cacheExtra = CacheExtra.THEME_LIGHT;
				type = ImageUtil.ColorType.LIGHT;
			}
			options.setCacheExtra(cacheExtra);	
			options.setExtraProcessor(new ColorAlbumProcessor(type));
		}
		return options;
	}

	protected void onItemLongClick(Video song) {
		FragmentManager fm = getFragmentManager();
		// Any dialog already shown under the shared tag is dismissed first, so only one options
		// dialog stays open.
		DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("eu.soltara.mediacast.DIALOG_TAG");
		if (dialog != null) {
			dialog.dismiss();
		}
		VideoDialogFragment.getInstance(song.getId()).show(fm, "eu.soltara.mediacast.DIALOG_TAG");

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri baseUri = MediaUtils.VideoProvider.CONTENT_URI;
		// Rows with a duration of zero or less are left out; in SQL, a NULL duration also fails
		// this test.
		String selection = "duration>0";
		String[] projection = MediaUtils.VideoProvider.getProjection();
		String sortOrder = MediaUtils.VideoProvider.DEF_SORT_ORDER;

		CursorLoader cl = new CursorLoader(getView().getContext(), baseUri, projection, selection, null, sortOrder);
		return cl;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Setting the notification URI makes the cursor report changes to video content, so the
		// loader reloads and delivers a fresh cursor.
		data.setNotificationUri(myActivity.getContentResolver(), MediaUtils.VideoProvider.CONTENT_URI);
		// The empty view is toggled before the swap, from the count of this cursor.
		showEmptyView(data.getCount() == 0);
		adapter.swapCursor(data);
	}
	
	private void showEmptyView(boolean isEmpty) {

		View fragmentView = getView();
		RecyclerView recyclerView=(RecyclerView) fragmentView.findViewById(R.id.recycler);
		if (isEmpty) {
			View emptyView = fragmentView.findViewById(android.R.id.empty);
			if (emptyView != null) {
				// A ViewStub is inflated on first use; otherwise the existing view is simply made
				// visible.
				if (emptyView instanceof ViewStub) {
					((ViewStub) emptyView).inflate();
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
				ImageView emptyViewCategoryIconIdentifier = (ImageView) fragmentView
						.findViewById(R.id.emptyViewCategoryIconIdentifier);
				emptyViewCategoryIconIdentifier.setImageResource(R.drawable.empty_video);

				TextView emptyViewCategoryLabel = (TextView) fragmentView.findViewById(R.id.emptyViewCategoryLabel);
				emptyViewCategoryLabel.setText(R.string.emptyVideoMessage);

				Button emptyViewActionButton = (Button) fragmentView.findViewById(R.id.emptyViewActionButton);
				// The empty state offers no action button, and the grid is hidden behind it.
				emptyViewActionButton.setVisibility(View.GONE);
				recyclerView.setVisibility(View.GONE);
			}
		} else {
			View emptyView = fragmentView.findViewById(android.R.id.empty);
			if (emptyView != null) {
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
}
