/*
 * Holds the theme extra key, the regular and bold font asset names, and one activity's class name.
 */
package eu.soltara.mediacast.preference;

public class AppConstants {
	// Typeface & Theme constants
	public static final String THEME_EXTRA = "theme";
	public static final String APP_TYPEFACE = "raleway_light.ttf";
	public static final String APP_TYPEFACE_BOLD = "raleway_regular.ttf";
	public static final String FREE_ACTIVITY_PACKAGE_FOR_NAME = "eu.soltara.mediacast.FreeActivity";

}
