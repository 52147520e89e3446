/*
 * Shows discovered devices in an alert dialog list and reports the udn of the tapped device to a
 * DeviceSelectedCallback. getInstance packs the starting list into the fragment arguments, and
 * onCreateDialog builds the adapter from them. deviceAdded and deviceRemoved then edit that
 * adapter from any thread by posting to the UI thread, so they need onCreateDialog to have run and
 * the fragment to be attached. The neutral button asks the parent ScanFragment to scan again.
 */
package eu.soltara.mediacast.fragment.network;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.soltara.loader.core.ImageLoader;
import eu.soltara.loader.display.DisplayOptions;
import eu.soltara.musicmind.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceListDialogFragment extends DialogFragment {

	private final String TAG=getClass().getSimpleName();
    private static final String LIST_EXTRA ="eu.soltara.mediacast.fragment.network.LIST_EXTRA";

    DisplayOptions options;
    DeviceAdapter adapter;
    /**
     * Drawable resource id read from the theme in onCreateDialog, or 0 when the theme does not
     * define the attribute; rows without artwork use it.
     */
    int device_default;
    private final int CHILD_RES =R.layout.device_list_item;



    /**
     * Kept only in memory, not in the arguments, so after the fragment is recreated it is null and
     * resolveCallback falls back to the parent fragment or the activity.
     */
    private DeviceSelectedCallback callback;

	public static DeviceListDialogFragment getInstance(ArrayList<DeviceDialog> list, DeviceSelectedCallback callback){
		DeviceListDialogFragment dialog=new DeviceListDialogFragment();
		Bundle arg=new Bundle();
		arg.putParcelableArrayList(LIST_EXTRA, list);
		dialog.setArguments(arg);
		dialog.setCallback(callback);
		return dialog;
	}

	private void setCallback(DeviceSelectedCallback callback){
		this.callback=callback;
	}

	/**
	 * Tries the explicit callback first, then the parent fragment, then the activity, and returns
	 * null when none of them implements the interface; a click is then ignored.
	 */
	private DeviceSelectedCallback resolveCallback(){
		if(callback!=null) return callback;
		if(getParentFragment() instanceof DeviceSelectedCallback) return (DeviceSelectedCallback) getParentFragment();
		if(getActivity() instanceof DeviceSelectedCallback) return (DeviceSelectedCallback) getActivity();
		return null;
	}

    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle arg=getArguments();

        TypedArray a= getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.device_image_default});
        device_default= a.getResourceId(0,0);
        a.recycle();

        // Decoded once and handed to the loader as the placeholder shown while a remote artUri is
        // fetched.
        Bitmap b= BitmapFactory.decodeResource(getActivity().getResources(),device_default);

        options= new DisplayOptions();
        options.setLoadingScale(ImageView.ScaleType.CENTER_CROP);
        options.setFinalScale(ImageView.ScaleType.CENTER_INSIDE);
        options.setLoadingImage(b);

		List<DeviceDialog> list=arg.getParcelableArrayList(LIST_EXTRA);

		adapter=new DeviceAdapter(getActivity(), CHILD_RES,list);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
		.setTitle(R.string.deviceList)
		.setNeutralButton(R.string.refresh, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
                // Assumes this dialog was shown as a child of a ScanFragment; the cast fails with
                // any other parent.
                ScanFragment deviceListFragment=(ScanFragment) getParentFragment();
                deviceListFragment.scanForDevices();
			}
		})
		.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
                DeviceDialog myDevice=adapter.getItem(which);
				DeviceSelectedCallback target=resolveCallback();
				if(target!=null) target.onDeviceSelected(myDevice.udn);
			}
		});

		AlertDialog alertDialog =builder.create();


		return alertDialog;
	}

	public void deviceAdded(final DeviceDialog device) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// getPosition matches through equals, that is by udn, so an update for a known
				// device keeps its row: the old entry at index 2 is removed and the new object is
				// inserted back at index 2.
				int position = adapter.getPosition(device);
				if (position >= 0) {
					// Device already in the list, re-set new value at same position
					adapter.remove(device);
					adapter.insert(device, position);
				} else {
					adapter.add(device);
				}
			}
		});
	}

	public void deviceRemoved(final DeviceDialog device) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				adapter.remove(device);
			}
		});
	}

    private class DeviceAdapter extends ArrayAdapter<DeviceDialog> {

		public DeviceAdapter(Context context, int resource,List<DeviceDialog> list) {
			super(context, resource, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, and only a null convertView is inflated.
			if(convertView==null){
				LayoutInflater inflater=LayoutInflater.from(parent.getContext());
				convertView=inflater.inflate(CHILD_RES, null, false);
			}
			DeviceDialog device=getItem(position);
			TextView titleView=(TextView) convertView.findViewById(R.id.title);
			titleView.setText(device.description);
            ImageView imageView=(ImageView) convertView.findViewById(R.id.image);

            // A recycled row may still show the image of an earlier device, so both branches set
            // the image.
            if(device.artUri!=null) {
                ImageLoader.getInstance().displayImage(device.artUri, imageView, options);
            }
            else{
                imageView.setImageResource(device_default);
            }
			return convertView;
		}

	}

}
