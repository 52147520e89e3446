/*
 * Gives the media router a CustomMediaRouteControllerDialog with volume control turned on, and
 * keeps the dialog it creates so callers can reach it.
 */
package eu.soltara.mediacast.cast;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteControllerDialog;
import android.support.v7.app.MediaRouteControllerDialogFragment;

public class CustomMediaRouteControllerDialogFragment 
	extends MediaRouteControllerDialogFragment {
	
	private CustomMediaRouteControllerDialog mControllerDialog;
	
    @Override
    public MediaRouteControllerDialog onCreateControllerDialog(Context context, Bundle savedInstanceState) {
        // Return a custom media controller dialog.
        mControllerDialog = new CustomMediaRouteControllerDialog(context);
        mControllerDialog.setVolumeControlEnabled(true);
        return mControllerDialog;        
    }

    /**
     * Returns null until onCreateControllerDialog has run, and after that the most recently
     * created dialog.
     */
    public CustomMediaRouteControllerDialog getControllerDialog() {
        return mControllerDialog;
    }

}
