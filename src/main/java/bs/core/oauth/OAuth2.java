/*
 * Builds the steps of the OAuth 2 authorization-code flow from the consumer key, secret, callback
 * URL, scope and refresh token the parent class holds. It gives the URL the user opens to
 * authorize, then POST requests to the ACCESS_TOKEN endpoint that trade the returned code for
 * tokens, or renew them. Requests are only built, not sent. Any failure yields null instead of an
 * exception.
 */
package bs.core.oauth;

import android.content.Context;

import bs.core.io.http.HttpRequest;

public abstract class OAuth2 extends OAuth {
	
	public OAuth2(Context context) {
		super(context);
	}
	
	
	@Override
	public String AuthorizationLinkGet() {
		String url = null;
		try {			
			// Callback and scope are percent-encoded with OAuthUtil.urlEncode; if building the
			// string throws, url stays null.
			url = AUTHORIZE 
					+ "?client_id=" + this.consumerKey
					+ "&redirect_uri=" + OAuthUtil.urlEncode(this.callBackUrl)
					+ "&scope=" + OAuthUtil.urlEncode(this.scope)
					+ "&response_type=code";

		} catch (Exception ex) { 
		}
		return url;
	}
	

	@Override
	public HttpRequest getAccessTokenRequest(String verifyCode) {
		HttpRequest request;
		try {
			// A null or empty code throws into the catch below, so the caller receives null rather
			// than a request.
			if (verifyCode == null || verifyCode.length() == 0) {
				throw new Exception("Codice non presente");
			}
			// The body is form-encoded, matching the Content-Type header added below; a null field
			// encodes as an empty value.
			String postData = "client_id=" + OAuthUtil.urlEncode(this.consumerKey)
			 + "&client_secret=" + OAuthUtil.urlEncode(this.consumerSecret)
			 + "&code=" + OAuthUtil.urlEncode(verifyCode) 
			 + "&redirect_uri=" + OAuthUtil.urlEncode(this.callBackUrl)
			 + "&grant_type=authorization_code";
			
	        request = new HttpRequest(context, ACCESS_TOKEN);
			request.setMethod("POST");
			request.setPostData(postData);			
			request.addHeader("Content-Type", "application/x-www-form-urlencoded");
		} catch (Exception ex) {
			request = null;
		}

		return request;
	}
	
	/**
	 * Uses the stored refresh token; a null token is sent as an empty refresh_token value, since
	 * urlEncode maps null to "".
	 */
	public HttpRequest getRefreshTokenRequest() {
		HttpRequest request;
		try {
			String postData = "client_id=" + OAuthUtil.urlEncode(this.consumerKey)
			 + "&client_secret=" + OAuthUtil.urlEncode(this.consumerSecret)
			 + "&refresh_token=" + OAuthUtil.urlEncode(this.refreshToken)
			 + "&grant_type=refresh_token";
			
	        request = new HttpRequest(context, ACCESS_TOKEN);
			request.setMethod("POST");
			request.setPostData(postData);
			request.addHeader("Content-Type", "application/x-www-form-urlencoded");		
		} catch (Exception ex) {
			request = null;
		}

		return request;
	}	
}
