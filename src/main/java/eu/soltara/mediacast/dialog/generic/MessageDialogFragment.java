/*
 * Shows a cancelable alert with the launcher icon, a title, a message and an OK button that closes
 * it. The title is a string resource id that defaults to the app name, and both values are kept in
 * the fragment arguments under package-qualified keys.
 */
package eu.soltara.mediacast.dialog.generic;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import eu.soltara.musicmind.R;

public class MessageDialogFragment extends DialogFragment {

	private static final String MESSAGE_EXTRA = "eu.soltara.mediacast.dialog.generic.MESSAGE_EXTRA";
	private static final String TITLE_EXTRA = "eu.soltara.mediacast.dialog.generic.TITLE_EXTRA";

	public static MessageDialogFragment getInstance(String message) {
		return getInstance(message, R.string.app_name);
	}

	public static MessageDialogFragment getInstance(String message, int title) {
		MessageDialogFragment mdf = new MessageDialogFragment();
		Bundle args = new Bundle();
		args.putString(MESSAGE_EXTRA, message);
		args.putInt(TITLE_EXTRA, title);
		mdf.setArguments(args);
		return mdf;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final String message = getArguments().getString(MESSAGE_EXTRA);
		// getInt would return 0 for a missing key, but both factories always store a title, so
		// instances made through getInstance always have a title resource.
		final int title = getArguments().getInt(TITLE_EXTRA);
		return new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_launcher).setTitle(title).setMessage(message)
				.setCancelable(true)
				.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						dismiss();
					}
				}).create();
	}

}
