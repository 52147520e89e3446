/*
 * Shows a titled error message with an alert icon and a single OK button that closes it. Title and
 * message are kept in the fragment arguments, so they survive recreation.
 */
package eu.soltara.mediacast.dialog.generic;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import eu.soltara.musicmind.R;

/**
 * Generic error message dialog
 * 
 */
public class ErrorDialogFragment extends DialogFragment {

	/**
	 * The message goes under "error" and the title under "title", the exact keys onCreateDialog
	 * reads; both sides must change together.
	 */
	public static ErrorDialogFragment getInstance(String title, String message) {
		ErrorDialogFragment edf = new ErrorDialogFragment();
		Bundle args = new Bundle();
		args.putString("error", message);
		args.putString("title", title);
		edf.setArguments(args);
		return edf;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final String message = getArguments().getString("error");
		final String title = getArguments().getString("title");
		return new AlertDialog.Builder(getActivity()).setMessage(message).setTitle(title).setIcon(R.drawable.alert)
				.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						dismiss();
					}
				}).create();
	}

}
