/*
 * Shows playlist songs with the song list adapter's row layout and binding, but builds each row's
 * object from the cursor through the playlist songs reader instead of the songs reader.
 */
package eu.soltara.mediacast.fragment.music.adapters;

import android.content.Context;
import android.database.Cursor;

import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.model.ISong;

public class RecyclerPlaylistSongAdapter extends RecyclerSongListAdapter {

    public RecyclerPlaylistSongAdapter(Context context, Cursor cursor, int layoutResId) {
        super(context, cursor, layoutResId);
    }

    @Override
    public Object getObjectFromCursor(Cursor cursor) {
        // Whatever this returns is cast to Song when the parent binds the row.
        ISong song = MediaUtils.PlayListProvider.Songs.getObject(cursor);
        return song;
    }
}
