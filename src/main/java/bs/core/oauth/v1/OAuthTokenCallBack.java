package bs.core.oauth.v1;

/**
 * Result of a token request.
 */
public interface OAuthTokenCallBack {

	void onAuthorizationSuccess(String response, String token, String tokenSecret, String cookie);

	void onAuthorizationError(String url, Integer errorCode, String errorMessage);
}
