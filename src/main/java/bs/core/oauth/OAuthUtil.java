/*
 * Builds OAuth 1.0a request parameters from an OAuth10a instance and a URL. getParameters keeps
 * the URL's query parts not prefixed with oauth_, appends the oauth_* list made from the OAuth10a
 * fields plus an encoded scope, and sorts everything with QueryComparator. getOAuthParametersMap
 * runs the same parser the other way, keeping only oauth_ parts as a name-to-value map. urlEncode
 * percent-encodes every UTF-8 byte outside the unreserved set, and the timestamp and nonce helpers
 * supply fresh per-request values.
 */
package bs.core.oauth;

import bs.core.oauth.v1.OAuth10a;
import bs.core.oauth.v1.QueryComparator;
import bs.core.oauth.v1.QueryParameter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class OAuthUtil {
  /**
   * Bytes whose character appears here are copied unchanged; all others are percent-encoded.
   */
  private static String unreservedChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_.~";

  /**
   * Null becomes "". Each other char is encoded by its UTF-8 bytes in uppercase hex, e.g. space
   * gives %20, '/' gives %2F and 'é' gives %C3%A9.
   */
  public static String urlEncode(String value) {
      if (value == null)
      {
          return "";
      }
      StringBuffer result = new StringBuffer();
      for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
          // Masking with 0xFF turns a negative byte such as -61 into 195, so the hex text is "c3"
          // rather than "ffffffc3".
          char symbol = (char) (b & 0xFF);
          if (unreservedChars.indexOf(symbol) != -1) {
              result.append(symbol);
          } else {
        	  String hexString = Integer.toHexString(symbol);
        	  // percent-encoding needs at least two hex digits
        	  if (hexString.length() == 1) {
        		  hexString = "0" + hexString;
        	  }
                  // For a newline byte, 10, toHexString gives "a", padded to "0a", then appended
                  // as %0A.
                  result.append("%"+hexString.toUpperCase());
          }
      }
      return result.toString();
  }

  public static boolean IsNullOrEmpty(String prop) {
	  return prop == null || prop.length() == 0;
  }

  /**
   * The url must be non-null, because getQuery calls contains on it; an empty consumerKey makes
   * generateOAuthParametersList throw ArgumentException.
   */
  public static List<QueryParameter> getParameters(OAuth10a oauth, String url)
          throws ArgumentException, ArgumentNullException
  {
      // query parameters

	  List<QueryParameter> parameters = getQueryParameters(getQuery(url));

      List<QueryParameter> oAuthParameters = generateOAuthParametersList(oauth);

      //  We add the OAuth parameters

      parameters.addAll(oAuthParameters);

      if (!OAuthUtil.IsNullOrEmpty(oauth.scope))
      {
          // Query values taken from the url are kept exactly as written, while the scope is
          // encoded here.
          parameters.add(new QueryParameter("scope", urlEncode(oauth.scope)));
      }

      Collections.sort(parameters, new QueryComparator());

      return parameters;
  }

  // In this method we keep only the OAuth parameters
  public static Map<String, String> getOAuthParametersMap(String url)
          throws ArgumentException, ArgumentNullException
  {
      Map<String, String> params = new HashMap<String, String>();

      // The whole string is parsed as given; when it contains &, only parts starting with oauth_
      // are kept, e.g. "oauth_token=a&oauth_token_secret=b&x=1" yields two entries.
      List<QueryParameter> parameters = getQueryParameters(url, ParameterType.OAUTH);

      for (QueryParameter parameter : parameters)
      {
          // If a name repeats, put overwrites it, so the last value wins.
          params.put(parameter.getName() , parameter.getValue());
      }

      return params;
  }

  // In this method we skip the OAuth parameters, since we use this method
  // only for the query url -> url with query string (?param1=value1&param2=...)
  private static List<QueryParameter> getQueryParameters(String parameters)
  {
      return getQueryParameters(parameters, ParameterType.NON_OAUTH);
  }

  /**
   * Returns the text from the first '?' on, '?' included, e.g. "h/p?a=1" gives "?a=1"; with no '?'
   * it returns "".
   */
  private static String getQuery(String url) {
	String query = "";
	if (url.contains("?")) {		
		query = url.substring(url.indexOf("?"), url.length());
	}
    return query;
  }

  private static List<QueryParameter> getQueryParameters(
          String parameters,
          ParameterType type)
  {
      if (parameters.startsWith("?"))
      {
          parameters = parameters.substring(1, parameters.length());
      }
      List<QueryParameter> result = new ArrayList<QueryParameter>();
      if (!OAuthUtil.IsNullOrEmpty(parameters))
      {
          if(parameters.contains("&"))
          {
              // An empty part between two '&', as in "a=1&&b=2", is skipped by the IsNullOrEmpty
              // check below.
              String[] parts = parameters.split("&");
              for (int i=0; i < parts.length; i++) {
            	  String param = parts[i];
                  if (!OAuthUtil.IsNullOrEmpty(param) && isValidParam(param, type))
                  {
                      if (param.indexOf('=') > -1)
                      {
                          // The limit of 2 keeps later '=' inside the value, so "a=b=c" becomes
                          // name "a" with value "b=c".
                          String [] temp = param.split("=", 2);
                          result.add(new QueryParameter(temp[0], temp[1]));
                      }
                      else
                      {
                          result.add(new QueryParameter(param, ""));
                      }
                  }
              }
          }
          else
          {
              String [] temp = parameters.split("=", 2);

              // A lone name without '=', such as "x", gets the value "".
              result.add(new QueryParameter(temp[0], temp.length > 1 ? temp [1] : ""));
          }
      }
      return result;
  }

