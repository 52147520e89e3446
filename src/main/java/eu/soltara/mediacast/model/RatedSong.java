package eu.soltara.mediacast.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A rated song, keyed by its media-store id.
 */
@DatabaseTable(tableName = "rated_song")
public class RatedSong {

    @DatabaseField(id = true, columnName = "_id")
    private Long id;
}
