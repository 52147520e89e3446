package eu.soltara.mediacast.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import eu.soltara.mediacast.http.WebServer;

/**
 * Started, unbound service that runs the embedded WebServer on a free port. It passes that port to
 * ContentDirectoryService.
 */
public class HttpService extends Service {

	private final String TAG = getClass().getSimpleName();
	/**
	 * Static so isRunning reflects state across instances. It becomes true only after the server
	 * has started. If startup throws, it stays false and the next start command tries again.
	 */
	public static boolean started = false;
	private WebServer server;
	
	Runnable startServiceRunnable = new Runnable() {
		
		public void run() {
			try {
				Context context = getBaseContext();
				int port = WebServer.getFreePort();
				server = new WebServer(context, port);
				server.start();
				ContentDirectoryService.init(context, port);
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
				sharedPreferences.edit().putBoolean("discoverable",true).
				putBoolean("upnp_dialog_shown",false).commit();
				started = true;
			} catch (Exception e) {
				Log.e(TAG, "run", e);
			}
			
		}
	};
	Runnable stopServiceRunnable = new Runnable() {
		
		public void run() {
			try {
				if(server != null) {
					server.stop();
					server = null;
				}
				started = false;
				ContentDirectoryService.release();
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				sharedPreferences.edit().putBoolean("discoverable",false).commit();
			} catch (Exception e) {
				Log.e(TAG, "run", e);
			}
			
		}
	};
	
	/**
	 * Created on the main thread, so start and stop run there in posting order.
	 */
	private Handler stateHandler = new Handler();
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops a start that is still pending, so it cannot run after the stop posted here.
		stateHandler.removeCallbacks(startServiceRunnable);
		stateHandler.removeCallbacks(stopServiceRunnable);
		stateHandler.post(stopServiceRunnable);
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(!started) {
			// Keeps at most one pending start when several commands arrive before it runs.
			stateHandler.removeCallbacks(startServiceRunnable);
			stateHandler.post(startServiceRunnable);
		}
		// Not recreated by the system after the process is killed.
		return START_NOT_STICKY;
	}

	public static boolean isRunning() {
		return started;
	}


}
