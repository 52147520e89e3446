/*
 * Lists the only request methods that HttpUtil.getMethod recognises.
 */
package eu.soltara.mediacast.http;

/**
 * Http methods
 */
public enum HttpMethod {
    GET,
    POST,
    HEAD;
}
