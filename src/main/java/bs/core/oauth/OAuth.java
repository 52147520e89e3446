package bs.core.oauth;

import android.content.Context;

import bs.core.io.http.HttpRequest;

/**
 * Endpoints and credentials shared by the OAuth 1.0a and OAuth 2 clients.
 */
public abstract class OAuth {

	protected String AUTHORIZE;
	protected String ACCESS_TOKEN;
	protected Context context;
	protected String consumerKey;
	protected String consumerSecret;
	protected String callBackUrl;
	protected String scope;
	protected String refreshToken;

	public OAuth(Context context) {
		this.context = context;
	}

	/** The page where the user grants access. */
	public abstract String AuthorizationLinkGet();

	/** The request that trades the code the user got for an access token. */
	public abstract HttpRequest getAccessTokenRequest(String verifyCode);
}
