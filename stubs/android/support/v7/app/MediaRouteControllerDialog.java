/*
 * Stand-in for mediarouter-v7's MediaRouteControllerDialog (no registry serves mediarouter-v7
 * here): an alert dialog titled with the selected route, showing the view that
 * onCreateMediaControlView returns and a button that ends the route (selects the default one).
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.media.MediaRouter;
import android.view.View;

public class MediaRouteControllerDialog extends AlertDialog {
	private final MediaRouter mRouter;

	public MediaRouteControllerDialog(Context context) {
		this(context, 0);
	}

	public MediaRouteControllerDialog(Context context, int theme) {
		super(context, theme);
		mRouter = MediaRouter.getInstance(context);
	}

	/** The stand-in dialog shows no volume control, so there is nothing to enable. */
	public void setVolumeControlEnabled(boolean enable) {
	}

	public View onCreateMediaControlView(Bundle savedInstanceState) {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle(mRouter.getSelectedRoute().getName());
		View mediaControlView = onCreateMediaControlView(savedInstanceState);
		if (mediaControlView != null) {
			setView(mediaControlView);
		}
		setButton(BUTTON_NEGATIVE, "Stop casting", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mRouter.getDefaultRoute().select();
			}
		});
		super.onCreate(savedInstanceState);
	}
}
