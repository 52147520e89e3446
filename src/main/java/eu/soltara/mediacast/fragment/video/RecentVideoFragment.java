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
import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.dialog.video.OpeningVideoDialogFragment;
import eu.soltara.mediacast.dialog.video.VideoDialogFragment;
import eu.soltara.mediacast.fragment.music.adapters.RecyclerRecentAdapter;
import eu.soltara.mediacast.model.RecentMedia;
import eu.soltara.mediacast.model.Video;
import eu.soltara.mediacast.providers.RecentMediaProvider;
import eu.soltara.mediacast.util.ImageUtil;
import eu.soltara.mediacast.util.LayoutUtil;
import eu.soltara.mediacast.util.ThemeUtil;
import eu.soltara.musicmind.R;

import java.text.SimpleDateFormat;

public class RecentVideoFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Intent extra holding the adapter position of the tapped row; onActivityResult reads it with
	 * a default of 0, so a missing extra selects the first row.
	 */
	private static final String DIALOG_POSITION_EX = "DIALOG_POSITION_EX";
	/**
	 * onActivityResult acts only on this request code paired with DIALOG_PLAY_RS or
	 * DIALOG_QUEUE_RS; any other combination is ignored.
	 */
	private static final int DIALOG_VIDEO_RQ = 1;
	private static final int DIALOG_PLAY_RS = 2;
	private static final int DIALOG_QUEUE_RS = 3;
	/**
	 * Assigned in onAttach; the cast throws ClassCastException if the host activity is not a
	 * MainActivity.
	 */
	private MainActivity myActivity;
	RecyclerRecentAdapter adapter;
	private final int CHILD_RES = R.layout.recent_grid_item;
	/**
	 * Set as a side effect of getDisplayOptions, which onViewCreated calls before it passes this
	 * value into the adapter constructor; 0 means no override.
	 */
	private int defaultTitleColor = 0;

	public RecentVideoFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		myActivity = (MainActivity) activity;
		super.onAttach(activity);
	}

	public static RecentVideoFragment getInstance() {
		RecentVideoFragment result = new RecentVideoFragment();
		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_recylerview,
				container, false);
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The position is resolved against whatever cursor the adapter holds when the result
		// arrives, not the one shown when the dialog opened.
		if (requestCode == DIALOG_VIDEO_RQ) {
			if (resultCode == DIALOG_PLAY_RS) {
				if (data != null) {
					int pos = data.getIntExtra(DIALOG_POSITION_EX, 0);
					Cursor cursor = adapter.getCursor();
					cursor.moveToPosition(pos);
					// The recent entry only holds a media URI, so the full Video is looked up
					// through MediaCastDao before it is handed to MainActivity.
					RecentMedia media = RecentMediaProvider.getObject(cursor);
					Video video = (Video) MediaCastDao.getVideoByUri(
							myActivity, media.getMediaUri());
					myActivity.playVideoInQueue(video);
				}
			} else if (resultCode == DIALOG_QUEUE_RS) {
				// add to queue
				if (data != null) {
					int pos = data.getIntExtra(DIALOG_POSITION_EX, 0);
					Cursor cursor = adapter.getCursor();
					cursor.moveToPosition(pos);
					RecentMedia media = RecentMediaProvider.getObject(cursor);
					Video video = (Video) MediaCastDao.getVideoByUri(
							myActivity, media.getMediaUri());
					// Queuing passes only the id and title, whereas playing passes the whole Video
					// object.
					myActivity.addVideoToQueue(video.getId(), video.getTitle());
				}
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {

			// May be null; it is passed to the loader as args, which onCreateLoader does not read.
			Bundle bundle = getArguments();
			// use a grid layout manager
			RecyclerView mRecyclerView = (RecyclerView) view
					.findViewById(R.id.recycler);
			mRecyclerView.setHasFixedSize(true);

			// The column count comes from LayoutUtil using the resources and window manager, so it
			// can differ between screen sizes and orientations.
			int spanCount = LayoutUtil.getListSpanCount(getResources(),
					this.getActivity().getWindowManager());
			GridLayoutManager mLayoutManager = new GridLayoutManager(view
					.getContext(), spanCount);
			mRecyclerView.setLayoutManager(mLayoutManager);
			// Must run before the adapter is built, because it also sets defaultTitleColor.
			DisplayOptions options = getDisplayOptions(view.getContext());
			String pattern = getString(R.string.datePattern);
			SimpleDateFormat df = new SimpleDateFormat(pattern);
			// Starts with a null cursor; onLoadFinished supplies the data later.
			adapter = new RecyclerRecentAdapter(view.getContext(), null,
					CHILD_RES, options, defaultTitleColor, df);
			adapter.setOnItemClickListener(new RecyclerOnItemClickListener() {

				@Override
				public void onItemClick(RecyclerView.Adapter adapter, Object object,
						View view, int position, long id) {
					try {
						RecentMedia media = (RecentMedia) object;
						Video video = (Video) MediaCastDao.getVideoByUri(view
								.getContext(), media.getMediaUri());
						// The position is passed to the dialog so it can send it back in
						// DIALOG_POSITION_EX.
						OpeningVideoDialogFragment dialogVideo = OpeningVideoDialogFragment
								.getInstance(
										video.getArt(),
										video.getTitle(),
										String.valueOf(MediaUtils
												.formatTime(video.getDuration())),
										position);
						// Makes the dialog's result arrive in this fragment's onActivityResult
						// under DIALOG_VIDEO_RQ.
						dialogVideo.setTargetFragment(RecentVideoFragment.this,
								DIALOG_VIDEO_RQ);
						dialogVideo.show(getFragmentManager(),
								OpeningVideoDialogFragment.TAG);
					} catch (Exception e) {
						Log.d(TAG, "onItemClick", e);
					}

				}
			});
			adapter.setOnItemLongClickListener(new RecyclerOnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(RecyclerView.Adapter adapter, Object object,
						View view, int position, long id) {
					try {
						RecentMedia media = (RecentMedia) object;
						Video video = (Video) MediaCastDao.getVideoByUri(view
								.getContext(), media.getMediaUri());
						// Returns true even when the lookup throws, so the long press is consumed
						// either way.
						RecentVideoFragment.this.onItemLongClick(video);
					} catch (Exception e) {
						Log.d(TAG, "onItemClick", e);
					}
					return true;
				}
			});
			mRecyclerView.setAdapter(adapter);
			// Loader id 0 with this fragment as callbacks; placed after setAdapter so
			// onLoadFinished finds the adapter set.
			getLoaderManager().initLoader(0, bundle, this);
		} catch (Exception e) {
			// Any failure is only logged, and setup stops at the step that threw.
			Log.d(TAG, "onViewCreated", e);
		}

	}

	/**
	 * Builds image options with a loading placeholder and both caches enabled. It also picks the
	 * dark or light card color for defaultTitleColor. For colored themes it tags the cache with
	 * the theme variant and adds a ColorAlbumProcessor of the matching tone.
	 */
	private DisplayOptions getDisplayOptions(Context context) {
		Bitmap defaultImage = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.loading_video);
		DisplayOptions options = new DisplayOptions();
		options.setLoadingImage(defaultImage);
		options.setMemCache(true);
		options.setExtraCache(true);
		int theme = myActivity.getThemeId();
		if (ThemeUtil.isBlackTheme(theme)) {
			this.defaultTitleColor = getResources().getColor(
					R.color.card_bg_dark);
		} else {
			this.defaultTitleColor = getResources().getColor(R.color.card_bg);
		}
		if (ThemeUtil.isColored(theme)) {
			CacheExtra extraParam;
			ImageUtil.ColorType td;
			if (ThemeUtil.isBlackTheme(theme)) {
				extraParam = CacheExtra.THEME_DARK;
				td = ImageUtil.ColorType.DARK;
			} else {
				extraParam = CacheExtra.THEME_LIGHT;
				td = ImageUtil.ColorType.LIGHT;
			}
			options.setCacheExtra(extraParam);
			options.setExtraProcessor(new ColorAlbumProcessor(td));
		}

		return options;
	}

	/**
	 * Dismisses any dialog already shown under the shared tag before showing a new one, so at most
	 * one of these dialogs is open at a time.
	 */
	protected void onItemLongClick(Video video) {
		FragmentManager fm = getFragmentManager();

		// Remove any existing dialogs
		DialogFragment prev = (DialogFragment) fm
				.findFragmentByTag("eu.soltara.mediacast.DIALOG_TAG");
		if (prev != null) {
			prev.dismiss();
		}

		// Display a new one
		VideoDialogFragment.getInstance(video.getId()).show(fm,
				"eu.soltara.mediacast.DIALOG_TAG");
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri baseUri = RecentMediaProvider.CONTENT_URI;

		String selection = "mime=? AND recentType=?";
		String[] projection = RecentMediaProvider.getFullProjection();
		String[] selectionArgs = new String[] { "video/*",
				String.valueOf(0) };
		String sortOrder = null;
		// Uses the fragment view's context, so the loader must be created after the view exists,
		// as it is when initLoader runs in onViewCreated.
		return new CursorLoader(this.getView().getContext(), baseUri,
				projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {
		// Registers the provider URI on the cursor, so changes notified there mark the cursor's
		// data as changed.
		arg1
				.setNotificationUri(myActivity.getContentResolver(),
						RecentMediaProvider.CONTENT_URI);
		// Empty state is decided from the row count before the cursor reaches the adapter.
		showEmptyView(arg1.getCount() == 0);
		adapter.swapCursor(arg1);
	}

	/**
	 * Switches between the recycler and the android.R.id.empty view. On first use a ViewStub is
	 * inflated before its icon and label are filled in. If the layout has no empty view, the
	 * recycler's visibility is left unchanged when showing.
	 */
	private void showEmptyView(boolean show) {
		View rootview = this.getView();

		RecyclerView rv = (RecyclerView) rootview.findViewById(R.id.recycler);
		if (show) {
			View emptyView = rootview.findViewById(android.R.id.empty);
			if (emptyView != null) {
				if (emptyView instanceof ViewStub) {
					ViewStub stub = (ViewStub) emptyView;
					emptyView = stub.inflate();
				}
				ImageView imageView = (ImageView) rootview
						.findViewById(R.id.emptyViewCategoryIconIdentifier);
				imageView.setImageResource(R.drawable.clock_fast);
				TextView txt = (TextView) rootview
						.findViewById(R.id.emptyViewCategoryLabel);
				txt.setText(R.string.emptyRecentVideoMessage);
				Button btn = (Button) rootview
						.findViewById(R.id.emptyViewActionButton);
				btn.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				rv.setVisibility(View.GONE);
			}
		} else {
			View emptyView = rootview.findViewById(android.R.id.empty);
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
			rv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		// Drops the adapter's reference to the cursor the loader is releasing.
		adapter.swapCursor(null);
	}
}
