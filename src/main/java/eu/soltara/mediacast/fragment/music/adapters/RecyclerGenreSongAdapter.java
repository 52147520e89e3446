/*
 * Reuses the song list adapter's row binding for the songs of a genre, changing only how each
 * cursor row becomes a song object.
 */
package eu.soltara.mediacast.fragment.music.adapters;

import android.content.Context;
import android.database.Cursor;

import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.model.ISong;

public class RecyclerGenreSongAdapter extends RecyclerSongListAdapter {


    public RecyclerGenreSongAdapter(Context context, Cursor cursor, int layoutResId) {
        super(context, cursor, layoutResId);
    }


    public Object getObjectFromCursor(Cursor cursor) {
        // Reads the row with the genre-songs provider, which gives an ISong.
        ISong song = MediaUtils.GenreProvider.Songs.getObject(cursor);
        return song;
    }
}
