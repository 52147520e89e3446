/*
 * Defines one public authority string constant.
 */
package eu.soltara.mediacast.providers;

public class ProviderConstants {

	public static final String AUTHORITY = "eu.soltara.musicmind.paid";

}
