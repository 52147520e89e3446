package bs.core.oauth.v1;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import bs.core.io.http.HttpRequest;
import bs.core.io.http.task.HttpTask;
import bs.core.oauth.OAuth;
import bs.core.oauth.OAuthUtil;

import java.net.URL;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OAuth 1.0a client: request token, the user's authorization link, access token, and requests
 * signed with HMAC-SHA1 in an Authorization header. Subclasses set the three endpoints, the
 * consumer key and secret.
 */
public class OAuth10a extends OAuth {

	private static final String TAG = "OAuth10a";

	protected String REQUEST_TOKEN;
	public String token;
	public String timestamp;
	public String nonce;
	public String oauthVerifier;
	/** 1 is HMAC-SHA1, the only method signed here. */
	public int signatureType = 1;
	private String tokenSecret;

	public OAuth10a(Context context) {
		super(context);
	}

	public void setConsumerKey(String consumerKey) {
		this.consumerKey = consumerKey;
	}

	public void setConsumerSecret(String consumerSecret) {
		this.consumerSecret = consumerSecret;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setTokenSecret(String tokenSecret) {
		this.tokenSecret = tokenSecret;
	}

	/**
	 * Asks REQUEST_TOKEN for a request token; the callback gets it (and its secret) on the main
	 * thread, or the error code and message of a failed answer.
	 */
	public void requestToken(String method, final OAuthTokenCallBack callback) {
		HttpRequest request = getOAuthRequest(method, REQUEST_TOKEN, null);
		new OAuth1Task(context, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				String response = data.getString(HttpTask.RESPONSE_PARAM);
				if (response == null) {
					callback.onAuthorizationError(REQUEST_TOKEN, data.getInt(HttpTask.ERROR_CODE_PARAM),
							data.getString(HttpTask.ERROR_MESSAGE_PARAM));
					return;
				}
				try {
					Map<String, String> values = OAuthUtil.getOAuthParametersMap(response);
					callback.onAuthorizationSuccess(response, Uri.decode(values.get("oauth_token")),
							Uri.decode(values.get("oauth_token_secret")), data.getString(HttpTask.COOKIE_PARAM));
				} catch (Exception e) {
					callback.onAuthorizationError(REQUEST_TOKEN, null, e.getMessage());
				}
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
	}

	/** The page where the user authorizes the current request token. */
	public String getOAuthVerifierLink() {
		return AUTHORIZE + "?oauth_token=" + OAuthUtil.urlEncode(token);
	}

	@Override
	public String AuthorizationLinkGet() {
		return getOAuthVerifierLink();
	}

	/**
	 * The signed request that trades the request token and the user's verifier for an access
	 * token.
	 */
	@Override
	public HttpRequest getAccessTokenRequest(String verifyCode) {
		oauthVerifier = verifyCode;
		try {
			return getOAuthRequest("GET", ACCESS_TOKEN, null);
		} finally {
			oauthVerifier = null;
		}
	}

	/**
	 * A request to url carrying the OAuth parameters and their signature in its Authorization
	 * header. The signature covers the URL's query parameters, not postData.
	 */
	public HttpRequest getOAuthRequest(String method, String url, String postData) {
		HttpRequest request = new HttpRequest(context, url);
		request.setMethod(method);
		if (postData != null) {
			request.setPostData(postData);
		}
		try {
			request.addHeader("Authorization", getAuthorizationHeader(method, url));
		} catch (Exception e) {
			Log.e(TAG, "getOAuthRequest", e);
		}
		return request;
	}

	private String getAuthorizationHeader(String method, String url) throws Exception {
		timestamp = OAuthUtil.generateTimeStamp();
		nonce = OAuthUtil.generateNonce();
		StringBuilder normalized = new StringBuilder();
		StringBuilder header = new StringBuilder("OAuth ");
		for (QueryParameter p : OAuthUtil.getParameters(this, url)) {
			if (normalized.length() > 0) {
				normalized.append('&');
			}
			normalized.append(p.getName()).append('=').append(p.getValue());
			if (p.getName().startsWith("oauth_")) {
				header.append(p.getName()).append("=\"").append(p.getValue()).append("\", ");
			}
		}
		URL u = new URL(url);
		int port = u.getPort();
		String baseUrl = u.getProtocol().toLowerCase(Locale.US) + "://" + u.getHost().toLowerCase(Locale.US)
				+ (port == -1 || port == u.getDefaultPort() ? "" : ":" + port)
				+ (u.getPath().length() == 0 ? "/" : u.getPath());
		String base = method.toUpperCase(Locale.US) + "&" + OAuthUtil.urlEncode(baseUrl) + "&"
				+ OAuthUtil.urlEncode(normalized.toString());
		String key = OAuthUtil.urlEncode(consumerSecret) + "&" + OAuthUtil.urlEncode(tokenSecret);
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
		String signature = Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
		return header.append("oauth_signature=\"").append(OAuthUtil.urlEncode(signature)).append('"').toString();
	}
}
