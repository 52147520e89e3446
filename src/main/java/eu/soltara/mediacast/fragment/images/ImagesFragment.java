/*
 * Shows every row of ImagesProvider.CONTENT_URI as a grid of thumbnails in a RecyclerView, loaded
 * by a CursorLoader with no selection. getOptionsByVersion builds the image-loading options and
 * also sets defaultTitleColor from the theme, which the adapter then receives. Tapping a cell
 * opens OpeningImageDialogFragment with this fragment as its target, and the dialog's answer
 * returns through onActivityResult. That method re-reads the image at the returned position and
 * either plays it or queues it in MainActivity. A long-press replaces any open options dialog with
 * ImageDialogFragment, and an empty result shows a placeholder view instead of the grid.
 */
package eu.soltara.mediacast.fragment.images;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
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

import eu.soltara.loader.core.assist.ImageSize;
import eu.soltara.loader.display.CacheExtra;
import eu.soltara.loader.display.DisplayOptions;
import eu.soltara.mediacast.MainActivity;
import eu.soltara.mediacast.adapters.RecyclerOnItemClickListener;
import eu.soltara.mediacast.adapters.RecyclerOnItemLongClickListener;
import eu.soltara.mediacast.bitmap.ColorAlbumProcessor;
import eu.soltara.mediacast.bitmap.ImageThumbProcessor;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.dialog.ImageDialogFragment;
import eu.soltara.mediacast.dialog.OpeningImageDialogFragment;
import eu.soltara.mediacast.dialog.video.OpeningVideoDialogFragment;
import eu.soltara.mediacast.model.Image;
import eu.soltara.mediacast.util.ImageUtil;
import eu.soltara.mediacast.util.LayoutUtil;
import eu.soltara.mediacast.util.ThemeUtil;
import eu.soltara.musicmind.R;

