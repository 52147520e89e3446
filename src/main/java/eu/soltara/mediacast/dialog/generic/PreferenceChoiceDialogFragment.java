/*
 * Shows a Continue/Not-now alert built from fragment arguments, with an optional "do not show
 * again" checkbox. When a preference key is given, the message is placed in the pref_choice_dialog
 * layout next to the checkbox; otherwise it is shown as a plain message. If the box is ticked,
 * either button writes true under that key in the default shared preferences. Continue then calls
 * the handler directly. This class only writes the flag and never reads it to decide whether to
 * show itself.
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
import android.widget.TextView;

import eu.soltara.musicmind.R;

/**
 * Dialog to show a generic message with a continue and a not-now button
 * and an optional "do not show again" checkBox.
 * 
 */
public class PreferenceChoiceDialogFragment extends DialogFragment {

    private Handler handler;

    private static final String MESSAGE_PARAM = "message";
    private static final String HANDLER_BUNDLE = "handlerBundle";
    private static final String TITLE_PARAM = "title";
    private static final String ICON_PARAM = "icon";
    private static final String PREFKEY_PARAM = "prefKey";

    /**
     * Set on each onCreateDialog call and read by both button listeners; it stays null when there
     * is no key, which is how the listeners know there is no box to read.
     */
    CheckBox checkBoxPref;

    /**
     * Both short factories pass a null prefKey, so the checkbox appears only when the six-argument
     * factory is called with a key.
     */
    public static PreferenceChoiceDialogFragment getInstance(String message, Handler handler) {
        return getInstance(message, handler, null, 0);
    }

    public static PreferenceChoiceDialogFragment getInstance(String message, Handler handler,
            String title, int iconResId) {
        return getInstance(message, handler, null, title, iconResId, null);
    }

    public static PreferenceChoiceDialogFragment getInstance(String message, Handler handler,
            Bundle handlerBundle, String title,
            int iconResId, String prefKey) {
        PreferenceChoiceDialogFragment pvfd = new PreferenceChoiceDialogFragment();
        // The handler cannot go into the arguments, so the instance is kept across recreation.
        pvfd.setRetainInstance(true);
        pvfd.setHandler(handler);
        Bundle args = new Bundle();
        args.putString(MESSAGE_PARAM, message);
        args.putString(TITLE_PARAM, title);
        args.putInt(ICON_PARAM, iconResId);
        // A null key is stored as it is, and onCreateDialog treats it as "no checkbox".
        args.putString(PREFKEY_PARAM, prefKey);
        if (handlerBundle != null) {
            args.putBundle(HANDLER_BUNDLE, handlerBundle);
        }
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
        // Cleared first so that a dialog rebuilt without a key never reads a checkbox left over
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

        builder.setNegativeButton(
                R.string.NotNow,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (checkBoxPref != null && checkBoxPref.isChecked()) {
                            SharedPreferences settings = PreferenceManager
                                    .getDefaultSharedPreferences(checkBoxPref.getContext());
                            // commit writes synchronously before dismiss, and the checkbox's own
                            // context supplies the preferences, so the listener needs no activity
                            // reference.
                            settings.edit().putBoolean(prefKey, true).commit();
                        }
                        dismiss();
                    }

                }).setPositiveButton(R.string.Continue, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The preference is saved before the handler check, so it is stored even
                        // when no handler was given.
                        if (checkBoxPref != null && checkBoxPref.isChecked()) {
                            SharedPreferences settings = PreferenceManager
                                    .getDefaultSharedPreferences(checkBoxPref.getContext());
                            settings.edit().putBoolean(prefKey, true).commit();
                        }
                        if (handler == null) {
                            return;
                        }
                        // The handler is called synchronously with either a Message holding the
                        // bundle or null, so it must cope with null. There is no explicit dismiss
                        // here because the AlertDialog closes itself after a button click.
                        if (arguments.containsKey(HANDLER_BUNDLE)) {
                            Bundle handlerBundle = arguments.getBundle(HANDLER_BUNDLE);
                            Message msg = new Message();
                            msg.setData(handlerBundle);
                            handler.handleMessage(msg);
                        } else {
                            handler.handleMessage(null);
                        }
                    }

                });

        String title = arguments.getString(TITLE_PARAM, null);
        if (title != null) {
            builder.setTitle(title);
        }

        // An icon of 0, which the short factories pass, means no icon; only positive ids are
        // applied.
        int icon = arguments.getInt(ICON_PARAM, 0);
        if (icon > 0) {
            builder.setIcon(icon);
        }

        AlertDialog myDialog = builder.create();

        return myDialog;
    }

    @Override
    public void onDestroyView() {
        // Keeps a retained dialog from being dismissed when its view is destroyed on rotation.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

}
