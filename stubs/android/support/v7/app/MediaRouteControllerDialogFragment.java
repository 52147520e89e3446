/*
 * Stand-in for mediarouter-v7's MediaRouteControllerDialogFragment (no registry serves
 * mediarouter-v7 here): a dialog fragment showing the controller dialog it creates.
 */
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class MediaRouteControllerDialogFragment extends DialogFragment {

	public MediaRouteControllerDialog onCreateControllerDialog(Context context, Bundle savedInstanceState) {
		return new MediaRouteControllerDialog(context);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return onCreateControllerDialog(getContext(), savedInstanceState);
	}
}
