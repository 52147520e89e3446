/*
 * Plain holder for a subtitle's file extension, path and local id.
 */
package eu.soltara.mediacast.services.strategies;

public class SubsItem {
    public String extension;
    public String filePath;
    public Long localId;
}
