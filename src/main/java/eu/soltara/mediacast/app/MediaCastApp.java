/*
 * Sets the default font for inflated views once at start-up, and offers static checks used
 * elsewhere: whether the full version is unlocked, whether the active network is Wi-Fi, and the
 * device's Wi-Fi IPv4 address as dotted text.
 */
package eu.soltara.mediacast.app;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import eu.soltara.mediacast.preference.AppConstants;
import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MediaCastApp extends Application {

	private static final String PAID_PACKAGE = "com.musicmind.paid";

	@Override
	public void onCreate() {
		super.onCreate();
		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
				.setDefaultFontPath(AppConstants.APP_TYPEFACE)
				.setFontAttrId(uk.co.chrisjenx.calligraphy.R.attr.fontPath)
				.build());
	}

	/**
	 * The paid package, or a free one whose purchase has set the PREMIUM preference.
	 */
	public static boolean isFullVersion(Context context) {
		return PAID_PACKAGE.equals(context.getPackageName())
				|| PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREMIUM", false);
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which gives false rather than an exception; a
		// connected mobile network also gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * The Wi-Fi address that renderers on the network reach this device's web server at.
	 */
	public static String getIpAddr(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifi.getConnectionInfo().getIpAddress();
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}
}
