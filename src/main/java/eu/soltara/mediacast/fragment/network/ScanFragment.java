/*
 * Contract with two operations: start a device scan, and disconnect.
 */
package eu.soltara.mediacast.fragment.network;

public interface ScanFragment {

    void scanForDevices();
    void disconnect();
}
