/*
 * Pulls parts out of raw HTTP request text using regular expressions and string searches. It
 * handles the method token, the request path, single header lines, a SOAP action name and the
 * start offset of a byte range. Every method is static and stateless. Each returns null when the
 * text does not match, except the range parser, which returns 0.
 */
package eu.soltara.mediacast.http;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utilities for the http request/response
 */
public class HttpUtil {

    private final static String TAG = "HttpUtil";

    /**
     * Return the path by the type of request passed
     * 
     * @param head
     * @param method
     * @return
     */
    public static String getPathByRequest(String head, HttpMethod method) {
        String file = null;
        try {
            // For "GET /a.mp3 HTTP/1.1" the lazy group yields "/a.mp3"; a null method throws
            // inside the try, so it is logged and null returned.
            Pattern p = Pattern.compile(method.toString() + "\\s(.*?)\\sHTTP");
            Matcher m = p.matcher(head);
            if (m.find()) {
                file = m.group(1);
            }
        } catch (Exception e) {
            Log.e(TAG, "getPathByRequest", e);
        }
        return file;
    }

    /**
     * Return enum method
     * 
     * @param line
     * @return
     */
    public static HttpMethod getMethod(String line) {
        HttpMethod method = null;
        // Takes everything before the first whitespace, compared case-insensitively; no whitespace
        // or an unknown token gives null.
        Pattern p = Pattern.compile("^(.*?)\\s");
        Matcher m = p.matcher(line);
        if (m.find()) {
            String metod = m.group(1).trim();
            if (metod.equalsIgnoreCase(HttpMethod.GET.toString())) {
                method = HttpMethod.GET;
            } else if (metod.equalsIgnoreCase(HttpMethod.POST.toString())) {
                method = HttpMethod.POST;
            } else if (metod.equalsIgnoreCase(HttpMethod.HEAD.toString())) {
                method = HttpMethod.HEAD;
            }
        }
        return method;
    }

    /**
     * Return single Header
     * 
     * @param line
     * @return
     */
    public static Header getHeader(String line) {
        Header header = null;
        int pos = line.indexOf(":");
        // Needs a colon after at least one character; name and value are not trimmed, so "Range:
        // x" gives value " x".
        if (pos > 0) {
            String name = line.substring(0, pos);
            String value = END_LINE;
            try {
                value = line.substring(pos + 1, line.length());
            } catch (Exception e) {
            }
            header = new HttpHeader();
            header.setName(name);
            header.setValue(value);
        }
        return header;
    }

    /**
     * Return action soap
     * 
     * @param value
     * @return
     */
    public static String getAction(String value) {
        String action = null;
        // Captures from the first '#' to a closing quote at the very end, so "\"urn:x#Play\""
        // gives Play.
        Pattern p = Pattern.compile("#(.*?)\"$");
        Matcher m = p.matcher(value);
        if (m.find()) {
            action = m.group(1);
        }
        return action;
    }

    /**
     * Return ranged value seek
     * 
     * @param value
     * @return
     */
    public static long getRangedBytesValue(String value) {
        long pos = 0;
        try {
            String s = value.trim();
            String find = "bytes=";
            // "bytes=500-999" gives beginIndex 6 and endIndex 9, so 500; without a dash the rest
            // is parsed, and "bytes=-500" fails parsing and returns 0.
            int beginIndex = s.indexOf(find) + find.length();
            int endIndex = s.indexOf("-");
            if (endIndex < 0) {
                endIndex = s.length();
            }
            pos = Long.parseLong(s.substring(beginIndex, endIndex));
        } catch (Exception e) {
            Log.d(TAG, "getRangedBytesValue", e);
        }
        return pos;
    }

    /**
     * Also the default value getHeader starts from.
     */
    public final static String END_LINE = "\r\n";

}
