package bs.core.oauth.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import eu.soltara.mediacast.oauth.OAuthCopy;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J49/J50: the Copy client gets a request token, then sends signed requests through OAuth1Task. */
@RunWith(RobolectricTestRunner.class)
public class OAuth10aTest {

    private final List<String[]> received = Collections.synchronizedList(new ArrayList<String[]>());
    private String hostBase, token, tokenSecret, body;

    @Test
    public void requestsCarryAnHmacSha1SignatureOfTheSecrets() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.add(new String[] { exchange.getRequestURI().toString(),
                    exchange.getRequestHeaders().getFirst("Authorization") });
            byte[] answer = (exchange.getRequestURI().getPath().equals("/oauth/request")
                    ? "oauth_token=rt1&oauth_token_secret=rs%2B1&oauth_callback_confirmed=true" : "{\"id\":7}").getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        String base = hostBase = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            OAuthCopy copy = new OAuthCopy(RuntimeEnvironment.getApplication());
            copy.REQUEST_TOKEN = base + "/oauth/request";
            copy.requestToken("GET", new OAuthTokenCallBack() {
                @Override
                public void onAuthorizationSuccess(String response, String t, String secret, String cookie) {
                    token = t;
                    tokenSecret = secret;
                }

                @Override
                public void onAuthorizationError(String url, Integer errorCode, String errorMessage) {
                    token = "error " + errorCode;
                }
            });
            while (token == null) {
                idle();
            }
            assertEquals("rt1", token);
            assertEquals("rs+1", tokenSecret);
            assertSigned(received.get(0), "YOUR_COPY_CONSUMER_SECRET&");

            copy.setToken(token);
            copy.setTokenSecret(tokenSecret);
            new OAuth1Task(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    body = msg.getData().getString("response");
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    copy.getOAuthRequest("GET", base + "/rest/meta/copy?path=a%20b&n=1", null));
            while (body == null) {
                idle();
            }
            assertEquals("{\"id\":7}", body);
            assertTrue(received.get(1)[1].contains("oauth_token=\"rt1\""));
            assertSigned(received.get(1), "YOUR_COPY_CONSUMER_SECRET&rs%2B1");
        } finally {
            server.stop(0);
        }
    }

    private final long deadline = System.currentTimeMillis() + 20000;

    private void idle() throws InterruptedException {
        assertTrue("no answer", System.currentTimeMillis() < deadline);
        Thread.sleep(5);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Recomputes the signature (RFC 5849 section 3.4) from what the server received. */
    private void assertSigned(String[] request, String key) throws Exception {
        String uri = request[0];
        List<String> params = new ArrayList<String>();
        String signature = null;
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(request[1]);
        while (m.find()) {
            String value = URLDecoder.decode(m.group(2), "UTF-8");
            if (m.group(1).equals("oauth_signature")) {
                signature = value;
            } else {
                params.add(encode(m.group(1)) + "=" + encode(value));
            }
        }
        if (uri.contains("?")) {
            for (String pair : uri.substring(uri.indexOf('?') + 1).split("&")) {
                String[] nv = pair.split("=");
                params.add(encode(URLDecoder.decode(nv[0], "UTF-8")) + "=" + encode(URLDecoder.decode(nv[1], "UTF-8")));
            }
            uri = uri.substring(0, uri.indexOf('?'));
        }
        Collections.sort(params);
        String baseString = "GET&" + encode(hostBase + uri) + "&" + encode(String.join("&", params));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(baseString.getBytes("UTF-8"))), signature);
    }

    private static String encode(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
}
