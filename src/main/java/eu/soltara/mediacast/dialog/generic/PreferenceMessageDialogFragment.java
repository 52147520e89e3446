/*
 * Shows an informational alert with one OK button and an optional "do not show again" checkbox,
 * configured from fragment arguments. With a preference key, the message goes into the
 * pref_choice_dialog layout beside the checkbox; without one it is a plain message. Pressing OK
 * with the box ticked stores true under the key in the default shared preferences; the class never
 * reads the flag back.
 */
package eu.soltara.mediacast.dialog.generic;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import eu.soltara.musicmind.R;

/**
 * Generic dialog that contains a "do not show again" checkBox.
 * 
 */
public class PreferenceMessageDialogFragment extends DialogFragment {

    private static final String MESSAGE_PARAM = "message";
    private static final String TITLE_PARAM = "title";
    private static final String ICON_PARAM = "icon";
    private static final String PREFKEY_PARAM = "prefKey";

    /**
     * Rebuilt on each onCreateDialog call and left null when no key was given, which is how the OK
     * listener knows whether there is a box to read.
     */
    CheckBox checkBoxPref;

    /**
     * Both short factories leave the preference key null, so only the five-argument factory can
     * show the checkbox.
     */
    public static PreferenceMessageDialogFragment getInstance(String message) {
        return getInstance(message, null, 0);
    }

    public static PreferenceMessageDialogFragment getInstance(String message, String title,
            int iconResId) {
        return getInstance(message, null, title, iconResId, null);
    }

    public static PreferenceMessageDialogFragment getInstance(String message,
            Bundle handlerBundle, String title,
            int iconResId, String prefKey) {
        PreferenceMessageDialogFragment pvfd = new PreferenceMessageDialogFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE_PARAM, message);
        args.putString(TITLE_PARAM, title);
        args.putInt(ICON_PARAM, iconResId);
        args.putString(PREFKEY_PARAM, prefKey);
        pvfd.setArguments(args);
        return pvfd;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        final String message = arguments.getString(MESSAGE_PARAM);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //Create checkboxPref
        final String prefKey = arguments.getString(PREFKEY_PARAM, null);
        // Cleared first so that a dialog rebuilt without a key does not read a checkbox left over
        // from an earlier build.
        checkBoxPref = null;
        if (prefKey != null) {
            View dialogView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.pref_choice_dialog, null);
            TextView messageView = (TextView) dialogView.findViewById(R.id.message);
            checkBoxPref = (CheckBox) dialogView.findViewById(R.id.prefCheckbox);
            messageView.setText(message);
            builder.setView(dialogView);
        } else {
            builder.setMessage(message);
        }

        // OK has no explicit dismiss call because the AlertDialog closes itself after the click
        // listener runs. Leaving the dialog any other way, such as with back, stores nothing even
        // when the box is ticked.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                if (checkBoxPref != null && checkBoxPref.isChecked()) {
                    SharedPreferences settings = PreferenceManager
                            .getDefaultSharedPreferences(checkBoxPref.getContext());
                    // Only true is ever written, so leaving the box unticked on a later showing
                    // never clears a flag stored earlier.
                    settings.edit().putBoolean(prefKey, true).commit();
                }
            }

        });

        String title = arguments.getString(TITLE_PARAM, null);
        if (title != null) {
            builder.setTitle(title);
        }

        // An icon of 0, the value the short factories pass, means no icon; only positive ids are
        // applied.
        int icon = arguments.getInt(ICON_PARAM, 0);
        if (icon > 0) {
            builder.setIcon(icon);
        }

        AlertDialog myDialog = builder.create();

        return myDialog;
    }

}
