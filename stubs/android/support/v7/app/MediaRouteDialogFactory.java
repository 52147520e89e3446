/*
 * Stand-in for mediarouter-v7's MediaRouteDialogFactory (no registry serves mediarouter-v7 here):
 * makes the fragment of the route controller dialog.
 */
package android.support.v7.app;

public class MediaRouteDialogFactory {

	public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
		return new MediaRouteControllerDialogFragment();
	}
}
