/*
 * Shows the account name, the used and total storage as formatted sizes, and a non-interactive bar
 * of used against quota, all from arguments set in getInstance. When the quota is zero, the
 * refresh and disconnect buttons are hidden. Otherwise each one dismisses the dialog and calls the
 * MainActivity that was stored in onAttach. The dialog window is pinned to the top-right corner.
 */
package eu.soltara.mediacast.fragment.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import eu.soltara.mediacast.MainActivity;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.musicmind.R;

public class CopyUserDialog extends DialogFragment {

    private MainActivity myActivity;

    private static final String USED_EXTRA = "used";
    private static final String QUOTA_EXTRA = "quota";
    private static final String USER_EXTRA = "user";

    /**
     * Passes the values through the argument bundle, so onCreateDialog can read them again after
     * the fragment is recreated.
     */
    public static CopyUserDialog getInstance(String user, long used, long quota) {

        CopyUserDialog dialog = new CopyUserDialog();
        Bundle bundle = new Bundle();
        bundle.putLong(USED_EXTRA, used);
        bundle.putLong(QUOTA_EXTRA, quota);
        bundle.putString(USER_EXTRA, user);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        super.onCreateDialog(savedInstanceState);

        // Bundle.getLong returns 0 for a missing key, so a dialog without arguments shows zero
        // sizes.
        Long quota = getArguments().getLong(QUOTA_EXTRA);
        Long used = getArguments().getLong(USED_EXTRA);
        String user = getArguments().getString(USER_EXTRA);

        // An empty name, which is what showUserInfo passes before any profile is stored, is
        // replaced by the no-user message.
        if (user == null || user.isEmpty()) {
            user = getString(R.string.noLoggedUser);
        }

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogView = inflater.inflate(R.layout.copy_user_dialog, null, false);

        TextView userText = (TextView) dialogView.findViewById(R.id.title);
        userText.setText(user);

        TextView quotaView = (TextView) dialogView.findViewById(R.id.quota);
        quotaView.setText(MediaUtils.formatSize(quota));

        TextView usedView = (TextView) dialogView.findViewById(R.id.used);
        usedView.setText(MediaUtils.formatSize(used));

        SeekBar seekBar = (SeekBar) dialogView.findViewById(R.id.seek);
        // SeekBar takes int, so both byte counts are divided by a common factor that makes them fit.
        long scale = Math.max(quota, used) / Integer.MAX_VALUE + 1;
        // Example: a quota of 5,000,000,000 gives scale 5,000,000,000 / 2,147,483,647 + 1 = 3, so
        // the bar max is 1,666,666,666. For sizes up to Integer.MAX_VALUE the scale is 1, and the
        // bytes are used as they are.
        seekBar.setMax((int) (quota / scale));
        seekBar.setProgress((int) (used / scale));
        // Read-only progress bar: swallow all touches
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ImageButton refresh = (ImageButton) dialogView.findViewById(R.id.refresh);
        // A zero quota is treated as not signed in, so there is nothing to refresh or disconnect.
        if (quota == 0) {
            refresh.setVisibility(View.GONE);
        } else {
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first, so a later refresh opens a new dialog instead
                    // of stacking on this one.
                    CopyUserDialog.this.dismiss();

                    myActivity.getCopyUserInfo();

                }
            });
        }

        Button disconnect = (Button) dialogView.findViewById(R.id.disconnect);
        if (quota == 0) {
            disconnect.setVisibility(View.GONE);
        } else {
            disconnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CopyUserDialog.this.dismiss();
                    myActivity.disconnectCopy();

                }
            });
        }

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .create();

        WindowManager.LayoutParams WMLP = alertDialog.getWindow().getAttributes();

        // Anchors the dialog to the top-right corner with zero offset.
        WMLP.gravity = Gravity.TOP | Gravity.RIGHT;
        WMLP.x = 0;
        WMLP.y = 0;

        alertDialog.getWindow().setAttributes((android.view.WindowManager.LayoutParams) WMLP);

        return alertDialog;
    }

    @Override
    public void onAttach(Activity activity) {

        myActivity = (MainActivity) activity;
        super.onAttach(activity);
    }
}
