/*
 * Asks the user yes or no about stopping playback when audio focus is lost. It can also offer
 * checkboxes that persist the choice in the default shared preferences. The getInstance factories
 * pack the message, title, icon, preference key and optional handler bundle into the fragment
 * arguments, and keep the handler itself in a field. onCreateDialog reads those arguments back:
 * with a preference key it inflates a layout with two linked checkboxes, otherwise it shows the
 * plain message. Both buttons write preferences according to the checkboxes, and only the yes
 * button forwards a message to the handler.
 */
package eu.soltara.mediacast.dialog.generic;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import eu.soltara.musicmind.R;

public class StopPlaybackOnFocusLossDialogFragment extends DialogFragment {
	private static final String MESSAGE_PARAM = "message";
	private static final String TITLE_PARAM = "title";
	private static final String ICON_PARAM = "icon";
	private static final String PREFKEY_PARAM = "prefKey";
	private static final String HANDLER_BUNDLE = "handlerBundle";
	private Handler handler;
	/**
	 * Stays null when no preference key was given, which is how both button handlers recognise the
	 * plain-message form.
	 */
	CheckBox checkBoxPref;
	/**
	 * Checking it forces checkBoxPref on and locks it, so remembering the answer also sets
	 * prefKey.
	 */
	CheckBox checkBoxRemember;

	public static StopPlaybackOnFocusLossDialogFragment getInstance(String message,
			Handler handler) {
		// Shortest form: a null title and icon 0 give the dialog neither, and with no preference
		// key or handler bundle no checkboxes appear.
		return getInstance(message, handler, null, 0);
	}

	public static StopPlaybackOnFocusLossDialogFragment getInstance(String message,
			Handler handler, String title, int icon) {
		// Passes a null handler bundle and a null prefKey, so only the six-argument form can bring
		// up the checkbox layout.
		return getInstance(message, handler, null, title, icon, null);
	}

	/**
	 * The handler is set on the instance rather than in the bundle, while the other values go into
	 * the arguments. handlerBundle is added only when non-null, which is what the yes button later
	 * tests with containsKey.
	 */
	public static StopPlaybackOnFocusLossDialogFragment getInstance(String message,
			Handler handler, Bundle handlerBundle, String title, int icon,
			String prefKey) {
		StopPlaybackOnFocusLossDialogFragment dialog = new StopPlaybackOnFocusLossDialogFragment();
		dialog.setHandler(handler);
		Bundle initBundle = new Bundle();
		initBundle.putString(MESSAGE_PARAM, message);
		initBundle.putString(TITLE_PARAM, title);
		initBundle.putInt(ICON_PARAM, icon);
		initBundle.putString(PREFKEY_PARAM, prefKey);
		if (handlerBundle != null)
			initBundle.putBundle(HANDLER_BUNDLE, handlerBundle);
		dialog.setArguments(initBundle);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle arguments = getArguments();
		String message = arguments.getString(MESSAGE_PARAM);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final String prefKey = arguments.getString(PREFKEY_PARAM, null);
		// Null marks the plain-message form for the button handlers below.
		checkBoxPref = null;
		if (prefKey != null) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			final View prefView = inflater.inflate(
					R.layout.audiofocus_choice_dialog, null);
			TextView messageView = (TextView) prefView
					.findViewById(R.id.message);
			checkBoxPref = (CheckBox) prefView.findViewById(R.id.prefCheckbox);
			checkBoxRemember = (CheckBox) prefView
					.findViewById(R.id.rememberCheckbox);
			checkBoxRemember
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Unchecking only re-enables the box and leaves it ticked, so the user
							// must untick it separately.
							if (isChecked) {
								checkBoxPref.setChecked(true);
								checkBoxPref.setEnabled(false);
							} else {
								checkBoxPref.setEnabled(true);
							}
						}
					});
			messageView.setText(message);
			builder.setView(prefView);
		} else {
			builder.setMessage(message);
		}
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						SharedPreferences pref = PreferenceManager
								.getDefaultSharedPreferences(getActivity());
						// Remember takes priority over the plain checkbox: it stores the answer
						// under "audio_focus_stop" (false for no) and sets prefKey to true. With
						// only checkBoxPref ticked, just prefKey is set.
						if (checkBoxRemember != null
								&& checkBoxRemember.isChecked()) {
							pref.edit().putBoolean("audio_focus_stop", false)
									.commit();
							pref.edit().putBoolean(prefKey, true).commit();
						} else if (checkBoxPref != null
								&& checkBoxPref.isChecked()) {
							pref.edit().putBoolean(prefKey, true).commit();
						}
						dismiss();
					}
				}).setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						SharedPreferences pref = PreferenceManager
								.getDefaultSharedPreferences(getActivity());
						// Same rules as the no button, except that true is stored under
						// "audio_focus_stop".
						if (checkBoxRemember != null
								&& checkBoxRemember.isChecked()) {
							pref.edit().putBoolean("audio_focus_stop", true)
									.commit();
							pref.edit().putBoolean(prefKey, true).commit();
						} else if (checkBoxPref != null
								&& checkBoxPref.isChecked()) {
							pref.edit().putBoolean(prefKey, true).commit();
						}
						// A recreated fragment has no handler, as it is not kept in the arguments.
						if (StopPlaybackOnFocusLossDialogFragment.this.handler == null)
							return;
						// handleMessage is called directly, so the handler runs synchronously
						// inside this click callback instead of being queued. It gets a Message
						// carrying the handler bundle, or null when none was supplied.
						if (arguments.containsKey(HANDLER_BUNDLE)) {
							Bundle bundle = arguments.getBundle(HANDLER_BUNDLE);
							Message msg = new Message();
							msg.setData(bundle);
							StopPlaybackOnFocusLossDialogFragment.this.handler.handleMessage(msg);
						} else {
							StopPlaybackOnFocusLossDialogFragment.this.handler.handleMessage(null);
						}
					}
				});
		String title = arguments.getString(TITLE_PARAM, null);
		if (title != null)
			builder.setTitle(title);
		// Icon 0, the default from the shorter factories, and any non-positive value leave the
		// dialog without an icon.
		int icon = arguments.getInt(ICON_PARAM, 0);
		if (icon > 0)
			builder.setIcon(icon);
		AlertDialog alertDialog = builder.create();
		return alertDialog;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
