/*
 * Edits an album's title and artist name. onCreateDialog loads the Album from MediaCastDao using
 * the id in the arguments and prefills two text fields with its current values. On confirm, it
 * writes the edited text back into that same Album object and hands it to
 * GenericActivity.saveAlbum.
 */
package eu.soltara.mediacast.dialog.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import eu.soltara.mediacast.GenericActivity;
import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.model.Album;
import eu.soltara.musicmind.R;

public class EditAlbumDialogFragment extends DialogFragment {
	private static final String ALBUMID_EXTRA = "albumId";
	private GenericActivity myActivity;

	public static EditAlbumDialogFragment getInstance(Long albumId) {
		EditAlbumDialogFragment dialog = new EditAlbumDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putLong(ALBUMID_EXTRA, albumId);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Cast here so the confirm handler can call saveAlbum and show toasts; this throws
		// ClassCastException for any other host type.
		myActivity = (GenericActivity) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		// getLong yields 0 when the key is absent, and that 0 then goes to the DAO lookup.
		Long albumId = arguments.getLong(ALBUMID_EXTRA);
		final Album album = MediaCastDao.getAlbum(getActivity(), albumId);
		LayoutInflater inflater = LayoutInflater.from(myActivity);
		View view = inflater.inflate(R.layout.edit_album_dialog, null);
		final EditText titleView = (EditText) view.findViewById(R.id.title);
		// A null name leaves the field empty instead of showing text.
		if (album.getAlbumName() != null)
			titleView.setText(album.getAlbumName());
		final EditText artistView = (EditText) view.findViewById(R.id.artist);
		if (album.getArtistName() != null)
			artistView.setText(album.getArtistName());

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setView(view)
				.setTitle(R.string.editAlbum)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								String title = titleView.getText().toString();
								// The title is checked before the artist, so with both empty only
								// one toast appears; each field needs at least one character.
								if (title.length() < 1) {
									Toast.makeText(myActivity,
											R.string.tooShort, Toast.LENGTH_SHORT)
											.show();
								} else {
									String artist = artistView.getText()
											.toString();
									if (artist.length() < 1) {
										Toast.makeText(myActivity,
												R.string.tooShort,
												Toast.LENGTH_SHORT).show();
									} else {
										// The album is changed in place before saving, so this
										// dialog's Album instance also holds the new values.
										album.setAlbumName(title);
										album.setArtistName(artist);
										myActivity.saveAlbum(album);
									}
								}
							}
						})

				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								EditAlbumDialogFragment.this.dismiss();
							}
						});
		AlertDialog alertDialog = builder.create();
		return alertDialog;
	}
}
