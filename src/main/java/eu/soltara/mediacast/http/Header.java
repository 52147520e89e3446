package eu.soltara.mediacast.http;

/**
 * One header line of an HTTP request: name and value.
 */
public interface Header {

    void setName(String name);

    void setValue(String value);
}
