/*
 * Lets the user pick an existing playlist and adds one media element to it through
 * GenericActivity.addElementToPlaylist. The element is identified by the id, name and media type
 * in the arguments. onCreateDialog opens a playlist cursor from MediaCastDao and hands it to the
 * AlertDialog as its list. The cursor is held in a field so that onDestroy can close it.
 */
package eu.soltara.mediacast.dialog.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import eu.soltara.mediacast.GenericActivity;
import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.model.PlayList;
import eu.soltara.musicmind.R;

public class ChoosePlaylistDialogFragment extends DialogFragment {
	private static final String ID_PARAM = "id";
	private static final String NAME_PARAM = "name";
	private static final String MEDIATYPE_PARAM = "mediaType";
	private GenericActivity myActivity;
	/**
	 * Must stay open while the dialog is shown, because the list reads its rows from it and the
	 * click handler repositions it.
	 */
	Cursor cursor;

	public static ChoosePlaylistDialogFragment getInstance(Long id,
			String name, int mediaType) {
		ChoosePlaylistDialogFragment dialog = new ChoosePlaylistDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putLong(ID_PARAM, id);
		bundle.putString(NAME_PARAM, name);
		bundle.putInt(MEDIATYPE_PARAM, mediaType);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		myActivity = (GenericActivity) activity;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (cursor != null)
			cursor.close();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		final Long id = arguments.getLong(ID_PARAM);
		final String name = arguments.getString(NAME_PARAM);
		final int mediaType = arguments.getInt(MEDIATYPE_PARAM);
		cursor = MediaCastDao.getPlaylistCursor(getActivity());
		// Rows are labelled with the MediaStore playlist NAME column of the cursor.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.choosePlaylist)
				.setCursor(cursor, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which is the clicked row's position, matching the cursor row, so moving
						// there lets PlayListProvider build a PlayList from the current row.
						cursor.moveToPosition(which);
						PlayList playlist = MediaUtils.PlayListProvider
								.getObject(cursor);
						// mediaType is passed through unchanged; this dialog does not interpret
						// it.
						myActivity.addElementToPlaylist(playlist.getId(), id,
								name, mediaType);
					}
				}, MediaStore.Audio.Playlists.NAME);
		AlertDialog alertDialog = builder.create();
		return alertDialog;
	}
}
