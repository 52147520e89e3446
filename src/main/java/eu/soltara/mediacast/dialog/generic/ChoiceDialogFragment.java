/*
 * Builds a confirm/cancel alert whose message, title, icon and button labels come from fragment
 * arguments. Each shorter getInstance overload fills in defaults and passes on down to the
 * seven-argument one. The handler lives in a plain field rather than in the arguments. Cancel only
 * closes the dialog. Confirm calls the handler directly with a Message carrying the optional
 * handler bundle, or with null when no bundle was given.
 */
package eu.soltara.mediacast.dialog.generic;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import eu.soltara.musicmind.R;

/**
 * Dialog to show a generic message with a confirm and a cancel button
 * 
 */
public class ChoiceDialogFragment extends DialogFragment {

	private Handler handler;

	private static final String MESSAGE_PARAM = "message";
	private static final String HANDLER_BUNDLE = "handlerBundle";
	private static final String CONFIRM_TEXT = "confirm";
	private static final String CANCEL_TEXT = "cancel";
	private static final String TITLE_PARAM = "title";
	private static final String ICON_PARAM = "icon";

	/**
	 * Message-only variant: no title, icon 0 (so no icon), default button labels and no handler
	 * bundle.
	 */
	public static ChoiceDialogFragment getInstance(String message, Handler handler) {
		return getInstance(message, handler, null, null, 0);
	}

	public static ChoiceDialogFragment getInstance(String message, Handler handler, String title, int iconResId) {
		return getInstance(message, handler, null, title, iconResId);
	}

	public static ChoiceDialogFragment getInstance(String message, Handler handler, Bundle handlerBundle, String title,
			int iconResId) {
		return getInstance(message, handler, handlerBundle, title, iconResId, null);
	}

	public static ChoiceDialogFragment getInstance(String message, Handler handler, Bundle handlerBundle, String title,
			int iconResId, String confirm) {
		return getInstance(message, handler, handlerBundle, title, iconResId, confirm, null);
	}

	public static ChoiceDialogFragment getInstance(String message, Handler handler, Bundle handlerBundle, String title,
			int iconResId, String confirm, String cancel) {
		ChoiceDialogFragment pvfd = new ChoiceDialogFragment();
		pvfd.setHandler(handler);
		Bundle args = new Bundle();
		args.putString(MESSAGE_PARAM, message);
		args.putString(TITLE_PARAM, title);
		args.putInt(ICON_PARAM, iconResId);
		// A label is stored only when it is given, so a null label leaves the key absent and
		// onCreateDialog falls back to the confirm or cancel string resource.
		if (confirm != null)
			args.putString(CONFIRM_TEXT, confirm);
		if (cancel != null)
			args.putString(CANCEL_TEXT, cancel);
		if (handlerBundle != null) {
			args.putBundle(HANDLER_BUNDLE, handlerBundle);
		}
		pvfd.setArguments(args);
		return pvfd;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle arguments = getArguments();
		String message = arguments.getString(MESSAGE_PARAM);
		// The default value of getString applies only when the key is missing, which matches the
		// factory skipping null labels.
		String confirm = arguments.getString(CONFIRM_TEXT, getString(R.string.confirm));
		String cancel = arguments.getString(CANCEL_TEXT, getString(R.string.cancel));

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(message).setNegativeButton(
				cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				dismiss();
			}

		}).setPositiveButton(confirm, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				// handleMessage is called synchronously in the click listener instead of being
				// posted, so the handler's code runs on the UI thread. Any handler used here must
				// accept a null message for the case with no bundle.
				if (handler != null) {
					if (arguments.containsKey(HANDLER_BUNDLE)) {
						Bundle handlerBundle = arguments.getBundle(HANDLER_BUNDLE);
						Message msg = new Message();
						msg.setData(handlerBundle);
						handler.handleMessage(msg);
					} else {
						handler.handleMessage(null);
					}
				}
			}

		});

		String title = arguments.getString(TITLE_PARAM, null);
		if (title != null) {
			builder.setTitle(title);
		}

		// An icon of 0, which the short factories pass, means no icon; only positive resource ids
		// are applied.
		int icon = arguments.getInt(ICON_PARAM, 0);
		if (icon > 0) {
			builder.setIcon(icon);
		}

		AlertDialog myDialog = builder.create();

		return myDialog;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

}
