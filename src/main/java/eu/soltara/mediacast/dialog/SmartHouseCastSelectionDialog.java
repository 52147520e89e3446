/*
 * Shows a dialog where the user renames a BLE device and picks one of the media routes that
 * MediaRouter reports as that device's output. The device comes in through the fragment arguments,
 * and the host activity is captured in onAttach. A click on a route writes the typed name, the
 * route id and the route name into the device, passes it to the activity to save, and closes the
 * dialog. Only a route click saves anything; closing the dialog any other way leaves the device
 * untouched.
 */
package eu.soltara.mediacast.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.media.MediaRouter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import eu.soltara.mediacast.SlidingUpActivity;
import eu.soltara.mediacast.ble.BLEDevice;
import eu.soltara.musicmind.R;

import java.util.List;

public class SmartHouseCastSelectionDialog extends DialogFragment {

    private static final String DEVICE_PARAM = "device";
    private SlidingUpActivity myActivity;

    /**
     * The device is stored as a parcelable argument rather than a field, so onCreateDialog can
     * read it back after the fragment is recreated.
     */
    public static SmartHouseCastSelectionDialog getInstance(BLEDevice device) {
        SmartHouseCastSelectionDialog instance = new SmartHouseCastSelectionDialog();
        Bundle args = new Bundle();
        args.putParcelable(DEVICE_PARAM, device);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a SlidingUpActivity because the click handler calls saveDevice on it;
        // attaching to any other activity makes this cast throw.
        myActivity = (SlidingUpActivity) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BLEDevice device = getArguments().getParcelable(DEVICE_PARAM);
        MediaRouter mMediaRouter = MediaRouter.getInstance(getActivity());
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.ble_device_dialog, null);
        // One list row is built for each RouteInfo that MediaRouter returns at the moment the
        // dialog is created.
        RouteAdapter routeAdapter = new RouteAdapter(getActivity(), R.layout.styled_dialog_listitem, mMediaRouter.getRoutes());
        final EditText nameView = (EditText) contentView.findViewById(R.id.bleName);
        // The name field starts with the current device name; whatever text it holds when a route
        // is clicked becomes the device's new name.
        nameView.setText(device.getName());
        ListView list = (ListView) contentView.findViewById(R.id.listview);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                MediaRouter.RouteInfo route = (MediaRouter.RouteInfo) adapterView.getItemAtPosition(position);
                device.setName(nameView.getText().toString());
                // sqlEscapeString wraps the id in single quotes and doubles any quote inside it,
                // so the stored address is the quoted form: an id abc is saved as 'abc'.
                device.setOutputAddress(DatabaseUtils.sqlEscapeString(route.getId()));
                device.setOutputName(route.getName());
                myActivity.saveDevice(device);
                dismiss();
            }

        });
        list.setAdapter(routeAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(contentView);
        AlertDialog alertDialog = builder.create();

        return alertDialog;
    }

    private class RouteAdapter extends ArrayAdapter<MediaRouter.RouteInfo> {

        public RouteAdapter(Context context, int resource, List<MediaRouter.RouteInfo> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is passed in, and a new row is inflated only when
            // there is none; each row shows just the route name in text1.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.styled_dialog_listitem, null);
            }
            MediaRouter.RouteInfo route = getItem(position);
            TextView textName = (TextView) convertView.findViewById(android.R.id.text1);
            textName.setText(route.getName());
            return convertView;
        }

    }

}
