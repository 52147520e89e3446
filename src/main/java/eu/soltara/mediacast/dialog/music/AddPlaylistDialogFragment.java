/*
 * Prompts for a new playlist name and passes it to MainActivity.savePlaylist when it has at least
 * three characters. onAttach keeps the host cast to MainActivity, and onCreateDialog then uses it
 * for the inflater, the toast and the save call.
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

import eu.soltara.mediacast.MainActivity;
import eu.soltara.musicmind.R;

public class AddPlaylistDialogFragment extends DialogFragment {
	private MainActivity myActivity;

	public static AddPlaylistDialogFragment getInstance() {
		AddPlaylistDialogFragment dialog = new AddPlaylistDialogFragment();
		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This cast throws ClassCastException if the host is any other activity type.
		myActivity = (MainActivity) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(myActivity);
		View view = inflater.inflate(R.layout.edit_name_dialog, null);
		final EditText titleView = (EditText) view.findViewById(R.id.title);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setView(view)
				.setTitle(R.string.addPlaylist)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								String title = titleView.getText().toString();
								// Length is counted on the raw text, so "ab" is rejected with the
								// tooShort toast while "abc" is saved.
								if (title.length() < 3) {
									Toast.makeText(myActivity,
											R.string.tooShort, Toast.LENGTH_SHORT)
											.show();
								} else {
									myActivity.savePlaylist(title);
								}
							}
						})

				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								AddPlaylistDialogFragment.this.dismiss();
							}
						});
		AlertDialog alertDialog = builder.create();
		return alertDialog;
	}
}
