/*
 * Sends the request and reads the reply for a connection prepared by HttpRequest. The constructor
 * first tries a cached stream for the URL when caching is on, writes the request body when output
 * is enabled, and, only when no cached stream was found, reads the status and keeps the input
 * stream for a 200 reply. getBody and getData then read the whole body, close the stream and
 * disconnect, so only the first read returns content. Exceptions are logged and swallowed, leaving
 * responseCode 0 and the stream null.
 */
package bs.core.io.http;

import android.util.Log;

import bs.core.io.utils.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * @see HttpRequest
 */
public class HttpResponse {

    public static final String TAG = "HttpResponse";
    private String encoding = "UTF-8";
    private String originalUrl;
    private boolean localCacheEnabled = false;
    private HttpURLConnection urlConnection;
    private InputStream inputStream;
    private String cacheDir;
    private int responseCode;
    private String responseMessage;
    private byte[] sendingData;
    private String cookie;
    private String lastRedirectUrl;

    public HttpResponse(HttpURLConnection urlConnection, String cacheDir, URL originalUrl, boolean localCacheEnabled, byte[] sendingData) {
        super();
        try {
            this.localCacheEnabled = localCacheEnabled;
            this.cacheDir = cacheDir;
            this.originalUrl = originalUrl.toString();
            this.sendingData = sendingData;

            this.urlConnection = urlConnection;
            if (localCacheEnabled) {
                // A cache hit skips reading the status from the server; responseCode is then
                // forced to 200 below.
                inputStream = IOUtils.getStreamFromCache(cacheDir, originalUrl.toString());
            }
            // The body is sent whenever output is enabled, even when a cached stream was found.
            if (urlConnection.getDoOutput()) {
                OutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
                writeStream(outputStream);
            }
            if (inputStream == null) {
                responseCode = urlConnection.getResponseCode();
                responseMessage = urlConnection.getResponseMessage();
                // Any other status, including 201 or 304, leaves inputStream null, and getData
                // returns null because it reads only on 200.
                switch (responseCode) {
                    case HttpURLConnection.HTTP_OK:
                        inputStream = urlConnection.getInputStream();
                        break;
                }
            } else {
                responseCode = 200;
            }
        } catch (Exception e) {
            Log.d(TAG, "HttpResponse", e);
        }
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    /**
     * Delegates every check to HttpsURLConnection's default verifier, so it accepts exactly the
     * hosts the default accepts.
     */
    public class NullHostNameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String url, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(url, session);
        }

    }

    /**
     * Copies sendingData in 4096-byte chunks, for example 10000 bytes as 4096, 4096 and 1808.
     * Closing the stream completes the fixed-length body.
     */
    private void writeStream(OutputStream o) throws IOException {
        int buff_size = 4096;
        byte[] buff = new byte[buff_size];
        int r;
        InputStream is = new BufferedInputStream(new ByteArrayInputStream(sendingData));
        try {
            while ((r = is.read(buff)) >= 0)
                o.write(buff, 0, r);
        } finally {
            o.close();
        }
    }

    public byte[] getData() throws IOException {
        byte[] data = null;
        try {
            // Also true for cache hits, because the constructor sets 200 for them.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                data = readStream();
            }
        } catch (Exception e) {
            Log.d(TAG, "getData", e);
        } finally {
            if (inputStream != null) {
                //May throw error if inputstream closed
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            // Disconnects after every read attempt, so a later getBody or getData cannot read
            // again.
            urlConnection.disconnect();
        }

        return data;
    }

    public String getBody() throws IOException {
        String response = null;
        try {
            byte[] data = getData();
            if (data != null) {
                // Decoded with the encoding field, UTF-8 unless setEncoding was called before
                // this.
                response = new String(data, encoding);
                if (isLocalCacheEnabled()) {
                    // Only non-null bodies are cached, keyed by the original URL; a body that came
                    // from the cache is written back again.
                    IOUtils.createContentForCache(cacheDir, getOriginalUrl(), response, encoding);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "getBody()", e);
        } finally {
            if (inputStream != null) {
                //Соединение может быть закрыто из-за данных в кэше
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            urlConnection.disconnect();
        }
        return response;
    }

    /**
     * Reading this stream directly skips caching and disconnecting, so the caller must close it.
     */
    public InputStream getResponseStream() {
        return inputStream;
    }

    public HttpURLConnection getConnection() {
        return urlConnection;
    }

    /**
     * Reads to end of stream and holds the whole body in memory.
     */
    private byte[] readStream() throws IOException {
        int buff_size = 4096;
        byte[] buff = new byte[buff_size];
        int r;
        InputStream is = new BufferedInputStream(inputStream);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        while ((r = is.read(buff)) >= 0)
            b.write(buff, 0, r);
        byte[] data = b.toByteArray();
        b.close();
        return data;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * This class never sets lastRedirectUrl or cookie itself; they hold only what their setters
     * store.
     */
    public String getLastRedirectUrl() {
        return lastRedirectUrl;
    }

    public void setLastRedirectUrl(String lastRedirectUrl) {
        this.lastRedirectUrl = lastRedirectUrl;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public boolean isLocalCacheEnabled() {
        return localCacheEnabled;
    }

    public void setLocalCacheEnabled(boolean localCacheEnabled) {
        this.localCacheEnabled = localCacheEnabled;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

}
