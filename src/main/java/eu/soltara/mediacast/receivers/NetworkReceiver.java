/*
 * Reacts to connectivity broadcasts by switching image downloads in the shared ImageLoader on or
 * off and by telling MediaService to start or stop its connection service. Downloads are off when
 * there is no connectivity, or when the "wifionly" preference is set and WiFi is not connected.
 * The connection service is started only when WiFi is connected. Exceptions are logged, not
 * rethrown.
 */
package eu.soltara.mediacast.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.Log;

import eu.soltara.loader.core.ImageLoader;
import eu.soltara.mediacast.app.MediaCastApp;
import eu.soltara.mediacast.services.MediaService;

public class NetworkReceiver extends BroadcastReceiver {

    public static final String TAG = "NetworkReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            // The extra defaults to false, so a broadcast without it is handled as connected.
            Boolean noConnectivity = intent.getBooleanExtra(
                    ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

            if (noConnectivity) {

                // checkInstance can return null; download toggling is then skipped, but the
                // service intent is still sent.
                ImageLoader imageLoader = ImageLoader.checkInstance();
                if (imageLoader != null)
                    imageLoader.getOptions().setEnabledDownload(false);

                Intent i;

                i = new Intent(context, MediaService.class);
                i.setAction("eu.soltara.mediacast.action.ACTION_STOP_CONNSERVICE");
                context.startService(i);

            } else {

                ImageLoader imageLoader = ImageLoader.checkInstance();

                // Download art only if WiFi is connected
                // (or if the user chose to download art using data connection)
                SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
                // Defaults to false, so downloads over mobile data are allowed until the user sets
                // the preference.
                boolean wifionly = prefs.getBoolean("wifionly", false);
                boolean isWifiConnected = MediaCastApp.isWifiConnected(context);
                // In this branch downloads are disabled and MediaService is sent nothing, so no
                // start or stop request goes out.
                if (wifionly && !isWifiConnected) {

                    if (imageLoader != null)
                        imageLoader.getOptions().setEnabledDownload(false);

                } else {

                    if (imageLoader != null && !imageLoader.getOptions().isEnabledDownload())
                        imageLoader.getOptions().setEnabledDownload(true);

                    Intent i;

                    // If WiFi is connected, start the connection service, otherwise stop it
                    if (isWifiConnected) {

                        i = new Intent(context, MediaService.class);
                        i.setAction("eu.soltara.mediacast.action.ACTION_START_CONNSERVICE");
                        context.startService(i);

                    } else {

                        i = new Intent(context, MediaService.class);
                        i.setAction("eu.soltara.mediacast.action.ACTION_STOP_CONNSERVICE");
                        context.startService(i);

                    }

                }

            }

        } catch (Exception e) {
            Log.e(TAG, "Failed to handle connectivity change", e);
        }
    }
}
