/*
 * Static helpers that read and write media-library rows and app rows through the ContentResolver,
 * turning cursor rows into model objects with each provider's getObject. Single-row lookups query
 * one column, use only the first row, close the cursor in finally and return null when nothing
 * matches. Search and list methods instead return open cursors that the caller must close. The
 * save methods for queue, playlist, lyric, recent-media and quick-access rows insert when the id
 * is null or not positive and write the new id back; otherwise they update by _id. Most methods
 * catch and log any exception and return a default rather than throw.
 */
package eu.soltara.mediacast.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import eu.soltara.mediacast.ble.BLEDevice;
import eu.soltara.mediacast.model.Album;
import eu.soltara.mediacast.model.Artist;
import eu.soltara.mediacast.model.Genre;
import eu.soltara.mediacast.model.IMedia;
import eu.soltara.mediacast.model.IPlayable;
import eu.soltara.mediacast.model.ISong;
import eu.soltara.mediacast.model.Image;
import eu.soltara.mediacast.model.LocalFile;
import eu.soltara.mediacast.model.Lyrics;
import eu.soltara.mediacast.model.PersistenceUtil;
import eu.soltara.mediacast.model.PlayList;
import eu.soltara.mediacast.model.QueueMedia;
import eu.soltara.mediacast.model.QuickAccessNetwork;
import eu.soltara.mediacast.model.RecentMedia;
import eu.soltara.mediacast.model.Song;
import eu.soltara.mediacast.model.Video;
import eu.soltara.mediacast.providers.BleDeviceProvider;
import eu.soltara.mediacast.providers.LyricProvider;
import eu.soltara.mediacast.providers.QueueProvider;
import eu.soltara.mediacast.providers.QuickAccessProvider;
import eu.soltara.mediacast.providers.RecentMediaProvider;
import eu.soltara.mediacast.util.PlaylistUtil;

import java.io.File;
import java.util.Date;

public class MediaCastDao {
	/**
	 * Log tag passed to every Log.e call below, so errors from this class are grouped under the
	 * simple class name.
	 */
	@SuppressWarnings("unused")
	private static final String TAG = MediaCastDao.class.getSimpleName();

	
	/**
	 * Resolves a LocalFile by its _id in the files provider. The id 0 is handled without any
	 * query, and any other id yields the first matching row or null.
	 */
	public static LocalFile getLocalFile(Context context, long parentId) {
		LocalFile file = null;
		Cursor c = null;
		try {
			// Id 0 never reaches the provider: it becomes a new LocalFile whose id and parent are
			// both 0, so callers asking for the top level always get a non-null object.
			if (parentId == 0){
				file = new LocalFile();
				file.setId(0l);
				file.setParent(0);
			}else{
	            ContentResolver cr = context.getContentResolver();
	            Uri uri = MediaUtils.FilesProvider.CONTENT_URI;
	            String[] projection = MediaUtils.FilesProvider.getProjection();
	            String selection = "_id=?";
	            String[] selectionArgs = new String[]{String.valueOf(parentId)};
	            
	    		// A single _id selection yields at most one row in practice, but only the first
	    		// row is read either way.
	    		c = cr.query(uri, projection, selection, selectionArgs, null);
	            if (c != null && c.getCount() > 0) {
	                // The cursor starts before the first row, so this move is required before
	                // getObject can read any column.
	                c.moveToFirst();
	                file = MediaUtils.FilesProvider.getObject(c);
	            }
			}
        } catch (Exception e) {
            // On failure the result stays null, or stays the placeholder built for id 0 if that
            // branch had already run.
            Log.e(TAG, "getLocalFile", e);
        } finally{
        	if (c!=null)
        		c.close();
        }
        return file;
    }

