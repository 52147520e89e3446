/*
 * Shows a spinning ProgressDialog with a message taken from the fragment arguments; the caller
 * creates it with getInstance, shows it, and dismisses it when its work is done.
 */
package eu.soltara.mediacast.dialog.generic;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * An indeterminate progress dialog with a message, dismissed by its caller when the work ends.
 */
public class ProgressDialogFragment extends DialogFragment {

	private static final String MESSAGE_EXTRA = "eu.soltara.mediacast.dialog.generic.MESSAGE_EXTRA";

	/**
	 * The message goes into the arguments so that the dialog can be rebuilt with it after the
	 * fragment is recreated.
	 */
	public static ProgressDialogFragment getInstance(String message) {
		ProgressDialogFragment pdf = new ProgressDialogFragment();
		Bundle args = new Bundle();
		args.putString(MESSAGE_EXTRA, message);
		pdf.setArguments(args);
		return pdf;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getArguments().getString(MESSAGE_EXTRA));
		dialog.setIndeterminate(true);
		return dialog;
	}
}
