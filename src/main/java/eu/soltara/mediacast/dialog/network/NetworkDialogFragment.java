/*
 * Shows a titled list of four network actions and reports the chosen row to a Handler given to the
 * factory. It sends an empty message whose what value is the row index, which equals one of the
 * public constants. The title travels in the arguments bundle, but the handler is held only in a
 * field. A copy re-created by the system through the no-argument constructor therefore has no
 * handler, and its clicks are ignored.
 */
package eu.soltara.mediacast.dialog.network;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import eu.soltara.musicmind.R;

public class NetworkDialogFragment extends DialogFragment {

    /**
     * Each constant must equal the index of its entry in the options array built in
     * onCreateDialog. Reordering one means reordering the other.
     */
    public static final int ADD_TO_QUEUE = 0;
    public static final int ADD_ALL_TO_QUEUE = 1;
    public static final int OPENWITH = 2;
    public static final int DOWNLOAD = 3;
    private static final String TITLE_PARAM = "title";
    /**
     * Set only through getInstance and never saved in the bundle, so it may be null.
     */
    Handler handler;

    public NetworkDialogFragment() {
    }

    public static NetworkDialogFragment getInstance(String title, Handler handler) {
        NetworkDialogFragment dialog = new NetworkDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE_PARAM, title);
        dialog.setArguments(bundle);
        dialog.setHandler(handler);
        return dialog;
    }

    private void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final String title = getArguments().getString(TITLE_PARAM);
        final String[] options = new String[]{
                getString(R.string.addToQueue),
                getString(R.string.addAllToQueue),
                getString(R.string.openWith),
                getString(R.string.download)};
        ListAdapter adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.styled_dialog_listitem, options);

        // use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no handler, a tap does nothing here.
                        if (handler == null) return;
                        // Every case forwards which unchanged. For example, tapping the third row
                        // sends what = 2, OPENWITH. Any index outside 0 to 3 sends nothing.
                        switch (which) {
                            case ADD_TO_QUEUE:
                                handler.sendEmptyMessage(which);
                                break;
                            case ADD_ALL_TO_QUEUE:
                                handler.sendEmptyMessage(which);
                                break;
                            case OPENWITH:
                                handler.sendEmptyMessage(which);
                                break;
                            case DOWNLOAD:
                                handler.sendEmptyMessage(which);
                                break;
                        }
                    }
                });
        // create the AlertDialog object and return it
        AlertDialog alertDialog = builder.create();
        return alertDialog;
    }
}
