/*
 * Reads two display switches from default preferences, each true when unset.
 */
package eu.soltara.mediacast.preference;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

public class PreferenceUtil {
	/**
	 * Transitions need both the switch and API level 21 or higher; a null context gives false
	 * without touching preferences.
	 */
	public static boolean isActivityTransitionEnabled(final Context context) {
		if (context != null) {
			final boolean transition = PreferenceManager
					.getDefaultSharedPreferences(context)
					.getBoolean(
							PreferenceConstants.LAYOUT_TRANSITION,
							PreferenceConstants.LAYOUT_TRANSITION_DEFAULT)
					&& Build.VERSION.SDK_INT >= 21;
			return transition;
		}
		return false;
	}

	/**
	 * Reads only the switch, with no API-level check.
	 */
	public static boolean isLayoutAnimated(final Context context) {
		final boolean animated = PreferenceManager
				.getDefaultSharedPreferences(context).getBoolean(
						PreferenceConstants.LAYOUT_ANIMATED,
						PreferenceConstants.LAYOUT_ANIMATION_DEFAULT);
		return animated;
	}
}
