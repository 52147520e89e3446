/*
 * Shows a small dialog, anchored to the top right, holding a discoverability switch. The switch
 * starts from the "discoverable" default shared preference, which is false when absent. Each
 * toggle sends the discover handler a message whose data holds the int "discover": 1 for on, 2 for
 * off. This fragment reads that preference but never writes it. The handler is held only in a
 * field set by the factory.
 */
package eu.soltara.mediacast.dialog.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;

import eu.soltara.mediacast.SlidingUpActivity;
import eu.soltara.musicmind.R;

public class NetworkOptionDialogFragment extends DialogFragment {

    /**
     * Not stored in the arguments, so it is null in a copy re-created by the system.
     */
    private Handler discoverHandler;
    private SlidingUpActivity myActivity;

    public NetworkOptionDialogFragment() {
    }

    public static NetworkOptionDialogFragment getInstance(Handler discoverHandler) {
        NetworkOptionDialogFragment dialog = new NetworkOptionDialogFragment();
        dialog.setDiscoverHandler(discoverHandler);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a SlidingUpActivity, or this cast throws. myActivity is used as the
        // Context in onCreateDialog.
        myActivity = (SlidingUpActivity) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(myActivity).inflate(R.layout.network_options_dialog, null);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(myActivity);
        // Only the initial switch position comes from here. Later toggles go to the handler, not
        // to the preference.
        boolean discoverableState = pref.getBoolean("discoverable", false);
        Switch discoverable = (Switch) view.findViewById(R.id.discoverable);
        discoverable.setChecked(discoverableState);
        discoverable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Message msg = new Message();
                Bundle b = new Bundle();
                // Neither state uses 0, the value getInt returns when the key is absent.
                b.putInt("discover", isChecked ? 1 : 2);
                msg.setData(b);
                // Without a handler, the toggle only moves the switch.
                if (discoverHandler != null) {
                    discoverHandler.sendMessage(msg);
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(view);

        AlertDialog alertDialog = builder.create();

        // With top-right gravity, x and y are offsets from that corner, so 0 and 0 pin the window
        // into the corner itself.
        WindowManager.LayoutParams WMLP = alertDialog.getWindow().getAttributes();
        WMLP.gravity = Gravity.TOP | Gravity.RIGHT;
        WMLP.x = 0;   //x position
        WMLP.y = 0;   //y position
        alertDialog.getWindow().setAttributes(WMLP);
        return alertDialog;
    }

    public void setDiscoverHandler(Handler discoverHandler) {
        this.discoverHandler = discoverHandler;
    }
}
