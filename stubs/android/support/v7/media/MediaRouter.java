/*
 * Stand-in for mediarouter-v7's MediaRouter (no registry serves mediarouter-v7 here). One router
 * for the process keeps the routes: the default route (this device) and the Cast devices that a
 * run or a test adds with addCastRoute - no Chromecast is on this machine, so none turns up by
 * itself. Selecting a route unselects the one selected before; the callbacks whose selector
 * matches a route hear of it being added, removed, selected and unselected.
 */
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MediaRouter {
	public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 4;

	private static final MediaRouter sRouter = new MediaRouter();

	private final List<RouteInfo> mRoutes = new ArrayList<RouteInfo>();
	private final List<Callback> mCallbacks = new ArrayList<Callback>();
	private final RouteInfo mDefaultRoute;
	private RouteInfo mSelectedRoute;

	private MediaRouter() {
		mDefaultRoute = new RouteInfo("DEFAULT_ROUTE", "This device", null, new Bundle(),
				MediaControlIntent.CATEGORY_LIVE_AUDIO);
		mRoutes.add(mDefaultRoute);
		mSelectedRoute = mDefaultRoute;
	}

	public static MediaRouter getInstance(Context context) {
		return sRouter;
	}

	/**
	 * Adds the route of a Cast device found on the network: a remote-playback route whose extras
	 * hold the CastDevice that CastPlayer reads (CastDevice.getFromBundle). A device already known
	 * by this id keeps its route.
	 */
	public static RouteInfo addCastRoute(String deviceId, String friendlyName, String hostAddress, int port) {
		for (RouteInfo known : sRouter.mRoutes) {
			if (known.getId().equals(deviceId)) {
				return known;
			}
		}
		Parcel parcel = Parcel.obtain();
		try {
			int header = SafeParcelWriter.beginObjectHeader(parcel);
			SafeParcelWriter.writeString(parcel, 2, deviceId, false);
			SafeParcelWriter.writeString(parcel, 3, hostAddress, false);
			SafeParcelWriter.writeString(parcel, 4, friendlyName, false);
			SafeParcelWriter.writeString(parcel, 5, "Chromecast", false);
			SafeParcelWriter.writeInt(parcel, 7, port);
			SafeParcelWriter.finishObjectHeader(parcel, header);
			parcel.setDataPosition(0);
			Bundle extras = new Bundle();
			CastDevice.CREATOR.createFromParcel(parcel).putInBundle(extras);
			RouteInfo route = new RouteInfo(deviceId, friendlyName, "Chromecast", extras,
					MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
			sRouter.mRoutes.add(route);
			for (Callback callback : sRouter.callbacksFor(route)) {
				callback.onRouteAdded(sRouter, route);
			}
			return route;
		} finally {
			parcel.recycle();
		}
	}

	/** The device has left the network; a selected route hands over to the default one first. */
	public static void removeRoute(RouteInfo route) {
		if (route == sRouter.mSelectedRoute) {
			sRouter.selectRoute(sRouter.mDefaultRoute);
		}
		if (route != sRouter.mDefaultRoute && sRouter.mRoutes.remove(route)) {
			for (Callback callback : sRouter.callbacksFor(route)) {
				callback.onRouteRemoved(sRouter, route);
			}
		}
	}

	public List<RouteInfo> getRoutes() {
		return new ArrayList<RouteInfo>(mRoutes);
	}

	public RouteInfo getDefaultRoute() {
		return mDefaultRoute;
	}

	public RouteInfo getSelectedRoute() {
		return mSelectedRoute;
	}

	/** With discovery requested, the routes already on the network are reported to the new callback. */
	public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
		callback.mSelector = selector;
		if (!mCallbacks.contains(callback)) {
			mCallbacks.add(callback);
		}
		if ((flags & CALLBACK_FLAG_REQUEST_DISCOVERY) != 0) {
			for (RouteInfo route : getRoutes()) {
				if (route != mDefaultRoute && selector.matches(route)) {
					callback.onRouteAdded(this, route);
				}
			}
		}
	}

	public void removeCallback(Callback callback) {
		mCallbacks.remove(callback);
	}

	public void selectRoute(RouteInfo route) {
		RouteInfo old = mSelectedRoute;
		if (route == old || !mRoutes.contains(route)) {
			return;
		}
		mSelectedRoute = route;
		for (Callback callback : callbacksFor(old)) {
			callback.onRouteUnselected(this, old);
		}
		for (Callback callback : callbacksFor(route)) {
			callback.onRouteSelected(this, route);
		}
	}

	/** Nothing here reads remote control clients, so adding and removing one does nothing. */
	public void addRemoteControlClient(Object remoteControlClient) {
	}

	public void removeRemoteControlClient(Object remoteControlClient) {
	}

	private List<Callback> callbacksFor(RouteInfo route) {
		List<Callback> matching = new ArrayList<Callback>();
		for (Callback callback : mCallbacks) {
			if (callback.mSelector.matches(route)) {
				matching.add(callback);
			}
		}
		return matching;
	}

	public static abstract class Callback {
		MediaRouteSelector mSelector;

		public void onRouteSelected(MediaRouter router, RouteInfo route) {
		}

		public void onRouteUnselected(MediaRouter router, RouteInfo route) {
		}

		public void onRouteAdded(MediaRouter router, RouteInfo route) {
		}

		public void onRouteRemoved(MediaRouter router, RouteInfo route) {
		}
	}

	public static class RouteInfo {
		private final String mId;
		private final String mName;
		private final String mDescription;
		private final Bundle mExtras;
		private final List<String> mControlCategories;

		RouteInfo(String id, String name, String description, Bundle extras, String... controlCategories) {
			mId = id;
			mName = name;
			mDescription = description;
			mExtras = extras;
			mControlCategories = Arrays.asList(controlCategories);
		}

		public String getId() {
			return mId;
		}

		public String getName() {
			return mName;
		}

		public String getDescription() {
			return mDescription;
		}

		public Bundle getExtras() {
			return mExtras;
		}

		public boolean supportsControlCategory(String category) {
			return mControlCategories.contains(category);
		}

		public void select() {
			sRouter.selectRoute(this);
		}

		@Override
		public String toString() {
			return mName;
		}
	}
}