	/**
	 * Counts the files whose parent column equals parentId by querying them and taking the
	 * cursor's row count. For example, a parent with three child rows returns 3.
	 */
	public static Integer countDirectoryFiles(Context context, long parentId) {
		Integer listFiles = 0;
		Cursor c = null;
		try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = MediaUtils.FilesProvider.CONTENT_URI;
            String[] projection = MediaUtils.FilesProvider.getProjection();
            String selection = "parent=?";
            String[] selectionArgs = new String[]{String.valueOf(parentId)};
            
    		c = cr.query(uri, projection, selection, selectionArgs, null);
            // The count is kept only when positive, so a null cursor, an empty result or an
            // exception all return the initial 0 and never null.
            if (c != null && c.getCount() > 0) {
                listFiles = c.getCount();
            }
        } catch (Exception e) {
            Log.e(TAG, "countDirectoryFiles", e);
        } finally{
        	if (c!=null)
        		c.close();
        }
        return listFiles;
	}
	

    /**
     * Same single-row pattern as getLocalFile, against the album provider: first row for the _id,
     * or null if there is none or the query fails.
     */
    public static Album getAlbum(Context context, long albumId) {
        Album album = null;
        Cursor c = null;
        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = MediaUtils.AlbumProvider.CONTENT_URI;
            String[] projection = MediaUtils.AlbumProvider.getProjection();
            String selection = "_id=?";
            String[] selectionArgs = new String[]{String.valueOf(albumId)};
            
            c = cr.query(uri, projection, selection, selectionArgs, null);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                album = MediaUtils.AlbumProvider.getObject(c);
            }

        } catch (Exception e) {
            Log.e(TAG, "getAlbum", e);
        } finally{
        	if (c!=null)
        		c.close();
        }
        return album;
    }

    /**
     * Looks up one song by _id. A null songId is turned into the text "null" by String.valueOf and
     * sent as the selection argument.
     */
    public static Song getSong(Context context, Long songId) {
        Song song = null;
        Cursor c = null;
        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = MediaUtils.SongsProvider.CONTENT_URI;
            String[] projection = MediaUtils.SongsProvider.getProjection();
            String selection = "_id=?";
            String[] selectionArgs = new String[]{String.valueOf(songId)};

            c = cr.query(uri, projection, selection, selectionArgs, null);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                song = MediaUtils.SongsProvider.getObject(c);
            }

        } catch (Exception e) {
            Log.e(TAG, "getSong", e);
        } finally{
        	if (c!=null)
        		c.close();
        }
        return song;
    }

    /**
     * Looks up one video by _id. The cursor is closed in finally whether or not a row was found.
     */
    public static Video getVideo(Context context, Long videoId) {
        Video video = null;
        Cursor c = null;
        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = MediaUtils.VideoProvider.CONTENT_URI;
            String[] projection = MediaUtils.VideoProvider.getProjection();
            String selection = "_id=?";
            String[] selectionArgs = new String[]{String.valueOf(videoId)};
            
            c = cr.query(uri, projection, selection, selectionArgs, null);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                video = MediaUtils.VideoProvider.getObject(c);
            }

        } catch (Exception e) {
            Log.e(TAG, "getVideo", e);
        }finally{
        	if (c!=null)
        		c.close();
        }
        
        return video;
    }
    
    /**
     * Takes the numeric last path segment of the URI as the video id, so a URI ending in /42 loads
     * video 42. This line has no try block, so a non-numeric last segment throws
     * NumberFormatException to the caller.
     */
    public static Video getVideoByUri(Context context, String mediaUri) {
    	long videoId = ContentUris.parseId(Uri.parse(mediaUri));
        return MediaCastDao.getVideo(context, videoId);
    }
    
    
    
    /**
     * Looks the id up in the generic files provider rather than a per-type one, so the concrete
     * IMedia returned is whatever FilesProvider.getObject builds from that row.
     */
    public static IMedia getMedia(Context context, Long id) {
    	IMedia media = null;
        Cursor c = null;
        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = MediaUtils.FilesProvider.CONTENT_URI;
            String[] projection = MediaUtils.FilesProvider.getProjection();
            String selection = "_id=?";
            String[] selectionArgs = new String[]{String.valueOf(id)};
          
            c = cr.query(uri, projection, selection, selectionArgs, null);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                media = MediaUtils.FilesProvider.getObject(c);
            }

        } catch (Exception e) {
            Log.e(TAG, "getMedia", e);
        } finally{
        	if (c!=null)
        		c.close();
        }
        return media;
    }
    
    /**
     * Chooses the typed lookup from the mime string. The checks run in the order audio, video,
     * image, and the first one that matches wins.
     */
    public static IMedia getMediaByMime(Context context, Long id, String mime) {
    	IMedia media = null;
    	if (MediaUtils.isAudio(mime)){
    		media = getSong(context, id);
    	}else if (MediaUtils.isVideo(mime)){
    		media = getVideo(context, id);
    	}else if (MediaUtils.isImage(mime)){
    		media = getImage(context, id);
    	}
    	
        // A mime that passes none of the three checks returns null without any query.
        return media;
    }

    /**
     * Looks up one image by _id in the images provider and returns null when there is no such row.
     */
    public static Image getImage(Context context, Long id) {
        Image image = null;
        Cursor c = null;
        try {
            ContentResolver cr = context.getContentResolver();
            
    		Uri uri = MediaUtils.ImagesProvider.CONTENT_URI;
            String[] projection = MediaUtils.ImagesProvider.getProjection();
            String selection = "_id=?";
            String[] selectionArgs = new String[]{String.valueOf(id)};
            
            c = cr.query(uri, projection, selection, selectionArgs, null);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                image = MediaUtils.ImagesProvider.getObject(c);
            }

        } catch (Exception e) {
            Log.e(TAG, "getImage", e);
        } finally{
        	if (c!=null)
        		c.close();
        }
        return image;
    }

    /**
     * Looks up one artist by _id in the artist provider. Failures are logged and give null.
     */
    public static Artist getArtist(Context context, Long artistId) {
        Artist artist = null;
        Cursor c = null;
        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = MediaUtils.ArtistProvider.CONTENT_URI;
            String[] projection = MediaUtils.ArtistProvider.getProjection();
            String selection = "_id=?";
            String[] selectionArgs = new String[]{String.valueOf(artistId)};

            c = cr.query(uri, projection, selection, selectionArgs, null);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                artist = MediaUtils.ArtistProvider.getObject(c);
            }

        } catch (Exception e) {
            Log.e(TAG, "getArtist", e);
        } finally{
        	if (c!=null)
        		c.close();
        }
        return artist;
    }

    /**
     * Looks up one playlist by _id in the playlist provider, using the same first-row pattern.
     */
    public static PlayList getPlaylist(Context context, Long playlistId) {
        PlayList playlist = null;
        Cursor c = null;
        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = MediaUtils.PlayListProvider.CONTENT_URI;
            String[] projection = MediaUtils.PlayListProvider.getProjection();
            String selection = "_id=?";
            String[] selectionArgs = new String[]{String.valueOf(playlistId)};
            
            c = cr.query(uri, projection, selection, selectionArgs, null);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                playlist = MediaUtils.PlayListProvider.getObject(c);
            }

        } catch (Exception e) {
            Log.e(TAG, "getPlaylist", e);
        } finally{
        	if (c!=null)
        		c.close();
        }
        return playlist;
    }

    
    /**************************************************************************
     * QUEUE
     **************************************************************************/
    public static QueueMedia saveQueue(Context context, QueueMedia entity) {
        // Inserts or updates a queue row from the entity and returns the same entity object,
        // changed in place. If the insert or the id parsing throws, the error is logged and the
        // entity comes back without an id.
        try {
            ContentResolver cr = context.getContentResolver();
            
            ContentValues values = PersistenceUtil.getQueueValues(entity);

            // The id decides the branch. With id 7 the row whose _id is 7 is updated. With a null,
            // zero or negative id a row is inserted and the new id is parsed from the last segment
            // of the returned URI.
            if (entity.getId() != null && entity.getId() > 0) {
                String[] selectionArgs = new String[]{String.valueOf(entity.getId())};
                cr.update(QueueProvider.CONTENT_URI, values, "_id=?", selectionArgs);
            
            } else {
                Uri uri = cr.insert(QueueProvider.CONTENT_URI, values);
                Long id = ContentUris.parseId(uri);
                entity.setId(id);
            }

        } catch (Exception e) {
            Log.e(TAG, "saveQueue", e);
        }

        return entity;
    }
    
    /**
     * The id is an Object made into text with String.valueOf, so any value whose string form is
     * the row's _id works. The full queue projection is used so getObject can fill every field.
     */
    public static IPlayable getQueueMedia(Context context, Object id) {
        QueueMedia queueSong = null;
        Cursor c = null;
        try {
            ContentResolver cr = context.getContentResolver();
            
    		Uri uri = QueueProvider.CONTENT_URI;
            String[] projection = QueueProvider.getFullProjection();
            String selection = "_id=?";
            String[] selectionArgs = new String[]{String.valueOf(id)};
            
            c = cr.query(uri, projection, selection, selectionArgs, null);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                queueSong = QueueProvider.getObject(c);
            }

        } catch (Exception e) {
            Log.e(TAG, "getQueueMedia", e);
        } finally{
        	if (c!=null)
        		c.close();
        }
        return queueSong;
    }
    
    /**
     * Matches the stored mediaUri exactly as a string. If several queue rows share the URI, only
     * the first one returned is used.
     */
    public static IPlayable getQueueMediaByUri(Context context, String mediaUri) {
    	QueueMedia queueSong = null;
        Cursor c = null;
        try {
            ContentResolver cr = context.getContentResolver();
            
    		Uri uri = QueueProvider.CONTENT_URI;
            String[] projection = QueueProvider.getFullProjection();
            String selection = "mediaUri=?";
            String[] selectionArgs = new String[]{mediaUri};
            
            c = cr.query(uri, projection, selection, selectionArgs, null);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                queueSong = QueueProvider.getObject(c);
            }

        } catch (Exception e) {
            Log.e(TAG, "getQueueMediaByUri", e);
        } finally{
        	if (c!=null)
        		c.close();
        }
        return queueSong;
    }

    /**************************************************************************
     * PLAYLIST
     **************************************************************************/
    public static PlayList savePlaylist(Context context, PlayList entity) {
    	// Same insert-or-update rule as saveQueue, applied to the playlist provider. On insert the
    	// generated id is written back into the entity.
    	try {
            ContentResolver cr = context.getContentResolver();
            
            ContentValues values = PersistenceUtil.getPlaylistValues(entity);

            if (entity.getId() != null && entity.getId() > 0) {
                String[] selectionArgs = new String[]{String.valueOf(entity.getId())};
                cr.update(MediaUtils.PlayListProvider.CONTENT_URI, values, "_id=?", selectionArgs);
            
            } else {
                Uri uri = cr.insert(MediaUtils.PlayListProvider.CONTENT_URI, values);
                Long id = ContentUris.parseId(uri);
                entity.setId(id);
            }

        } catch (Exception e) {
            Log.e(TAG, "savePlaylist", e);
        }

        return entity;
    }
    
    /**
     * Returns the number of rows the provider reports as deleted. This is 0 when no playlist has
     * that id or when the delete throws.
     */
    public static int deletePlaylist(Context context, Long playListId) {
    	int deleted = 0;
    	try {
    		ContentResolver cr = context.getContentResolver();
    		String[] selectionArgs = new String[]{String.valueOf(playListId)};
    		deleted = cr.delete(MediaUtils.PlayListProvider.CONTENT_URI, "_id=?", selectionArgs);
        } catch (Exception e) {
        	Log.e(TAG, "deletePlaylist", e);
        }
    
    	return deleted;
    }
    
    /**
     * Returns every playlist sorted by name. The cursor is left open for the caller, who owns it
     * and must close it, and it is null if the query throws.
     */
    public static Cursor getPlaylistCursor(Context context){
    	Cursor c = null;
    	try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = MediaUtils.PlayListProvider.CONTENT_URI;
            String[] projection = MediaUtils.PlayListProvider.getProjection();
            String sortOrder = "name ASC";
            
            c = cr.query(uri, projection, null, null, sortOrder);
        } catch (Exception e) {
        	Log.e(TAG, "getPlaylistCursor", e);
        }
        return c;
    }

    
    /**
     * Finds a playlist member by its audio_id. The query uses the playlist-scoped members URI and
     * also restates playlist_id in the selection, so both must match.
     */
    public static ISong getPlaylistSong(Context context, Long id, Long playlistId) {
    	ISong song = null;
        Cursor c = null;
        try {
        	ContentResolver cr = context.getContentResolver();
            Uri uri = MediaUtils.PlayListProvider.Songs.getContentUri(playlistId);
            String[] projection = MediaUtils.PlayListProvider.Songs.getProjection();
            String selection = "audio_id=? AND playlist_id=?";
            String[] selectionArgs = new String[]{String.valueOf(id), String.valueOf(playlistId)};
    		
    		c = cr.query(uri, projection, selection, selectionArgs, null);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                song = MediaUtils.PlayListProvider.Songs.getObject(c);
            }
        } catch (Exception e) {
        	Log.e(TAG, "getPlaylistSong", e);
        } finally{
        	if (c!=null)
        		c.close();
        }
        return song;
    }

    /**
     * Deletes by the queue row's own _id column, so the argument must be a queue row id rather
     * than an id from the media library.
     */
    public static int deleteQueueSong(Context context, Long songId) {
    	int deleted = 0;
    	try {
    		ContentResolver cr = context.getContentResolver();
    		Uri uri = QueueProvider.CONTENT_URI;
            String selection = "_id=?";
    		String[] selectionArgs = new String[]{String.valueOf(songId)};
    		deleted = cr.delete(uri, selection, selectionArgs);
        } catch (Exception e) {
        	Log.e(TAG, "deleteQueueSong", e);
        }
    
    	return deleted;
    }
    
    /**
     * Delegates entirely to PlaylistUtil. There is no try block here, so any exception it throws
     * reaches the caller.
     */
    public static int removeFromPlaylist(Context context, Long playListSongId, Long playListId) {
    	return PlaylistUtil.removeFromPlaylist(context, playListSongId, playListId);
    }

    
    /**************************************************************************
     * GENRES
     **************************************************************************/
    public static Genre getGenre(Context context, Long genreId) {
        // Looks up one genre by _id in the genre provider and returns null when there is no match.
        Genre genre = null;
        Cursor c = null;
        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = MediaUtils.GenreProvider.CONTENT_URI;
            String[] projection = MediaUtils.GenreProvider.getProjection();
            String selection = "_id=?";
            String[] selectionArgs = new String[]{String.valueOf(genreId)};

            c = cr.query(uri, projection, selection, selectionArgs, null);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                genre = MediaUtils.GenreProvider.getObject(c);
            }

        } catch (Exception e) {
            Log.e(TAG, "getGenre", e);
        } finally{
        	if (c!=null)
        		c.close();
        }
        return genre;
    }


    /**************************************************************************
     * ARTISTS
     **************************************************************************/
    public static Artist saveArtist(Context context, Artist entity) {
        // Artist edits are written to the songs table: every song row whose artist_id equals the
        // entity's id receives the artist values. The entity is returned unchanged.
        try {
            ContentResolver cr = context.getContentResolver();
            
            ContentValues values = PersistenceUtil.getArtistValues(entity);

            String[] selectionArgs = new String[]{String.valueOf(entity.getId())};
            cr.update(MediaUtils.SongsProvider.CONTENT_URI, values, "artist_id=?", selectionArgs);
            // The write went to the songs URI, so observers of the artist URI are notified
            // explicitly. Without this, they would not refresh.
            cr.notifyChange(MediaUtils.ArtistProvider.CONTENT_URI, null);

        } catch (Exception e) {
            Log.e(TAG, "saveArtist", e);
        }

        return entity;
    }

    
    /**************************************************************************
     * ALBUMS
     **************************************************************************/
    public static Album saveAlbum(Context context, Album entity) {
        // Writes the album values to each song row whose album_id matches, then notifies album
        // observers. No album row is inserted or created here.
        try {
            ContentResolver cr = context.getContentResolver();
            
            ContentValues values = PersistenceUtil.getAlbumValues(entity);

            String[] selectionArgs = new String[]{String.valueOf(entity.getId())};
            cr.update(MediaUtils.SongsProvider.CONTENT_URI, values, "album_id=?", selectionArgs);
            cr.notifyChange(MediaUtils.AlbumProvider.CONTENT_URI, null);

        } catch (Exception e) {
            Log.e(TAG, "saveAlbum", e);
        }

        return entity;
    }

    /**
     * Removes an album's songs in a fixed order: files on disk first, then the song rows, then
     * change notifications, and last the queue rows that carry this album_id. The files go first
     * because the _data paths can only be read while the rows still exist.
     */
    public static int deleteAlbum(Context context, Long albumId) {
        int deleted = 0;
        Cursor c = null;
        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = MediaUtils.SongsProvider.CONTENT_URI;
            String[] projection = MediaUtils.SongsProvider.getProjection();
            String selection = "album_id=?";
            String[] selectionArgs = new String[]{String.valueOf(albumId)};
            
        	c = cr.query(uri, projection, selection, selectionArgs, null);
            // The cursor starts before the first row, so moveToNext visits each song of the album
            // exactly once.
            while (c.moveToNext()) {
                String path = c.getString(c.getColumnIndex("_data"))
                        .toString();
                File f = new File(path);
                // The boolean result of File.delete is not checked, so a file that cannot be
                // removed still has its row deleted next.
                f.delete();
            }

            // The returned count is the number of song rows removed. For example, an album with 12
            // tracks returns 12.
            deleted = cr.delete(uri, "album_id=" + albumId, null);
            // Album, artist and genre views are all built from song rows, so all three are told to
            // refresh after the delete.
            cr.notifyChange(MediaUtils.AlbumProvider.CONTENT_URI, null);
            cr.notifyChange(MediaUtils.ArtistProvider.CONTENT_URI, null);
            cr.notifyChange(MediaUtils.GenreProvider.CONTENT_URI, null);

            // remove references in the queue
            cr.delete(QueueProvider.CONTENT_URI, "album_id=?", selectionArgs);

        } catch (Exception e) {
            Log.e(TAG, "deleteAlbum", e);
        } finally{
        	if (c!=null)
        		c.close();
        }
        
        return deleted;
    }

    /**
     * Same sequence as deleteAlbum, keyed on artist_id: delete the files, delete the song rows,
     * notify album, artist and genre observers, then remove the artist's queue rows. The song-row
     * count is returned.
     */
    public static int deleteArtist(Context context, Long artistId) {
    	int deleted = 0;
        Cursor c = null;
        try {
            ContentResolver cr = context.getContentResolver();
            
            Uri uri = MediaUtils.SongsProvider.CONTENT_URI;
            String[] projection = MediaUtils.SongsProvider.getProjection();
            String selection = "artist_id=?";
            String[] selectionArgs = new String[]{String.valueOf(artistId)};

            c = cr.query(uri, projection, selection, selectionArgs, null);
            // Each song of the artist is visited once, and its _data path is used to delete the
            // file before the rows go.
            while (c.moveToNext()) {
                String path = c.getString(c.getColumnIndex("_data"))
                        .toString();
                File f = new File(path);
                f.delete();
            }

            // The return value counts only song rows. The queue delete below does not add to it.
            deleted = cr.delete(uri, "artist_id=" + artistId, null);
            cr.notifyChange(MediaUtils.AlbumProvider.CONTENT_URI, null);
            cr.notifyChange(MediaUtils.ArtistProvider.CONTENT_URI, null);
            cr.notifyChange(MediaUtils.GenreProvider.CONTENT_URI, null);

            // remove references in the queue
            cr.delete(QueueProvider.CONTENT_URI, "artist_id=?", selectionArgs);

        } catch (Exception e) {
            Log.e(TAG, "deleteArtist", e);
        } finally{
        	if (c!=null)
        		c.close();
        }
    
        return deleted;
    }
    
    
    /**************************************************************************
    * VIDEOS
    **************************************************************************/
 	public static void saveVideo(Context context, Video entity) {
        // Update only: there is no insert branch here. The entity must carry the _id of an
        // existing video row, or the update matches nothing and no error is raised.
        try {
        	ContentResolver cr = context.getContentResolver();
 		    ContentValues values = PersistenceUtil.getVideoValues(entity);
 		    String[] selectionArgs = new String[]{String.valueOf(entity.getId())};
 		    cr.update(MediaUtils.VideoProvider.CONTENT_URI, values, "_id=?", selectionArgs);
        	
        } catch (Exception e) {
            Log.e(TAG, "saveVideo", e);
        }
 	}
 	
 	/**
 	 * Deletes a video's file and its media row, then deletes queue rows whose mediaUri equals
 	 * ALLMEDIA_CONTENTURI with the video id appended. For example, id 42 removes queue entries
 	 * stored as that URI followed by /42.
 	 */
 	public static void deleteVideo(Context context, Long videoId) {
 		Cursor c = null;
 		try {
        	ContentResolver cr = context.getContentResolver();
        	Uri uri = MediaUtils.VideoProvider.CONTENT_URI;
        	String[] projection = MediaUtils.VideoProvider.getProjection();
        	String selection = "_id=?";
        	String[] selectionArgs = new String[]{String.valueOf(videoId)};
        	c = cr.query(uri, projection, selection, selectionArgs, null);
         
        	// When no row has this id, nothing at all is deleted. Unlike deleteSong, no change
        	// notification is sent on either path.
        	if (c.getCount()>0){
        		c.moveToFirst();
        		String path = c.getString(c.getColumnIndex("_data")).toString();
		
        		File f = new File(path);
			
        		f.delete();
			
			
        		cr.delete(uri,  "_id=?", selectionArgs);
        		cr.delete(QueueProvider.CONTENT_URI, "mediaUri=?",
        				new String[]{ContentUris.withAppendedId(MediaUtils.ALLMEDIA_CONTENTURI, videoId).toString()});
         
        	}
         
        } catch (Exception e) {
        	Log.e(TAG, "deleteVideo", e);
        } finally{
        	if (c!=null)
        		c.close();
        }
 	}
    
    
    /**************************************************************************
    * SONGS
    **************************************************************************/
	public static int deleteSong(Context context, Long songId) {
    	// Deletes one song's file, its row and its queue entries, and returns the number of song
    	// rows deleted, which is 0 when the id is unknown.
    	int deleted = 0;
        Cursor c = null;
        try {
        	ContentResolver cr = context.getContentResolver();
        	Uri uri = MediaUtils.SongsProvider.CONTENT_URI;
        	String[] projection = MediaUtils.SongsProvider.getProjection();
        	String selection = "_id=?";
        	String[] selectionArgs = new String[]{String.valueOf(songId)};
        	c = cr.query(uri, projection, selection, selectionArgs, null);
         
        	// The row must be found first because its _data path is needed to delete the file.
        	if (c.getCount()>0){
        		c.moveToFirst();
        		String path = c.getString(c.getColumnIndex("_data")).toString();
		
        		File f = new File(path);
			
        		f.delete();
			
			
        		// The row is deleted only after the file, because the path comes from the row.
        		deleted = cr.delete(uri, "_id=" + songId, null);
        		// Album, artist and genre observers are notified because removing a song can
        		// change those views.
        		cr.notifyChange(MediaUtils.AlbumProvider.CONTENT_URI, null);
        		cr.notifyChange(MediaUtils.ArtistProvider.CONTENT_URI, null);
        		cr.notifyChange(MediaUtils.GenreProvider.CONTENT_URI, null);
         
        		// remove references in the queue
        		cr.delete(QueueProvider.CONTENT_URI, "mediaUri=?",
        				new String[]{ContentUris.withAppendedId(MediaUtils.ALLMEDIA_CONTENTURI, songId).toString()});
         
        	}
         
        } catch (Exception e) {
        	Log.e(TAG, "deleteSong", e);
        } finally{
        	if (c!=null)
        		c.close();
        }
    
    return deleted;
	}

	/**
	 * Updates one song row by _id with the entity's values, then notifies album and artist
	 * observers but not genre observers. The same entity object is returned.
	 */
	public static Song saveSong(Context context, Song entity) {
        try {
			ContentResolver cr = context.getContentResolver();
			 
	        ContentValues values = PersistenceUtil.getSongValues(entity);
	        
	        String[] selectionArgs = new String[]{String.valueOf(entity.getId())};
	        cr.update(MediaUtils.SongsProvider.CONTENT_URI, values, "_id=?", selectionArgs);
	        
	        cr.notifyChange(MediaUtils.AlbumProvider.CONTENT_URI, null);
	        cr.notifyChange(MediaUtils.ArtistProvider.CONTENT_URI, null);
	        
        } catch (Exception e) {
            Log.e(TAG, "saveSong", e);
        }
        
        return entity;
	}

	/**
	 * Returns the number of member rows in the playlist. It is 0 when the playlist is empty or the
	 * query fails.
	 */
	public static int countPlaylistSongs(Context context, Long playlistId) {
        Cursor c = null;
		int songs = 0;
		
		try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = MediaUtils.PlayListProvider.Songs.getContentUri(playlistId);
            String[] projection = MediaUtils.PlayListProvider.Songs.getProjection();
            String selection = "playlist_id=?";
            String[] selectionArgs = new String[]{String.valueOf(playlistId)};
    		
    		c = cr.query(uri, projection, selection, selectionArgs, null);

    		// The count comes from the number of rows in the cursor, so every member row counts,
    		// including duplicates of the same song.
    		songs = c.getCount();
        } catch (Exception e) {
        	Log.e(TAG, "getPlaylistSong", e);
        } finally{
        	if (c!=null)
        		c.close();
        }
        return songs;
    }
	
	/**
	 * Counts the songs in one genre. The is_music=1 clause limits the count to rows flagged as
	 * music.
	 */
	public static int countGenreSongs(Context context, Long genreId) {
        Cursor c = null;
		int songs = 0;
		
		try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = MediaUtils.GenreProvider.Songs.getContentUri(genreId);
            String[] projection = MediaUtils.GenreProvider.Songs.getProjection();
            String selection = "genre_id=? AND is_music=1";
            String[] selectionArgs = new String[]{String.valueOf(genreId)};
    		
    		c = cr.query(uri, projection, selection, selectionArgs, null);

    		songs = c.getCount();
        } catch (Exception e) {
        	Log.e(TAG, "getPlaylistSong", e);
        } finally{
        	if (c!=null)
        		c.close();
        }
        return songs;
    }
	
	/**
	 * The query text is bound without added wildcards, so it has to match the whole title unless
	 * the caller includes % or _ itself. The open cursor is returned for the caller to close.
	 */
	public static Cursor searchVideo(Context context, String query){
    	Cursor c = null;
		try {
			ContentResolver cr = context.getContentResolver();
		   
		    Uri uri = MediaUtils.VideoProvider.CONTENT_URI;
		    
		    String[] projection = MediaUtils.VideoProvider.getProjection();
		    String selection = "title like ?";
		    String[] selectionArgs = new String[]{query};
		    String sortOrder =  MediaUtils.VideoProvider.DEF_SORT_ORDER;
		    
		    c = cr.query(uri, projection, selection, selectionArgs, sortOrder);
		} catch (Exception ex) {
			Log.e(TAG, "searchVideo", ex);
		}
		return c;
	}
    
	/**
	 * Prefix search: each argument becomes query+"%", so "Be" matches any title, album or artist
	 * that starts with "Be". Results use the songs provider's default sort order.
	 */
	public static Cursor searchSong(Context context, String query){
    	Cursor c = null;
		try {
			ContentResolver cr = context.getContentResolver();
		   
		    Uri uri = MediaUtils.SongsProvider.CONTENT_URI;
		    
		    String[] projection = MediaUtils.SongsProvider.getProjection();
		    String selection = "title like ? OR album like ? OR artist like ?";
		    // The same prefix pattern is bound three times, once for each of the three
		    // placeholders in the OR selection.
		    String[] selectionArgs = new String[]{query+"%", query+"%", query+"%"};
		    String sortOrder =  MediaUtils.SongsProvider.DEF_SORT_ORDER;
		    
		    c = cr.query(uri, projection, selection, selectionArgs, sortOrder);
		} catch (Exception ex) {
			Log.e(TAG, "searchSong", ex);
		}
		return c;
	}
    
	/**
	 * Prefix search on album name or album artist. It returns an open cursor sorted by the album
	 * provider's default order, or null on failure.
	 */
	public static Cursor searchAlbum(Context context, String query){
    	Cursor c = null;
		try {
			ContentResolver cr = context.getContentResolver();
		   
		    Uri uri = MediaUtils.AlbumProvider.CONTENT_URI;
		    
		    String[] projection = MediaUtils.AlbumProvider.getProjection();
		    String selection = "album like ? OR artist like ?";
		    String[] selectionArgs = new String[]{query+"%", query+"%"};
		    String sortOrder =  MediaUtils.AlbumProvider.DEF_SORT_ORDER;
		    
		    c = cr.query(uri, projection, selection, selectionArgs, sortOrder);
		} catch (Exception ex) {
			Log.e(TAG, "searchAlbum", ex);
		}
		return c;
	}
    
	/**
	 * Prefix search on artist name. The caller owns the returned cursor and must close it.
	 */
	public static Cursor searchArtist(Context context, String query){
    	Cursor c = null;
		try {
			ContentResolver cr = context.getContentResolver();
		       
		    Uri uri = MediaUtils.ArtistProvider.CONTENT_URI;
	            
		    String[] projection = MediaUtils.ArtistProvider.getProjection();
		    String selection = "artist like ? ";
		    String[] selectionArgs = new String[]{query+"%"};
		    String sortOrder = MediaUtils.ArtistProvider.DEF_SORT_ORDER;
	            
		    c = cr.query(uri, projection, selection, selectionArgs, sortOrder);
		} catch (Exception ex) {
			Log.e(TAG, "searchArtist", ex);
		}
		return c;
	}


    /**************************************************************************
     * Exact Search
     **************************************************************************/
	public static Cursor searchExactSong(Context context, String query) {
        // Unlike searchSong, this binds the query with no added wildcard and checks only the title
        // column, so a plain query must match the whole title.
        Cursor c = null;
        try {
            ContentResolver cr = context.getContentResolver();
            
            Uri uri = MediaUtils.SongsProvider.CONTENT_URI;
            String[] projection = MediaUtils.SongsProvider.getProjection();
            String selection = "title like ?";
            String[] selectionArgs = new String[]{query};
            String sortOrder =  MediaUtils.SongsProvider.DEF_SORT_ORDER;

            c = cr.query(uri, projection, selection, selectionArgs, sortOrder);
            
        } catch (Exception ex) {
            Log.e(TAG, "searchExactSong", ex);
        }
        return c;
	}

	/**
	 * Album-name match without added wildcards. The artist column is not searched here.
	 */
	public static Cursor searchExactAlbum(Context context, String query){
    	Cursor c = null;
		try {
			ContentResolver cr = context.getContentResolver();
		   
		    Uri uri = MediaUtils.AlbumProvider.CONTENT_URI;
		    String[] projection = MediaUtils.AlbumProvider.getProjection();
		    String selection = "album like ?";
		    String[] selectionArgs = new String[]{query};
		    String sortOrder =  MediaUtils.AlbumProvider.DEF_SORT_ORDER;
		    
		    c = cr.query(uri, projection, selection, selectionArgs, sortOrder);
		} catch (Exception ex) {
			Log.e(TAG, "searchExactAlbum", ex);
		}
		return c;
	}
    
	/**
	 * Artist-name match with the query bound as given. The caller closes the returned cursor.
	 */
	public static Cursor searchExactArtist(Context context, String query){
    	Cursor c = null;
		try {
			ContentResolver cr = context.getContentResolver();
		       
		    Uri uri = MediaUtils.ArtistProvider.CONTENT_URI;
            
		    String[] projection = MediaUtils.ArtistProvider.getProjection();
		    String selection = "artist like ? ";
		    String[] selectionArgs = new String[]{query};
		    String sortOrder = MediaUtils.ArtistProvider.DEF_SORT_ORDER;
            
		    c = cr.query(uri, projection, selection, selectionArgs, sortOrder);
		} catch (Exception ex) {
			Log.e(TAG, "searchExactArtist", ex);
		}
		return c;
	}
	
	/**
	 * Only the entity's address is used: the stored device row with that address is returned as a
	 * new object, or null when none exists.
	 */
	public static BLEDevice getBLEDevice(Context context, BLEDevice entity){
		BLEDevice device = null;
        Cursor c = null;
        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = BleDeviceProvider.CONTENT_URI;
            String[] projection = BleDeviceProvider.getProjection();
            String selection = "address=?";
            String[] selectionArgs = new String[]{String.valueOf(entity.getAddress())};
            
    		c = cr.query(uri, projection, selection, selectionArgs, null);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                device = BleDeviceProvider.getObject(c);
            }
            
        } catch (Exception ex) {
            Log.e(TAG, "getBleDevice", ex);
        } finally{
        	if (c!=null)
        		c.close();
        }
        return device;
	}

	/**
	 * Same sequence as deleteVideo, for images: read the _data path, delete the file, delete the
	 * image row, then delete queue rows whose mediaUri is ALLMEDIA_CONTENTURI with the image id
	 * appended.
	 */
	public static void deleteImage(Context context, Long imageId) {

		Cursor c = null;
		try {
			ContentResolver cr = context.getContentResolver();
			Uri uri = MediaUtils.ImagesProvider.CONTENT_URI;
			String[] projection = MediaUtils.ImagesProvider.getProjection();
			String selection = "_id=?";
			String[] selectionArgs = new String[] { String.valueOf(imageId) };
			c = cr.query(uri, projection, selection, selectionArgs, null);

			// An unknown id leaves everything untouched. The method returns nothing, so callers
			// cannot tell whether anything was deleted.
			if (c.getCount() > 0) {
				c.moveToFirst();
				String path = c.getString(
						c.getColumnIndex("_data"))
						.toString();

				File f = new File(path);

				f.delete();

				cr.delete(uri, "_id=?",
						selectionArgs);
				cr.delete(QueueProvider.CONTENT_URI, "mediaUri=?",
						new String[] { ContentUris.withAppendedId(MediaUtils.ALLMEDIA_CONTENTURI, imageId).toString() });

			}

		} catch (Exception ex) {
			Log.e(TAG, "deleteImage", ex);
		} finally {
			if (c != null)
				c.close();
		}
	
	}



	/**
	 * Update only, by _id. An image that has no existing row is not created here.
	 */
	public static void saveImage(Context context, Image entity) {
        try {
        	ContentResolver cr = context.getContentResolver();
 		    ContentValues values = PersistenceUtil.getImageValues(entity);
 		    String[] selectionArgs = new String[]{String.valueOf(entity.getId())};
 		    cr.update(MediaUtils.ImagesProvider.CONTENT_URI, values, "_id=?", selectionArgs);
        	
        } catch (Exception e) {
            Log.e(TAG, "saveImage", e);
        }
		
	}

	public static IMedia getMediaByUri(Context context, Uri mediaUri) {
		IMedia media = null;
        Cursor c = null;
        try {
            // The decoded string is used only for the prefix test and as the path. parseId below
            // reads the original, undecoded Uri.
            String localUri = Uri.decode(mediaUri.toString());
            
            if (localUri.startsWith("content://")){
            	Long mediaId = ContentUris.parseId(mediaUri);
            	media = getMedia(context, mediaId);
            }else{
	            if (localUri.toString().startsWith("file://")) {
					localUri = localUri.replace("file://", "");
	            }
	
	            ContentResolver cr = context.getContentResolver();
	            Uri uri = MediaUtils.FilesProvider.CONTENT_URI;
	            String[] projection = MediaUtils.FilesProvider.getProjection();
	            // An exact string match, so the path has to be written the same way as it is
	            // stored in _data for any row to match.
	            String selection = "_data=?";
	            String[] selectionArgs = new String[]{localUri};
	            c = cr.query(uri, projection, selection, selectionArgs, null);
	
	            if (c != null && c.getCount() > 0) {
	                c.moveToFirst();
	                media = MediaUtils.FilesProvider.getObject(c);
	            }
            }

        } catch (Exception e) {
        	Log.e(TAG, "getMediaByUri", e);
        } finally{
        	if (c!=null)
        		c.close();
        }
        return media;
	}
	
	/**************************************************************************
	 * LYRICS
	 **************************************************************************/
	public static Lyrics getLyric(Context context, String title, String artistName) {
		// Finds cached lyrics by exact song title and artist name. It returns null when either
		// does not match a stored row.
		Lyrics entity = null;
        Cursor c = null;
        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = LyricProvider.CONTENT_URI;
            String[] projection = LyricProvider.getProjection();
            String selection = "titleSong=? AND titleArtist=?";
            String[] selectionArgs = new String[]{title, artistName};
            
    		c = cr.query(uri, projection, selection, selectionArgs, null);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                entity = LyricProvider.getObject(c);
            }

        } catch (Exception ex) {
            Log.e(TAG, "getLyric", ex);
        } finally{
        	if (c!=null)
        		c.close();
        }
        return entity;
    }

	/**
	 * Same insert-or-update rule as the other save methods. After an insert the entity holds its
	 * new id, which later calls can use to update the row.
	 */
	public static void saveLyric(Context context, Lyrics entity) {

		try {
			ContentResolver cr = context.getContentResolver();

			ContentValues values = PersistenceUtil.getLyricValues(entity);

			if (entity.getId() != null && entity.getId() > 0) {
				String[] selectionArgs = new String[] { String.valueOf(entity
						.getId()) };
				cr.update(LyricProvider.CONTENT_URI,
						values, "_id=?", selectionArgs);

			} else {
				Uri uri = cr.insert(LyricProvider.CONTENT_URI, values);
				Long id = ContentUris.parseId(uri);
				entity.setId(id);
			}

		} catch (Exception ex) {
			Log.e(TAG, "saveLyric", ex);
		}

	}

	/**
	 * Playlist-name match with the query bound as given and no sort order, so rows come back in
	 * the provider's default order.
	 */
	public static Cursor searchExactPlayList(Context context, String query) {
        Cursor c = null;
		try {
			ContentResolver cr = context.getContentResolver();
		   
		    Uri uri = MediaUtils.PlayListProvider.CONTENT_URI;
		    String[] projection = MediaUtils.PlayListProvider.getProjection();
		    String selection = "name like ?";
		    String[] selectionArgs = new String[]{query};
		    
		    c = cr.query(uri, projection, selection, selectionArgs, null);
		} catch (Exception ex) {
			Log.e(TAG, "searchExactPlayList", ex);
			}
		return c;
	}

	
	
	/**
	 * Records a play. An existing recent row for the media URI gets lastPlayed set to now and
	 * playedCount raised by one. Otherwise a new row is inserted with playedCount 1 and a
	 * recentType.
	 */
	public static void updateRecentMediaInfo(Context context, IPlayable currentMediaInQueue) {

		try {
			ContentResolver cr = context.getContentResolver();

			RecentMedia media = null;
			
			// The type is 0 for a local file and 1 for anything else. It is stored only when a new
			// row is inserted.
			int type = 1;
			if (currentMediaInQueue.isLocalFile())
				type = 0;
			
			// Rows are matched by mediaUri, so the same media played twice updates one row, for
			// example taking playedCount from 3 to 4.
			media = MediaCastDao.getRecentMediaByUri(context, currentMediaInQueue.getMediaUri());
			if (media != null){
				media.setLastPlayed(new Date().getTime());
				media.setPlayedCount( media.getPlayedCount()+1L);
				
				MediaCastDao.saveRecentMedia(context, media);
				
			}else{
				// New rows are inserted directly rather than through saveRecentMedia, so the
				// generated id is not returned to the caller.
				ContentValues values = PersistenceUtil.getRecentMediaValues(currentMediaInQueue);
				values.put("lastPlayed", new Date().getTime());
				values.put("playedCount", 1);
				values.put("recentType", type);
				
				
				cr.insert(RecentMediaProvider.CONTENT_URI, values);
			}
			
			

		} catch (Exception ex) {
			Log.e(TAG, "updateRecentMediaInfo", ex);
		}

	}

	/**
	 * Convenience overload that uses the playable's media URI as the lookup key.
	 */
	public static void updateRecentMediaPosition(Context context, IPlayable currentMediaInQueue, Long position) {
		updateRecentMediaPosition(context, currentMediaInQueue.getMediaUri(), position);
	}
	
	/**
	 * A recent row must already exist for this URI. If none exists, the call on the null result
	 * throws, the exception is logged and no position is saved.
	 */
	public static void updateRecentMediaPosition(Context context, String uri, Long position) {

		try {
			ContentResolver cr = context.getContentResolver();
			
			RecentMedia media = null;
			
			media = MediaCastDao.getRecentMediaByUri(context, uri);
			media.setLastPosition(position);
			
			MediaCastDao.saveRecentMedia(context, media);

		} catch (Exception ex) {
			Log.e(TAG, "updateRecentMediaPosition", ex);
		}

	}

	/**
	 * Insert-or-update by id for recent-media rows. It returns the same entity, which carries the
	 * new id after an insert.
	 */
	public static RecentMedia saveRecentMedia(Context context, RecentMedia entity) {
		try {
			ContentResolver cr = context.getContentResolver();

			ContentValues values = PersistenceUtil.getRecentMediaValues(entity);

			if (entity.getId() != null && entity.getId() > 0) {
				String[] selectionArgs = new String[] { String.valueOf(entity
						.getId()) };
				cr.update(RecentMediaProvider.CONTENT_URI,
						values, "_id=?", selectionArgs);

			} else {
				Uri uri = cr.insert(RecentMediaProvider.CONTENT_URI, values);
				Long id = ContentUris.parseId(uri);
				entity.setId(id);
			}

		} catch (Exception ex) {
			Log.e(TAG, "saveRecentMedia", ex);
		}
		return entity;
	}
	
	/**
	 * Looks up one recent row by _id with the full projection, so that getObject can fill every
	 * field.
	 */
	public static RecentMedia getRecentMedia(Context context, Long id) {
		RecentMedia recentMedia = null;
		Cursor c = null;
		try {
			ContentResolver cr = context.getContentResolver();

			Uri uri = RecentMediaProvider.CONTENT_URI;

			String[] projection = RecentMediaProvider.getFullProjection();
			String selection = "_id=?";
			String[] selectionArgs = new String[] { String.valueOf(id) };

			c = cr.query(uri, projection, selection, selectionArgs, null);

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				recentMedia = RecentMediaProvider.getObject(c);
			}

		} catch (Exception ex) {
			Log.e(TAG, "getRecentMedia", ex);
		} finally {
			if (c != null)
				c.close();
		}
		return recentMedia;
	}
	
	/**
	 * A null mediaUri becomes the text "null" through String.valueOf. The first row with that
	 * mediaUri is returned.
	 */
	public static RecentMedia getRecentMediaByUri(Context context, String mediaUri) {
		RecentMedia recentMedia = null;
		Cursor c = null;
		try {
			ContentResolver cr = context.getContentResolver();

			Uri uri = RecentMediaProvider.CONTENT_URI;

			String[] projection = RecentMediaProvider.getFullProjection();
			String selection = "mediaUri=?";
			String[] selectionArgs = new String[] { String.valueOf(mediaUri) };

			c = cr.query(uri, projection, selection, selectionArgs, null);

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				recentMedia = RecentMediaProvider.getObject(c);
			}

		} catch (Exception ex) {
			Log.e(TAG, "getRecentMedia", ex);
		} finally {
			if (c != null)
				c.close();
		}
		return recentMedia;
	}

	/**
	 * Returns how many recent rows were removed: 1 for an existing id, or 0 for an unknown id or a
	 * failure.
	 */
	public static int deleteRecentMedia(Context context, Long id) {
		int deleted = 0;
		try {
			ContentResolver cr = context.getContentResolver();
			Uri uri = RecentMediaProvider.CONTENT_URI;
			String selection = "_id=?";
			String[] selectionArgs = new String[] { String.valueOf(id) };
			deleted = cr.delete(uri, selection, selectionArgs);
		} catch (Exception ex) {
			Log.e(TAG, "deleteRecentMedia", ex);
		}

		return deleted;

	}

	
	/**
	 * Insert-or-update by id for quick-access entries. A null, zero or negative id inserts a row
	 * and stores the generated id in the entity.
	 */
	public static QuickAccessNetwork saveQuickAccess(Context context, QuickAccessNetwork entity) {
		try {
			ContentResolver cr = context.getContentResolver();

			ContentValues values = PersistenceUtil.getQuickAccessValues(entity);

			if (entity.getId() != null && entity.getId() > 0) {
				String[] selectionArgs = new String[] { String.valueOf(entity
						.getId()) };
				cr.update(QuickAccessProvider.CONTENT_URI,
						values, "_id=?", selectionArgs);

			} else {
				Uri uri = cr.insert(QuickAccessProvider.CONTENT_URI, values);
				Long id = ContentUris.parseId(uri);
				entity.setId(id);
			}

		} catch (Exception ex) {
			Log.e(TAG, "saveQuickAccess", ex);
		}
		return entity;
	}
	
	/**
	 * Deletes one quick-access row by _id and returns the count the provider reports, or 0 when
	 * the delete throws.
	 */
	public static int deleteQuickAccess(Context context, Long id) {
		int deleted = 0;
		try {
			ContentResolver cr = context.getContentResolver();
			Uri uri = QuickAccessProvider.CONTENT_URI;
			String selection = "_id=?";
			String[] selectionArgs = new String[] { String.valueOf(id) };
			deleted = cr.delete(uri, selection, selectionArgs);
		} catch (Exception ex) {
			Log.e(TAG, "deleteQuickAccess", ex);
		}

		return deleted;

	}

	/**
	 * Returns true only when a row matches both remoteId and deviceUdn. It returns false when
	 * nothing matches or the query throws.
	 */
	public static boolean existQuickAccess(Context context, String remoteId, String deviceUdn) {
		boolean exist = false;
		Cursor c = null;
		try {
			ContentResolver cr = context.getContentResolver();

			Uri uri = QuickAccessProvider.CONTENT_URI;

			String[] projection = QuickAccessProvider.getProjection();
			String selection = "remoteId=? AND deviceUdn=?";
			String[] selectionArgs = new String[] { remoteId, deviceUdn };

			c = cr.query(uri, projection, selection, selectionArgs, null);

			if (c != null && c.getCount() > 0) {
				exist = true;
			}

		} catch (Exception ex) {
			Log.e(TAG, "existQuickAccess", ex);
		} finally {
			if (c != null)
				c.close();
		}
		return exist;
	}

	

}
