/*
 * Start and stop work runs in startServiceRunnable and stopServiceRunnable, posted on
 * stateHandler, so each runs on the service's creating thread after the lifecycle callback
 * returns. The static started flag blocks a second start and is what isRunning reports, while the
 * discoverable preference is set alongside it. The device is announced only once the bind to
 * UpnpService completes, and stopping removes the device before unbinding.
 */
package eu.soltara.mediacast.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.UUID;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.teleal.cling.model.DefaultServiceManager;
import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDN;

import eu.soltara.mediacast.http.WebServer;
import eu.soltara.mediacast.preference.PreferenceConstants;

/**
 * Started, unbound service that runs the embedded WebServer on a free port. It passes that port to
 * ContentDirectoryService, and puts this phone's media server, which carries that service, on the
 * network through UpnpService.
 */
public class HttpService extends Service {

	private final String TAG = getClass().getSimpleName();
	/**
	 * Static, so it keeps its value across service instances in the process. Only a start that
	 * completes every step sets it, and only stopServiceRunnable clears it.
	 */
	public static boolean started = false;
	private WebServer server;
	private AndroidUpnpService upnpService;
	private boolean upnpBound = false;
	private LocalDevice device;

	private final ServiceConnection upnpConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder binder) {
			upnpService = (AndroidUpnpService) binder;
			try {
				// The device is created and added only after the binder arrives. If validation
				// fails, device stays null and nothing is announced.
				device = createDevice();
				upnpService.getRegistry().addDevice(device);
			} catch (ValidationException e) {
				Log.e(TAG, "onServiceConnected", e);
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			upnpService = null;
		}
	};

	/**
	 * The media server with the ContentDirectory; its UDN is kept in the uuid preference.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private LocalDevice createDevice() throws ValidationException {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The first call generates a random UUID and commits it, and later calls reuse it.
		String uuid = pref.getString(PreferenceConstants.UPNP_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			pref.edit().putString(PreferenceConstants.UPNP_UUID, uuid).commit();
		}
		// The service description is read from the annotations on ContentDirectoryService.
		// DefaultServiceManager then instantiates that class, which is why its context and port
		// live in statics set by init.
		LocalService service = new AnnotationLocalServiceBinder().read(ContentDirectoryService.class);
		service.setManager(new DefaultServiceManager(service, ContentDirectoryService.class));
		return new LocalDevice(new DeviceIdentity(new UDN(uuid)), new UDADeviceType("MediaServer", 1),
				new DeviceDetails(Build.MODEL), service);
	}
	
	Runnable startServiceRunnable = new Runnable() {
		
		public void run() {
			try {
				Context context = getBaseContext();
				// The server is started and init gets the port before the bind, so browse can
				// build URLs by the time the device is announced.
				int port = WebServer.getFreePort();
				server = new WebServer(context, port);
				server.start();
				ContentDirectoryService.init(context, port);
				upnpBound = bindService(new Intent(context, UpnpService.class), upnpConnection, BIND_AUTO_CREATE);
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
				sharedPreferences.edit().putBoolean("discoverable",true).
				putBoolean("upnp_dialog_shown",false).commit();
				// Set last, so if any step throws, started stays false and a later onStartCommand
				// posts the start again.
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
				// The device leaves the registry before the connection is released.
				if (upnpService != null) {
					upnpService.getRegistry().removeDevice(device);
					upnpService = null;
				}
				if (upnpBound) {
					// Cleared before unbinding, so a second stop run does not unbind again.
					upnpBound = false;
					unbindService(upnpConnection);
				}
			} catch (Exception e) {
				Log.e(TAG, "run", e);
			}
			
		}
	};
	
	private Handler stateHandler = new Handler();
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending start or stop, then queues one stop that runs after onDestroy returns.
		stateHandler.removeCallbacks(startServiceRunnable);
		stateHandler.removeCallbacks(stopServiceRunnable);
		stateHandler.post(stopServiceRunnable);
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// While started is true, repeated start requests do nothing. START_NOT_STICKY keeps the
		// system from recreating the service after it is killed.
		if(!started) {
			stateHandler.removeCallbacks(startServiceRunnable);
			stateHandler.post(startServiceRunnable);
		}
		return START_NOT_STICKY;
	}

	public static boolean isRunning() {
		return started;
	}


}
