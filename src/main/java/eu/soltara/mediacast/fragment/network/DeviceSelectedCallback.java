/*
 * Receives the udn of the device picked in the device list dialog.
 */
package eu.soltara.mediacast.fragment.network;

public interface DeviceSelectedCallback {
	void onDeviceSelected(String deviceUdn);
}