public class ImagesFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	private final String TAG = getClass().getSimpleName();

	private final int CHILD_RES = R.layout.generic_grid_item;
	RecyclerImageAdapter adapter;
	private MainActivity myActivity;
	/**
	 * Card title colour, chosen in getOptionsByVersion by whether the theme is black; it stays 0
	 * until that method runs.
	 */
	private int defaultTitleColor = 0;

	@Override
	public void onAttach(Activity activity) {
		// Unchecked cast; getOptionsByVersion and the result handlers call methods found only on
		// MainActivity.
		myActivity = (MainActivity) activity;
		super.onAttach(activity);
	}

	/**
	 * No arguments are set, so getArguments() in onViewCreated returns null and the loader gets a
	 * null Bundle, which onCreateLoader never reads.
	 */
	public static ImagesFragment getInstance() {
		ImagesFragment frag = new ImagesFragment();
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_recylerview,
				container, false);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		try {

			Bundle args = getArguments();

			RecyclerView mRecyclerView = (RecyclerView) view
					.findViewById(R.id.recycler);

			// Tells RecyclerView that adapter changes don't alter its own size, so it can skip
			// relayout of itself.
			mRecyclerView.setHasFixedSize(true);

			int span = LayoutUtil.getGridSpanCount(getResources(),
					getActivity().getWindowManager());

			mRecyclerView.setLayoutManager(new GridLayoutManager(view
					.getContext(), span));

			// Must run before the adapter is built: it also sets defaultTitleColor, which is
			// passed by value to the constructor.
			DisplayOptions options = getOptionsByVersion(view.getContext());

			adapter = new RecyclerImageAdapter(view.getContext(), null,
					CHILD_RES, options, defaultTitleColor);

			adapter.setOnItemClickListener(new RecyclerOnItemClickListener() {

				@Override
				public void onItemClick(RecyclerView.Adapter adapter, Object object,
						View view, int position, long id) {

					try {

						// The cast assumes the adapter hands over Image items; any failure in this
						// handler is logged and the tap ignored.
						Image item = (Image) object;

						// Load Dialog with hi res image
						OpeningImageDialogFragment dialogVideo = OpeningImageDialogFragment
								.getInstance(item.getArt(), item.getTitle(),
										item.getWidth() + "x"
												+ item.getHeight(), position);
						// The target fragment and DIALOG_IMAGE_RQ route the dialog's result to
						// onActivityResult here; the position given above is what comes back under
						// DIALOG_POSITION_EX.
						dialogVideo.setTargetFragment(ImagesFragment.this,
								DIALOG_IMAGE_RQ);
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
						Image item = (Image) object;

						ImagesFragment.this.onItemLongClick(item);
					} catch (Exception e) {
						Log.d(TAG, "onItemClick", e);
					}

					// Always reports the long-press as consumed, even when the cast or the dialog
					// fails.
					return true;

				}

			});

			mRecyclerView.setAdapter(adapter);

			// recupero eventuali parametri passati
			getLoaderManager().initLoader(0, args, this);

			getOptionsByVersion(view.getContext());

		} catch (Exception e) {
			Log.d(TAG, "onViewCreated", e);
		}
	}

	protected void onItemLongClick(Image image) {
		// business logic

		FragmentManager fm = getFragmentManager();

		// Any dialog still shown under the shared tag is dismissed first, so only one options
		// dialog is open at a time.
		DialogFragment newFragment = (DialogFragment) fm
				.findFragmentByTag("eu.soltara.mediacast.DIALOG_TAG");

		if (newFragment != null) {

			newFragment.dismiss();
		}

		// Create the fragment and show it as a dialog.
		ImageDialogFragment.getInstance(image.getId()).show(fm,
				"eu.soltara.mediacast.DIALOG_TAG");
	}

	/**
	 * Builds the options with a loading placeholder and memory and extra caching on. Below API 16
	 * a thumbnail pre-processor scales images to a square grid_width pixels wide, and colored
	 * themes add a dark or light ColorAlbumProcessor with a matching CacheExtra. It reads
	 * myActivity, so it is only valid after onAttach.
	 */
	private DisplayOptions getOptionsByVersion(Context context) {
		DisplayOptions options;

		Bitmap loadingBitmap = BitmapFactory
				.decodeResource(context.getResources(),
						R.drawable.loading_image);

		int pixels = context.getResources().getDimensionPixelSize(
				R.dimen.grid_width);

		new ImageSize(pixels, pixels);

		options = new DisplayOptions();
		options.setLoadingImage(loadingBitmap);
		options.setMemCache(true);
		options.setExtraCache(true);

		ImageUtil.ColorType mColorType = null;

		if (Build.VERSION.SDK_INT < 16) {
			ImageSize imageSize = new ImageSize(pixels, pixels);
			ImageThumbProcessor thumbProcessor = new ImageThumbProcessor(
					imageSize);
			options.setPreProcessor(thumbProcessor);
		}

		int mThemeId = myActivity.getThemeId();

		// Black themes use the dark card background, all others the light one.
		if (ThemeUtil.isBlackTheme(mThemeId)) {
			defaultTitleColor = getResources().getColor(R.color.card_bg_dark);

		} else {
			defaultTitleColor = getResources().getColor(R.color.card_bg);
		}

		if (ThemeUtil.isColored(mThemeId)) {
			CacheExtra extra = null;
			if (ThemeUtil.isBlackTheme(mThemeId)) {
				extra = CacheExtra.THEME_DARK;
				mColorType = ImageUtil.ColorType.DARK;
			} else {
				extra = CacheExtra.THEME_LIGHT;
				mColorType = ImageUtil.ColorType.LIGHT;
			}
			options.setCacheExtra(extra);
			options.setExtraProcessor(new ColorAlbumProcessor(mColorType));
		}

		return options;
	}

	/**
	 * The request code sent with the image dialog and the two result codes it can return;
	 * DIALOG_POSITION_EX is the Intent extra key holding the clicked position.
	 */
	private static final int DIALOG_IMAGE_RQ = 1;
	private static final int DIALOG_PLAY_RS = 2;
	private static final int DIALOG_QUEUE_RS = 3;
	private static final String DIALOG_POSITION_EX = "DIALOG_POSITION_EX";

	// ///////////////////////////////////////////////////////////////////////
	// LOADER
	// ///////////////////////////////////////////////////////////////////////

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// load data with args

		// data
		Uri uri = MediaUtils.ImagesProvider.CONTENT_URI;

		// cursor
		String query = null;
		String[] selectionArgs = null;

		// Null selection and null sort order: all images, in the provider's default order.
		String[] projection = MediaUtils.ImagesProvider.getProjection();

		CursorLoader cursorLoader = new CursorLoader(getView().getContext(),
				uri, projection, query, selectionArgs, null);
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Lets the loader reload when the provider notifies changes on its URI.
		data.setNotificationUri(myActivity.getContentResolver(),
				MediaUtils.ImagesProvider.CONTENT_URI);

		// visibility view
		showEmptyView(data.getCount() == 0);

		// The empty view is toggled first; an empty cursor is still swapped in, so the grid shows
		// nothing.
		adapter.swapCursor(data);
	}

	/**
	 * true hides the grid and shows the empty view, and only when one exists; false shows the grid
	 * and hides the empty view if it is present.
	 */
	private void showEmptyView(boolean status) {

		View view = getView();
		RecyclerView recycler = (RecyclerView) view.findViewById(R.id.recycler);
		View emptyView = null;
		if (status) {
			// find
			emptyView = view.findViewById(android.R.id.empty);
			// load
			if (emptyView != null) {
				// expand emptyview
				if (emptyView instanceof ViewStub) {
					// la inflate!
					((ViewStub) emptyView).inflate();
				} else {
					// Ordinary empty views are just made visible; a ViewStub is instead replaced
					// by its layout when inflated.
					emptyView.setVisibility(View.VISIBLE);
				}
				// aggiorno view items

				ImageView emptyViewIcon = (ImageView) view
						.findViewById(R.id.emptyViewCategoryIconIdentifier);

				// The icon, label and button are looked up from the fragment root, so they must
				// exist once the empty view is shown.
				emptyViewIcon.setImageResource(R.drawable.empty_image);

				TextView emptyViewLabel = (TextView) view
						.findViewById(R.id.emptyViewCategoryLabel);

				emptyViewLabel.setText(R.string.emptyImageMessage);

				Button emptyViewButton = (Button) view
						.findViewById(R.id.emptyViewActionButton);
				emptyViewButton.setVisibility(View.GONE);
				// The grid is hidden only when an empty view was found.
				recycler.setVisibility(View.GONE);
			}

		} else {
			// nascondo view
			emptyView = view.findViewById(android.R.id.empty);

			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
			recycler.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Releases the adapter's cursor before the loader closes it.
		adapter.swapCursor(null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == DIALOG_IMAGE_RQ) {

			if (resultCode == DIALOG_PLAY_RS) {
				if (data != null) {

					// Defaults to 0 when the extra is absent, so a missing position selects the
					// first image.
					int position = data
							.getIntExtra(DIALOG_POSITION_EX, 0);

					// retrieve image
					Cursor cursor = adapter.getCursor();
					// The position indexes the adapter's current cursor, in the same order as the
					// grid positions given to the dialog, and getObject reads the row the cursor
					// lands on.
					cursor.moveToPosition(position);

					Image item = MediaUtils.ImagesProvider.getObject(cursor);

					myActivity.playImage(item, position);
				}

			} else if (resultCode == DIALOG_QUEUE_RS) {
				if (data != null) {

					int position = data
							.getIntExtra(DIALOG_POSITION_EX, 0);

					// retrieve image
					Cursor cursor = adapter.getCursor();
					cursor.moveToPosition(position);

					Image item = MediaUtils.ImagesProvider.getObject(cursor);

					// Queues only the id and title, whereas playImage receives the whole Image and
					// its position.
					myActivity.addImageToQueue(item.getId(),item.getTitle());
				}

			}
		}

	}

}
