/*
 * Shows a dialog for the device the app is connected to, with its description, its artwork and a
 * button to disconnect. getInstance stores the description and art URI as fragment arguments, and
 * onCreateDialog reads them back to fill an inflated device row. The disconnect button calls back
 * into the parent fragment, so this dialog must be shown as a child of a ScanFragment.
 */
package eu.soltara.mediacast.fragment.player;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.soltara.loader.core.ImageLoader;
import eu.soltara.loader.display.DisplayOptions;
import eu.soltara.mediacast.fragment.network.ScanFragment;
import eu.soltara.musicmind.R;

public class RendererDialogFragment extends DialogFragment{
	
	private static final String ART_EXTRA = "eu.soltara.mediacast.fragment.network.ART_EXTRA";
	private static final String DESC_EXTRA = "eu.soltara.mediacast.fragment.network.DESC_EXTRA";
	private final int CHILD_RES = R.layout.device_list_item;

	
	/**
	 * Values go into the arguments Bundle rather than fields, so they are still there when the
	 * framework re-creates the fragment.
	 */
	public static RendererDialogFragment getInstance(String desc, String art){
		RendererDialogFragment dialog = new RendererDialogFragment();
		Bundle b = new Bundle();
        b.putString(DESC_EXTRA, desc);
        b.putString(ART_EXTRA, art);
        dialog.setArguments(b);
        return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		AlertDialog alertDialog;

		// Resolves the theme's default device image to a resource id, or 0 if the theme does not
		// define it; the TypedArray must be recycled after use.
		TypedArray a = getActivity().getTheme().obtainStyledAttributes(new int[] { R.attr.device_image_default });
		int device_default = a.getResourceId(0, 0);
		a.recycle();
		Bitmap theBitmap= BitmapFactory.decodeResource(getActivity().getResources(), device_default);
		// The theme image is the placeholder while the art loads, cropped to fill, and the loaded
		// art is then scaled to fit inside the view.
		DisplayOptions dis = new DisplayOptions();
		dis.setLoadingScale(ImageView.ScaleType.CENTER_CROP);
		dis.setFinalScale(ImageView.ScaleType.CENTER_INSIDE);
		dis.setLoadingImage(theBitmap);
		
        //Get the arguments as stored in getInstance()
        final String desc = arguments.getString(DESC_EXTRA);
        final String artUri = arguments.getString(ART_EXTRA);
        
		final View view = LayoutInflater.from(getActivity()).inflate(CHILD_RES, null);
        TextView t = (TextView) view.findViewById(R.id.title);
		t.setText(desc);

		final ImageView image = (ImageView) view.findViewById(R.id.image);
		ImageLoader.getInstance().displayImage(artUri, image, dis);

		
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
		.setView(view)
		.setTitle(R.string.connectedTo);

		b.setNeutralButton(R.string.Disconnect, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The cast throws ClassCastException if the parent is not a ScanFragment, and a
				// missing parent gives a NullPointerException.
				ScanFragment fragment = (ScanFragment) getParentFragment();
				fragment.disconnect();
			}
		});
		
		alertDialog = b.create();

		return alertDialog;
	}

}
