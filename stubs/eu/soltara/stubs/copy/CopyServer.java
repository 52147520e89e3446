/*
 * Stand-in for the Copy cloud (api.copy.com and www.copy.com, which are not here), serving one
 * account whose files are a real folder, on 127.0.0.1. It answers what the app asks: the OAuth
 * 1.0a request-token and access-token endpoints (HMAC-SHA1 signatures checked against the
 * consumer secret), the authorize page (sign-in is a plain stand-in: opening it authorizes) that
 * redirects to the out-of-band page /page/oob with a verifier and sets the COPY_AUTH cookie,
 * rest/user (name, storage used and quota), rest/meta/copy[/path] (a folder and its children) and
 * the files' bytes at their url for a request with that cookie. 401 answers the authorize page
 * for an unknown request token, a file request without that cookie or for no file, and any other
 * request that is unsigned or badly signed or (but for a request-token request and an access-token
 * request with its request token and verifier) names no access token; 404 answers a request with
 * an access token for a path not served, rest/meta/copy/path of what is not a folder included;
 * 500 an error while answering.
 */
package eu.soltara.stubs.copy;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class CopyServer {

    private final File root;
    private final String consumerKey, consumerSecret, firstName, lastName;
    private final long quota;
    private final HttpServer server;
    /** Token → secret, for request tokens and access tokens apart. */
    private final Map<String, String> requestTokens = new ConcurrentHashMap<String, String>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>();
    private final Map<String, String> verifiers = new ConcurrentHashMap<String, String>();
    private final Set<String> cookies = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public CopyServer(File root, String consumerKey, String consumerSecret, String firstName, String lastName,
            long quota) throws IOException {
        this.root = root;
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.firstName = firstName;
        this.lastName = lastName;
        this.quota = quota;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** The address both of the service's hosts stand at, as http://127.0.0.1:port. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/applications/authorize")) {
            String token = query(exchange).get("oauth_token");
            if (token == null || !requestTokens.containsKey(token)) {
                send(exchange, 401, "text/plain", "unknown request token".getBytes("UTF-8"));
                return;
            }
            String verifier = random();
            verifiers.put(token, verifier);
            String cookie = random();
            cookies.add(cookie);
            exchange.getResponseHeaders().add("Set-Cookie", "COPY_AUTH=" + cookie + "; Path=/");
            exchange.getResponseHeaders().add("Location", base() + "/page/oob?oauth_token=" + token
                    + "&oauth_verifier=" + verifier);
            send(exchange, 302, "text/plain", new byte[0]);
        } else if (path.equals("/page/oob")) {
            send(exchange, 200, "text/html", "<html><body>Authorized</body></html>".getBytes("UTF-8"));
        } else if (path.startsWith("/files/copy")) {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            Matcher m = cookie == null ? null : Pattern.compile("COPY_AUTH=([^;\\s]+)").matcher(cookie);
            File file = file(path.substring("/files/copy".length()));
            if (m == null || !m.find() || !cookies.contains(m.group(1)) || file == null || !file.isFile()) {
                send(exchange, 401, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, mime(file), Files.readAllBytes(file.toPath()));
            }
        } else {
            Map<String, String> oauth = signedParameters(exchange);
            if (oauth == null) {
                send(exchange, 401, "text/plain", "bad signature".getBytes("UTF-8"));
            } else if (path.equals("/oauth/request")) {
                String token = random(), secret = random();
                requestTokens.put(token, secret);
                send(exchange, 200, "text/plain", ("oauth_token=" + token + "&oauth_token_secret=" + secret
                        + "&oauth_callback_confirmed=true").getBytes("UTF-8"));
            } else if (path.equals("/oauth/access") && requestTokens.containsKey(oauth.get("oauth_token"))
                    && oauth.get("oauth_verifier") != null
                    && oauth.get("oauth_verifier").equals(verifiers.get(oauth.get("oauth_token")))) {
                requestTokens.remove(oauth.get("oauth_token"));
                String token = random(), secret = random();
                accessTokens.put(token, secret);
                send(exchange, 200, "text/plain", ("oauth_token=" + token + "&oauth_token_secret=" + secret)
                        .getBytes("UTF-8"));
            } else if (!accessTokens.containsKey(String.valueOf(oauth.get("oauth_token")))) {
                send(exchange, 401, "text/plain", "no access token".getBytes("UTF-8"));
            } else if (path.equals("/rest/user")) {
                send(exchange, 200, "application/json", ("{\"first_name\":" + json(firstName) + ",\"last_name\":"
                        + json(lastName) + ",\"storage\":{\"used\":" + used(root) + ",\"quota\":" + quota + "}}")
                        .getBytes("UTF-8"));
            } else if (path.startsWith("/rest/meta/copy") && folder(path.substring("/rest/meta/copy".length())) != null) {
                String sub = path.substring("/rest/meta/copy".length());
                File dir = folder(sub);
                StringBuilder children = new StringBuilder();
                File[] list = dir.listFiles();
                Arrays.sort(list);
                for (File child : list) {
                    children.append(children.length() == 0 ? "" : ",").append(item(sub, child));
                }
                send(exchange, 200, "application/json", ("{\"id\":" + json("/copy" + sub) + ",\"path\":"
                        + json(sub.isEmpty() ? "/copy" : "/" + dir.getName()) + ",\"name\":" + json(dir.getName())
                        + ",\"type\":\"" + (sub.isEmpty() ? "root" : "dir") + "\",\"children\":[" + children + "]}")
                        .getBytes("UTF-8"));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        }
    }

    /**
     * A child as the app reads it: its id is its whole path, its path the segment it adds to its
     * folder's (the app joins the segments of the folders it has opened).
     */
    private String item(String folder, File child) throws Exception {
        String id = "/copy" + folder + "/" + child.getName();
        StringBuilder s = new StringBuilder("{\"id\":").append(json(id)).append(",\"path\":")
                .append(json("/" + child.getName())).append(",\"name\":").append(json(child.getName()));
        if (child.isDirectory()) {
            return s.append(",\"type\":\"dir\",\"size\":0}").toString();
        }
        StringBuilder url = new StringBuilder(base()).append("/files");
        for (String segment : id.substring(1).split("/")) {
            url.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
        }
        return s.append(",\"type\":\"file\",\"mime_type\":").append(json(mime(child))).append(",\"size\":")
                .append(child.length()).append(",\"url\":").append(json(url.toString())).append('}').toString();
    }

    /** The folder's file at a decoded path below it, or null if the path leaves it. */
    private File file(String sub) throws IOException {
        File file = new File(root, sub).getCanonicalFile();
        return file.getPath().startsWith(root.getCanonicalPath()) ? file : null;
    }

    private File folder(String sub) throws IOException {
        File file = file(sub);
        return file != null && file.isDirectory() ? file : null;
    }

    private static long used(File file) {
        long size = file.isFile() ? file.length() : 0;
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            size += used(children[i]);
        }
        return size;
    }

    private static String mime(File file) {
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        return mime != null ? mime : "application/octet-stream";
    }

    /**
     * The request's OAuth parameters when its HMAC-SHA1 signature (RFC 5849) matches the consumer
     * secret and the secret of the token it names, else null.
     */
    private Map<String, String> signedParameters(HttpExchange exchange) throws Exception {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("OAuth ")) {
            return null;
        }
        Map<String, String> oauth = new ConcurrentHashMap<String, String>();
        List<String> params = new ArrayList<String>();
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
        while (m.find()) {
            oauth.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
            if (!m.group(1).equals("oauth_signature")) {
                params.add(encode(m.group(1)) + "=" + encode(oauth.get(m.group(1))));
            }
        }
        for (Map.Entry<String, String> e : query(exchange).entrySet()) {
            params.add(encode(e.getKey()) + "=" + encode(e.getValue()));
        }
        String token = oauth.get("oauth_token");
        String tokenSecret = token == null ? "" : requestTokens.containsKey(token) ? requestTokens.get(token)
                : accessTokens.get(token);
        if (!consumerKey.equals(oauth.get("oauth_consumer_key")) || tokenSecret == null
                || !"HMAC-SHA1".equals(oauth.get("oauth_signature_method"))) {
            return null;
        }
        Collections.sort(params);
        String baseString = exchange.getRequestMethod().toUpperCase() + "&"
                + encode(base() + exchange.getRequestURI().getRawPath()) + "&" + encode(String.join("&", params));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(tokenSecret)).getBytes("UTF-8"), "HmacSHA1"));
        String signature = Base64.getEncoder().encodeToString(mac.doFinal(baseString.getBytes("UTF-8")));
        return signature.equals(oauth.get("oauth_signature")) ? oauth : null;
    }

    private static Map<String, String> query(HttpExchange exchange) throws Exception {
        Map<String, String> values = new ConcurrentHashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] nv = pair.split("=", 2);
            values.put(URLDecoder.decode(nv[0], "UTF-8"), nv.length > 1 ? URLDecoder.decode(nv[1], "UTF-8") : "");
        }
        return values;
    }

    private static String encode(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
