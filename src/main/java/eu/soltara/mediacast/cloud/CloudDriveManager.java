/*
 * Wraps a Google API client for Drive with file scope and tracks whether it is connected. init
 * builds the client and must run before connect, since connect calls the client that init creates.
 * The connection callbacks set the connected flag: true in onConnected, false on suspension or
 * failure, so it reflects the last callback received.
 */
package eu.soltara.mediacast.cloud;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;

public class CloudDriveManager implements ICloudManager, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	
    private static final String TAG = CloudDriveManager.class.getCanonicalName();

    private GoogleApiClient mGoogleApiClient;
	
	private Context context;
	
	/**
	 * Written only by the connection callbacks, and reads false until the first successful
	 * connection.
	 */
	private boolean isConnected = false;

	public boolean isConnected() {
		return isConnected;
	}

	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}

	public CloudDriveManager(Context ctx) {
		context=ctx;
	}

	@Override
	public void init() {
		mGoogleApiClient = new GoogleApiClient.Builder(context)
        .addApi(Drive.API)
        .addScope(Drive.SCOPE_FILE)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .build();
	}

	@Override
	public boolean authorize() {
		return false;
	}

	@Override
	public void connect() {
		// Connecting is asynchronous, and the outcome arrives later through onConnected or
		// onConnectionFailed.
		mGoogleApiClient.connect();
	}

	@Override
	public boolean disconnect() {
		return false;
	}

	@Override
	public boolean discover() {
		return false;
	}

	@Override
	public void onConnected(Bundle arg0) {
		setConnected(true);
		Log.d(TAG,"onConnected");
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		setConnected(false);
		Log.d(TAG,"onConnectionSuspended");
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		setConnected(false);
		Log.d(TAG,"onConnectionFailed");
	}

}
