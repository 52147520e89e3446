/*
 * Builds one HTTP request on HttpURLConnection and wraps the prepared connection in an
 * HttpResponse. The caller sets URL, method, body, headers, user agent, encoding and caching, then
 * calls getResponse. That method opens the connection and applies headers and body settings, but
 * the body is sent and the status read only when HttpResponse is constructed, and the body is read
 * only in its getBody or getData. With local caching on, the cache directory path is resolved from
 * the Context and passed along so HttpResponse can read and store a copy keyed by URL.
 */
package bs.core.io.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import bs.core.io.utils.DiskLruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Http client
 * <p/>
 * Supported POST, PUT, DELETE, GET method
 * Supported local caching
 *
 * </p>
 *
 * Notice! Required INTERNET Permission
 *
 * Usage:
 *
 * Simple GET request
 * String result = new HttpRequest(context, "https://www.google.com/").getResponse().getBody();
 *
 *
 * </p>
 * Example All Parameters:
 * String url = "https://www.google.com/";
 * HttpRequest request;
 * <p/>
 * request = new HttpRequest(this, true);
 * request.setMethod("POST");
 * request.setPostData("username=" + login + "&password=" + password);
 * request.setUrl(url);
 * request.addHeader("Content-Type", "application/json");
 * <p/>
 * HttpResponse response = request.getResponse();
 * String responseBody  = response.getBody();
 * int responseCode = response.getResponseCode();
 */
public class HttpRequest {

    public static final String TAG = "HttpRequest";

    public static final String DEFAULT_CACHE = "http_cache";

    /**
     * In milliseconds, used only as the connect timeout; no read timeout is set.
     */
    public final static int TIMEOUT = 10000;

    private String url;
    private String method = "GET";
    private String postData;
    private String userAgent;
    private String encoding = "UTF-8";
    private Map<String, String> headers = new HashMap<String, String>();

    private boolean localCacheEnabled = false;
    /**
     * Null unless caching was turned on through the constructor or setLocalCacheEnabled.
     */
    String cachePath;

    /**
     * Raw body for POST or PUT. getResponse overwrites it with the bytes of postData whenever
     * postData is set, so postData takes precedence.
     */
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    private HttpResponse response;

    public HttpRequest(Context context) {
        this(context, false);
    }

    public HttpRequest(Context context, String site) {
        this(context);
        this.url = site;
    }

    /**
     * Any failure here is logged and swallowed, which can leave cachePath null even with caching
     * enabled.
     */
    public HttpRequest(Context context, boolean isLocalCacheEnabled) {
        super();
        try {
            localCacheEnabled = isLocalCacheEnabled;
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (isProxyEnabled(sharedPrefs, context)) {
                //TODO: Implement
                String proxyUrl = sharedPrefs.getString("proxyUrl", "");
                String proxyPort = sharedPrefs.getString("proxyPort", "");
            }
            if (localCacheEnabled) {
                File cacheFolder = DiskLruCache.getDiskCacheDir(context, DEFAULT_CACHE);
                cachePath = cacheFolder.toString();
            }
        } catch (Exception e) {
            Log.d(TAG, "HttpRequest", e);
        }
    }

    private boolean isProxyEnabled(SharedPreferences sharedPrefs, Context context) {
        //TODO: Implement
        boolean proxyEnabled = sharedPrefs.getBoolean("proxy", false);
        return proxyEnabled;
    }

    /**
     * Returns null on any failure, for example a null or malformed URL or a failed open. Each call
     * opens a new connection and replaces the stored response.
     */
    public HttpResponse getResponse() {
        ByteArrayOutputStream outputStream = null;

        try {
            URL urlObject = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) urlObject.openConnection();
            urlConnection.setRequestMethod(method);
            urlConnection.setConnectTimeout(TIMEOUT);

            //Set headers
            if (headers != null && headers.size() > 0) {
                Set<String> headersSet = headers.keySet();
                for (Iterator<String> it = headersSet.iterator(); it.hasNext(); ) {
                    String key = it.next();
                    urlConnection.setRequestProperty(key, headers.get(key));
                }
            }

            //Set user-agent string
            if (userAgent != null) {
                urlConnection.setRequestProperty("User-Agent", userAgent);
            } else {
                // With no user agent set, an empty value is sent in place of the connection's
                // default.
                urlConnection.setRequestProperty("User-Agent", "");
            }

            // Only POST and PUT carry a body; for other methods postData and data are ignored.
            if ("POST".equals(method) || "PUT".equals(method)) {
                if (postData != null) {
                    urlConnection.setRequestProperty("Accept-Charset", encoding);
                    if (!headers.containsKey("Content-Type")) {
                        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + encoding);
                    }
                    // getBytes() uses the platform default charset; the encoding field only goes
                    // into the headers. Example: "a=1&b=2" gives 7 bytes, so Content-Length is 7.
                    data = postData.getBytes();
                    urlConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
                } else if (data != null) {
                    if (headers.containsKey("Content-Type")) {
                        //Don't redefine our Content_type
                    } else {
                        urlConnection.setRequestProperty("Content-Type", "application/octet-stream");
                    }
                }
                // Fixed-length streaming sends the body without buffering it. The length must
                // equal what HttpResponse.writeStream writes, which is all of data.
                if (data != null) {
                    urlConnection.setDoOutput(true);

                    urlConnection.setFixedLengthStreamingMode(data.length);
                }
            }

            urlConnection.setDoInput(true);

            // Building the response is what sends the body and fetches the status.
            response = new HttpResponse(urlConnection, cachePath, urlObject, localCacheEnabled, data);
        } catch (Exception ioex) {
            Log.d(TAG, "getResponse", ioex);
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
            return null;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }

        return response;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public void setPostData(String data) {
        this.postData = data;
    }

    public String getPostData() {
        return postData;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getEncoding() {
        return encoding;
    }

    /**
     * A second call with the same key replaces the earlier value.
     */
    public void addHeader(String key, String valule) {
        headers.put(key, valule);
    }

    public String getHeader(String key) {
        return headers.get(key);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isLocalCacheEnabled() {
        return localCacheEnabled;
    }

    /**
     * Needs a Context to resolve the cache directory. Disabling leaves cachePath set, but
     * HttpResponse uses it only when the flag is true.
     */
    public void setLocalCacheEnabled(Context context, boolean localCacheEnabled) {
        this.localCacheEnabled = localCacheEnabled;
        if (localCacheEnabled) {
            File cacheFolder = DiskLruCache.getDiskCacheDir(context, DEFAULT_CACHE);
            cachePath = cacheFolder.toString();
        }
    }

}
