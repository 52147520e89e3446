/*
 * Stand-in for mediarouter-v7's MediaRouteSelector (no registry serves mediarouter-v7 here):
 * the control categories a router callback asks for; a route matches when it supports one of them.
 */
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouteSelector {
	private final List<String> mControlCategories;

	MediaRouteSelector(List<String> controlCategories) {
		mControlCategories = controlCategories;
	}

	boolean matches(MediaRouter.RouteInfo route) {
		for (String category : mControlCategories) {
			if (route.supportsControlCategory(category)) {
				return true;
			}
		}
		return false;
	}

	public static final class Builder {
		private final List<String> mControlCategories = new ArrayList<String>();

		public Builder addControlCategory(String category) {
			if (!mControlCategories.contains(category)) {
				mControlCategories.add(category);
			}
			return this;
		}

		public MediaRouteSelector build() {
			return new MediaRouteSelector(new ArrayList<String>(mControlCategories));
		}
	}
}
