/*
 * Shows a browsable folder tree as a list, backed by a CursorLoader over
 * FilesProvider.CONTENT_URI. The loader Bundle carries CURRENT_ID_EXTRA: zero selects top-level
 * entries, and any other value selects the children of that id. A fixed ".." header row at
 * position 0 reloads the folder held in the parentId field. Tapping a directory row restarts the
 * loader on that directory, and tapping any other row hands the file to MainActivity.openFile.
 * Long-presses and each row's more button open FileDialogFragment, while FileAdapter binds each
 * cursor row to an icon and a subtitle built from size, duration and resolution.
 */
package eu.soltara.mediacast.fragment.folders;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import eu.soltara.loader.core.ImageLoader;
import eu.soltara.mediacast.MainActivity;
import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.dao.MediaUtils.FilesProvider;
import eu.soltara.mediacast.dialog.FileDialogFragment;
import eu.soltara.mediacast.fragment.StyledHolder;
import eu.soltara.mediacast.model.LocalFile;
import eu.soltara.mediacast.util.ThemeUtil;
import eu.soltara.musicmind.R;

public class FoldersFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Simple class name, used both as the log tag and as the FragmentManager tag of the options
	 * dialog.
	 */
	private final String TAG = getClass().getSimpleName();

	/**
	 * Keys shared by the getInstance arguments and the Bundles given to the loader; onCreateLoader
	 * reads only CURRENT_ID_EXTRA.
	 */
	public static final String PARENT_ID_EXTRA = "parentID";
	public static final String CURRENT_ID_EXTRA = "currentID";

	/**
	 * Created in onViewCreated; the loader callbacks swap cursors into it, so they rely on the
	 * view having been created first.
	 */
	CursorAdapter adapter;
	private final int CHILD_RES = R.layout.folders_list_item;
	private MainActivity myActivity;

	/**
	 * Id of the folder above the one on screen; the ".." header reads it, and navigateFolder
	 * overwrites it each time a folder is opened.
	 */
	int parentId = 0;

	@Override
	public void onAttach(Activity activity) {
		// Unchecked cast: hosting this fragment in any activity other than MainActivity throws
		// ClassCastException here.
		myActivity = (MainActivity) activity;
		super.onAttach(activity);
	}

	/**
	 * Stores both ids in the arguments; onViewCreated passes those arguments to initLoader, so
	 * currentId decides the first folder shown (0 for the top level).
	 */
	public static FoldersFragment getInstance(long currentId, int parentId) {
		FoldersFragment frag = new FoldersFragment();
		Bundle args = new Bundle();
		args.putInt(PARENT_ID_EXTRA, parentId);
		args.putLong(CURRENT_ID_EXTRA, currentId);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_listview, container,
				false);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		try {

			Bundle args = getArguments();

			ListView listView = (ListView) view.findViewById(R.id.listview);

			// Starts with no cursor; rows appear once onLoadFinished swaps in the loaded one.
			adapter = new FileAdapter(view.getContext(), null);

			// add header
			ViewGroup upfolder = (ViewGroup) LayoutInflater.from(
					view.getContext()).inflate(CHILD_RES, null);

			TextView t = (TextView) upfolder.findViewById(R.id.title);

			Drawable placeholder = ThemeUtil.getAccentDrawable(getActivity(),
					R.drawable.ic_collections_collection, getActivity()
							.getTheme());
			ImageView img = (ImageView) upfolder.findViewById(R.id.image);
			img.setImageDrawable(placeholder);
			t.setText("..");
			// The header is added before setAdapter, as older platform versions require; from here
			// on position 0 is the ".." row and cursor rows start at position 1.
			listView.addHeaderView(upfolder);

			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {

					// Position 0 is the header: getLocalFile looks up the folder whose id is
					// parentId, and navigateFolder ignores a null result, so the tap does nothing
					// when the lookup yields nothing.
					if (position == 0) {

						LocalFile fileInDirectory = MediaCastDao
								.getLocalFile(getActivity(), parentId);
						navigateFolder(fileInDirectory);
					} else {

						// cursor is always already set to the correct position
						Cursor c = (Cursor) parent.getItemAtPosition(position);
						// The ListView's getItemAtPosition accounts for the header, so position 3
						// maps to cursor row 2, and the returned Cursor is already moved there.
						LocalFile fileInDirectory = FilesProvider.getObject(c);

						if (fileInDirectory.isDirectory()) {
							navigateFolder(fileInDirectory);
						} else {

							// Non-directories go to the activity, which decides how to open or
							// play them.
							myActivity.openFile(fileInDirectory);
						}

					}

				}
			});

			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View v,
						int pos, long id) {
					// Returning false leaves a long-press on the header unhandled; long-presses on
					// real rows are consumed.
					if (pos == 0) {
						return false;
					}
					// cursor is always already set to the correct position
					Cursor c = (Cursor) parent.getItemAtPosition(pos);
					LocalFile file = MediaUtils.FilesProvider.getObject(c);

					FoldersFragment.this.onItemLongClick(file);
					return true;
				}
			});

			// recupero eventuali parametri passati
			getLoaderManager().initLoader(0, args, this);

		} catch (Exception e) {
			// Any failure while wiring the list is logged at debug level and swallowed, which can
			// leave the list partly set up.
			Log.d(TAG, "onViewCreated", e);
		}
	}

	/**
	 * Opens the per-file options dialog for the file's id; each row's more button calls this too.
	 */
	protected void onItemLongClick(LocalFile file) {
		DialogFragment optionDialogFragment = FileDialogFragment
				.getInstance(file.getId());
		optionDialogFragment.show(getFragmentManager(), TAG);
	}

	/**
	 * restartLoader, not initLoader, is needed because loader 0 already exists; it drops the old
	 * query and runs onCreateLoader with the new Bundle. Example: opening folder 42, whose parent
	 * is 7, sets parentId to 7 and loads the rows with parent=42.
	 */
	private void navigateFolder(LocalFile fileInDirectory) {
		if (fileInDirectory != null) {
			Long currentID = fileInDirectory.getId();
			parentId = fileInDirectory.getParent();

			Bundle args = new Bundle();
			args.putLong(CURRENT_ID_EXTRA, currentID);
			args.putInt(PARENT_ID_EXTRA, parentId);

			getLoaderManager().restartLoader(0, args, this);

		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// LOADER
	// ///////////////////////////////////////////////////////////////////////

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// load data with args

		// data
		Uri uri = FilesProvider.CONTENT_URI;

		// cursor
		String query = null;
		String[] selectionArgs = null;
		// getLong returns 0 when the key is absent, which selects the top level.
		long currentID = args.getLong(CURRENT_ID_EXTRA);

		// default
		if (currentID == 0) {

			Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
			Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
			Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

			// Top level: only rows whose parent is 0 and whose media_type is 0.
			query = "parent=0  AND media_type=0";
		} else {
			// The id is bound as a selection argument rather than written into the SQL text.
			query = "parent=?";
			selectionArgs = new String[] { String.valueOf(currentID) };
		}
		String[] projection = FilesProvider.getProjection();

		String sortOrder = FilesProvider.DEF_SORT_ORDER;

		// getView() is dereferenced here, so the loader can only be created once the view exists.
		CursorLoader cursorLoader = new CursorLoader(getView().getContext(),
				uri, projection, query, selectionArgs, sortOrder);
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Ties the cursor to the provider URI, so the CursorLoader reloads whenever that URI is
		// notified of a change.
		data.setNotificationUri(myActivity.getContentResolver(),
				FilesProvider.CONTENT_URI);

		getView();
		if (data.getCount() == 0) {

		}

		// swapCursor leaves closing the previous cursor to the loader that owns it.
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the cursor, so the list never
		// reads a closed cursor.
		adapter.swapCursor(null);
	}

	// ///////////////////////////////////////////////////////////////////////
	// ADAPTER
	// ///////////////////////////////////////////////////////////////////////

	private class FileAdapter extends CursorAdapter {

		/**
		 * Get the default cursor and fill with adapter.
		 * 
		 * @param context
		 * @param c
		 */
		public FileAdapter(Context context, Cursor c) {
			// Flags 0: the adapter neither auto-requeries nor observes content, since refreshes
			// arrive through the loader.
			super(context, c, 0);

		}

		@Override
		public View newView(Context context, Cursor c, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater.from(context);
			// The holder is cached as the view's tag, so recycled rows skip findViewById in
			// bindView.
			View view = mInflater.inflate(CHILD_RES, null);

			StyledHolder holder = getHolder(view);
			view.setTag(holder);
			return view;
		}

		@Override
		public void bindView(View convertView, final Context context,
				final Cursor cursor) {

			StyledHolder holder = null;
			// CursorAdapter hands bindView the view made by newView, so the else branch is the
			// usual path.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater
						.inflate(CHILD_RES, null, false /* attachToRoot */);
				holder = getHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (StyledHolder) convertView.getTag();
			}

			final LocalFile file = FilesProvider.getObject(cursor);

			TextView t = holder.titleView;
			t.setText(file.getTitle());

			ImageView img = holder.imageView;
			TextView dText = holder.subtitleView;

			String subtitle = "";

			// The icon is chosen in steps, each later step overriding: folder or generic file
			// icon, then a video, song or image icon, then possibly the art loaded by ImageLoader.
			// Non-directories start the subtitle with their formatted size and a space.
			if (file.isDirectory()) {
				Drawable placeholder = ThemeUtil.getAccentDrawable(context,
						R.drawable.ic_collections_collection, getActivity()
								.getTheme());
				img.setImageDrawable(placeholder);

			} else {
				Drawable placeholder = ThemeUtil.getAccentDrawable(context,
						R.drawable.folders_file, getActivity().getTheme());
				img.setImageDrawable(placeholder);
				subtitle += MediaUtils.formatSize(file.getSize()) + " ";
			}
			// Example: a video with a duration reads size, space, time, " - ", resolution; without
			// a duration it reads size, space, resolution. Playable files that are neither video
			// nor audio keep the generic file icon.
			if (file.isPlayable()) {

				if (file.isVideo()) {
					Drawable placeholder = ThemeUtil.getAccentDrawable(context,
							R.drawable.folders_video, getActivity().getTheme());
					img.setImageDrawable(placeholder);

					if (file.getDuration() > 0) {
						subtitle += MediaUtils.formatTime(file.getDuration())
								+ " - " + file.getResolution();
					} else {
						subtitle += file.getResolution();
					}
				} else if (file.isAudio()) {

					Drawable placeholder = ThemeUtil.getAccentDrawable(context,
							R.drawable.folders_song, getActivity().getTheme());
					img.setImageDrawable(placeholder);

					if (file.getDuration() > 0) {
						subtitle += MediaUtils.formatTime(file.getDuration());
					}
				} else {

					if (file.getDuration() > 0) {
						subtitle += MediaUtils.formatTime(file.getDuration());
					}
				}

				// Loads the file's art into the same ImageView, so the placeholder set above shows
				// until the art arrives.
				ImageLoader.getInstance().displayImage(file.getArt(), img);
			} else if (file.isImage()) {
				Drawable placeholder = ThemeUtil.getAccentDrawable(context,
						R.drawable.folders_image, getActivity().getTheme());
				img.setImageDrawable(placeholder);

				// Images append " - " and the resolution after the size, giving size, space, " -
				// ", resolution.
				if (file.getResolution() != null) {
					subtitle += " - " + file.getResolution();
				}
				ImageLoader.getInstance().displayImage(file.getArt(), img);
			}
			dText.setText(subtitle);

			ImageView img_more = holder.actionMore;
			// A new listener per bind captures this row's file, so a recycled view always acts on
			// the file it currently shows.
			img_more.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onItemLongClick(file);
				}
			});

		}

		/**
		 * The subtitle and duration views are optional in the layout, and the holder fields stay
		 * unset when they are missing; title, image and more button are looked up without a check.
		 */
		protected StyledHolder getHolder(View view) {
			StyledHolder holder = new StyledHolder();

			TextView title = (TextView) view.findViewById(R.id.title);
			holder.titleView = title;

			// subtitle view may not be supported by some views
			TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
			if (subtitle != null) {
				holder.subtitleView = subtitle;
			}
			// Duration view
			TextView duration = (TextView) view.findViewById(R.id.duration);
			if (duration != null) {
				holder.durationView = duration;
			}
			// img
			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			holder.imageView = imageView;

			ImageView action_more = (ImageView) view
					.findViewById(R.id.action_more);
			holder.actionMore = action_more;

			return holder;
		}

	}

}
