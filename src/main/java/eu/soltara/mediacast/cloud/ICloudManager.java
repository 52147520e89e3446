/*
 * Lifecycle contract for a cloud storage connection: set up, authorize, connect, disconnect and
 * discover.
 */
package eu.soltara.mediacast.cloud;

public interface ICloudManager {
	public void init();
	public boolean authorize();
	public void connect();
	public boolean disconnect();
	public boolean discover();	
}
