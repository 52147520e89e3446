/*
 * Stores a header's name and value as set through the Header interface; nothing here reads them
 * back.
 */
package eu.soltara.mediacast.http;

public class HttpHeader implements Header {
    private String name;
    private String value;

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }
}