/**
 * Tests the whole "name=value" text, so only its prefix matters: ALL accepts every part, OAUTH
 * only parts starting with oauth_, and NON_OAUTH every part except those.
 */
private static boolean isValidParam(String value, ParameterType type) {
	boolean valid = true;
	switch (type) {
	case ALL:
		break;
	case OAUTH:
		valid = value.startsWith("oauth_");
		break;
	case NON_OAUTH:
		if (value.startsWith("oauth_")) {
			valid = false;
		}
		break;
	// Reached only if a constant is added to ParameterType without a case here.
	default:
		valid = false;
		break;
	}
	return valid;
}

  private static List<QueryParameter> generateOAuthParametersList(OAuth10a oauth)
          throws ArgumentException, ArgumentNullException
  {
	  String consumerKey = oauth.consumerKey;
	  String token = oauth.token;
	  String callBackUrl = oauth.callBackUrl;
	  String oauthVerifier = oauth.oauthVerifier;
	  String timeStamp = oauth.timestamp;
	  String nonce = oauth.nonce;
      // A null token is treated as empty, so no oauth_token entry is added.
      if (token == null)
      {
          token = "";
      }

      if (OAuthUtil.IsNullOrEmpty(consumerKey))
      {
          throw new ArgumentException("consumerKey");
      }

      if (OAuthUtil.IsNullOrEmpty(oauth.signatureType+""))
      {
          throw new ArgumentNullException("signatureType");
      }

      List<QueryParameter> parameters = new ArrayList<QueryParameter>();

      parameters.add(new QueryParameter("oauth_version", urlEncode("1.0")));
      parameters.add(new QueryParameter("oauth_nonce", urlEncode(nonce)));
      parameters.add(new QueryParameter("oauth_timestamp", urlEncode(timeStamp)));
      
      // signature type 1 is HMAC-SHA1
      if (oauth.signatureType == 1)
      {
          parameters.add(new QueryParameter("oauth_signature_method", urlEncode("HMAC-SHA1")));
      }
      else
      {
          // Any other signature type is written as its string form.
          parameters.add(new QueryParameter("oauth_signature_method", urlEncode(oauth.signatureType+"") ));
      }
      // Added as given, without urlEncode, unlike the other values.
      parameters.add(new QueryParameter("oauth_consumer_key", consumerKey));

      // Callback, verifier and token are each added only when non-empty, in that order, before
      // sorting.
      if (!OAuthUtil.IsNullOrEmpty(callBackUrl))
      {
          parameters.add( new QueryParameter("oauth_callback", urlEncode(callBackUrl)));
      }
      if (!OAuthUtil.IsNullOrEmpty(oauthVerifier))
      {
          parameters.add( new QueryParameter("oauth_verifier", urlEncode(oauthVerifier)));
      }
      if (!OAuthUtil.IsNullOrEmpty(token))
      {
          parameters.add(new QueryParameter("oauth_token", urlEncode(token)));
      }
      return parameters;
  }

  /**
   * Whole seconds, since getTs divides milliseconds by 1000 and truncates, e.g. 12,345 ms becomes
   * "12".
   */
  public static String generateTimeStamp() {
      // UNIX time of the current UTC time, in seconds
	  String timeStamp = new TimestampService().getTimestampInSeconds();
	  return  timeStamp;
  }

  public static String generateNonce() {
	  // A random UUID with its four hyphens removed leaves 32 hex characters.
	  return UUID.randomUUID().toString().replaceAll("-", "");
  }

  
  /**
   * A new instance, with its own Timer, is created on each generateTimeStamp call, so it holds no
   * state between calls.
   */
  private static class TimestampService {
		private Timer timer;
		
		public TimestampService() {
			this.timer = new Timer();
		}	
		
		public String getNonce()
		{
			long ts = getTs();
			
			if (ts < 0)
			{
				ts *= -1;
			}
			
			int random = timer.getRandomInteger();
			
			if (random < 0)
			{
				random *= -1;
			}
			return String.valueOf(random+ts);
		}
		
		public String getTimestampInSeconds()
		{
			return String.valueOf(getTs());
		}
		
		private long getTs()
		{
			long ts =  (timer.getMilis()/1000);
			
			return ts;
		}
		
		/**
		 * Wraps the system clock and a random source behind one object; getRandomInteger creates a
		 * new Random on each call.
		 */
		private class Timer
		{
			long getMilis()
			{
				return System.currentTimeMillis();
			}		
			
			int getRandomInteger()
			{
				return new Random().nextInt();
			}
		}

	}
  
  /**
   * Picks the filter isValidParam applies when query parts are parsed.
   */
  private enum ParameterType {
	  ALL, OAUTH, NON_OAUTH
  }
}
