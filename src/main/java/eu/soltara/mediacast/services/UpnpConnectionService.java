/*
 * Cling UPnP service whose registry treats AVTransport as its exclusive service type, runs
 * maintenance every 10 seconds and runs its work on a bounded thread pool. The static running flag
 * follows onCreate and onDestroy.
 */
package eu.soltara.mediacast.services;

import android.net.wifi.WifiManager;
import android.os.StrictMode;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.model.types.ServiceType;
import org.teleal.cling.model.types.UDAServiceType;

public class UpnpConnectionService extends AndroidUpnpServiceImpl {

	/**
	 * Registry maintenance period in milliseconds.
	 */
	public static final int UPDATE_INTERVAL = 10000;
	public static final String AVTRANSPORT_TYPE = "AVTransport";
	
	public static boolean running = false;
	
	@Override
	protected AndroidUpnpServiceConfiguration createConfiguration(
			WifiManager wifiManager) {
		return new AndroidUpnpServiceConfiguration(wifiManager) {
			
			@Override
			public int getRegistryMaintenanceIntervalMillis() {
				return UPDATE_INTERVAL;
			}
			
			@Override
			public ServiceType[] getExclusiveServiceTypes() {
				return new ServiceType[] { new UDAServiceType(AVTRANSPORT_TYPE) };
			}
			
			@Override
	        protected Executor createDefaultExecutor() {
	            ThreadPoolExecutor defaultExecutor = null;
				try {
					// Threads beyond the 8 core threads are created only once the 512-slot queue
					// is full, up to 16 in all. Those extra threads exit after 5 seconds idle.
					defaultExecutor = new ThreadPoolExecutor(
		                    8,
		                    16,
		                    5,
		                    TimeUnit.SECONDS,
		                    new ArrayBlockingQueue<Runnable>(512)
			                ) {
			
			                    @Override
			                    protected void beforeExecute(Thread t, Runnable r) {
			                        super.beforeExecute(t, r);
			                    }
			                };

	                // When all 16 threads are busy and the queue is full, DiscardPolicy drops the
	                // new task without any error.
	                defaultExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy() {
	                    @Override
	                    public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
	                        super.rejectedExecution(r, e);
	                    }
	                });
				} catch (Exception e) {}
	            return defaultExecutor;
	        }
		};
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
	}
	
	public static boolean isRunning() {
		return running;
	}
	@Override
	public void onDestroy() {
		running = false;
		// Network access is permitted on this thread while the parent shutdown runs, since
		// StrictMode would otherwise flag network calls there. Afterwards a network-detecting
		// policy replaces whatever policy was in force before.
		StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
		StrictMode.setThreadPolicy(tp);
		super.onDestroy();
		tp = new StrictMode.ThreadPolicy.Builder().detectNetwork().build();
		StrictMode.setThreadPolicy(tp);
	}
}
