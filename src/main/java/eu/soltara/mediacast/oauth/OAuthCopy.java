package eu.soltara.mediacast.oauth;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import bs.core.oauth.v1.OAuth10a;

/**
 * OAuth 1.0a client bound to the copy.com token, authorize and request-token endpoints and this
 * app's consumer credentials.
 */
public class OAuthCopy extends OAuth10a {
	public static final String COPY_URL = "https://api.copy.com/rest";

	private final String COPY_CONSUMER_KEY = "YOUR_COPY_CONSUMER_KEY";
	private final String COPY_CONSUMER_SECRET = "YOUR_COPY_CONSUMER_SECRET";
	public static final String COPY_APIVERSION_HEADER = "X-Api-Version";
	public static final String COPY_APIVERSION_HEADER_VALUE = "1";

	public OAuthCopy(Context context) {
		super(context);

		// Assigned after super(context), so these replace any endpoint values the base constructor
		// set.
		ACCESS_TOKEN = address(context, "https://api.copy.com/oauth/access");
		AUTHORIZE = address(context, "https://www.copy.com/applications/authorize");
		REQUEST_TOKEN = address(context, "https://api.copy.com/oauth/request");
		signatureType = 1;

		setConsumerKey(COPY_CONSUMER_KEY);
		setConsumerSecret(COPY_CONSUMER_SECRET);
	}

	/**
	 * The url with its Copy base address replaced by the setting for it (copy_api_url,
	 * copy_www_url), so that a stand-in can be used; the addresses as written by default.
	 */
	public static String address(Context context, String url) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return url.replace("https://api.copy.com", prefs.getString("copy_api_url", "https://api.copy.com"))
				.replace("https://www.copy.com", prefs.getString("copy_www_url", "https://www.copy.com"));
	}
}
