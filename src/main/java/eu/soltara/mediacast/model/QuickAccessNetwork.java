/*
 * Maps one row of the quick_access table through ORMLite. Each annotated field is read from and
 * written to the column named in its annotation, and the getters and setters only copy values in
 * and out. The id is generated by the database, so a new object holds a null id until ORMLite
 * inserts it and fills the field.
 */
package eu.soltara.mediacast.model;

import bs.core.model.Pojo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A bookmarked folder of a DLNA media server: the device, the folder's remote and parent ids, and
 * the path shown to the user.
 */
@DatabaseTable(tableName = "quick_access")
public class QuickAccessNetwork implements Pojo {

    /**
     * Boxed so that null can mark an entry not yet stored. ORMLite assigns the value when the row
     * is created.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private Long id;
    /**
     * A primitive, so an entry whose time was never set reads back as 0 rather than null.
     */
    @DatabaseField(columnName = "dateAdded")
    private long dateAdded;
    /**
     * Each column name equals its field name. Renaming a field in Java alone keeps the stored data
     * readable, but changing a columnName stops rows already saved from being read into that
     * field.
     */
    @DatabaseField(columnName = "description")
    private String description;
    @DatabaseField(columnName = "deviceDescription")
    private String deviceDescription;
    @DatabaseField(columnName = "deviceUdn")
    private String deviceUdn;
    @DatabaseField(columnName = "params")
    private String params;
    @DatabaseField(columnName = "path")
    private String path;
    @DatabaseField(columnName = "remoteId")
    private String remoteId;
    @DatabaseField(columnName = "parentId")
    private String parentId;

    public Long getId() {
        return id;
    }

    /**
     * Later updates through ORMLite find their row by this id, so changing it points them at a
     * different row.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDeviceDescription() {
        return deviceDescription;
    }

    public void setDeviceDescription(String deviceDescription) {
        this.deviceDescription = deviceDescription;
    }

    public String getDeviceUdn() {
        return deviceUdn;
    }

    public void setDeviceUdn(String deviceUdn) {
        this.deviceUdn = deviceUdn;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
