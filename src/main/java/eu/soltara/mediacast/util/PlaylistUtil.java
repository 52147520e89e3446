/*
 * Adds songs to a playlist, or removes them, through a ContentResolver. The album, genre, artist,
 * file and folder methods share one pattern. Each counts the playlist's current rows, walks the
 * matching songs and gives every one a play_order that continues from that count. A song already
 * in the playlist (found with MediaCastDao.getPlaylistSong) gets a queued update; any other song
 * gets a queued insert. All operations are then applied in one batch on the "media" authority.
 * addSongToPlaylist inserts a single row directly, and removeFromPlaylist deletes by audio id.
 * Every method catches and logs exceptions and reports failure as false or 0 instead of throwing.
 */
package eu.soltara.mediacast.util;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.model.IPlayable;
import eu.soltara.mediacast.model.ISong;
import eu.soltara.mediacast.model.LocalFile;
import eu.soltara.mediacast.model.Song;

import java.util.ArrayList;

public class PlaylistUtil {

	public static final int TYPE_SONG = 0;
	public static final int TYPE_ALBUM = 1;
	public static final int TYPE_GENRE = 2;
	public static final int TYPE_ARTIST = 3;
	public static final int TYPE_FILE = 4;
	public static final int TYPE_FOLDER = 5;

	private static final String TAG = "PlaylistUtil";

	/**
	 * Queues one operation per song of the album, in the album's default sort order. It returns
	 * true only when a batch was applied, so an album with no songs, or any exception, gives
	 * false. Example: a playlist with 5 rows and an album of 3 songs gives play_order 5, 6 and 7.
	 */
	public static boolean addAlbumToPlaylist(Context context, Long albumId, Long playlistId) {
		ContentResolver cr = context.getContentResolver();
		boolean success = false;
		Cursor c = null;

		try {
			Uri playUri = MediaUtils.PlayListProvider.Songs.getContentUri(playlistId);
			Cursor cur = cr.query(playUri, null, null, null, null);
			// The current row count seeds play_order, so new and moved entries are numbered
			// starting from the number of rows already present.
			int count = cur.getCount();
			cur.close();

			ArrayList<ContentProviderOperation> operations = new ArrayList<>();

			String clause = "album_id = ? ";
			String[] values = {String.valueOf(albumId)};

			c = cr.query(MediaUtils.SongsProvider.CONTENT_URI,
					MediaUtils.SongsProvider.getProjection(),
					clause,
					values,
					MediaUtils.AlbumProvider.Songs.DEF_SORT_ORDER);

			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					Song song = MediaUtils.SongsProvider.getObject(c);
					ContentValues vals = new ContentValues();
					vals.put("play_order", count++);
					// A song already in the playlist is moved instead of added again: an update
					// selected by its audio_id gives it the new play_order.
					ISong s = MediaCastDao.getPlaylistSong(context, song.getId(), playlistId);
					if (s != null && s.getId() > 0) {
						clause = "audio_id=?";
						values = new String[] {String.valueOf(song.getId())};
						operations.add(
								ContentProviderOperation
										.newUpdate(playUri)
										.withValues(vals)
										.withSelection(clause, values)
										.build()
						);
					} else {
						// Only inserted rows need audio_id; updated rows keep theirs and are
						// matched by the selection.
						vals.put("audio_id", song.getId());
						operations.add(
								ContentProviderOperation
										.newInsert(playUri)
										.withValues(vals)
										.build()
						);
					}
				}
			}

			if (!operations.isEmpty()) {
				// All queued operations go in one applyBatch call. If it throws, the catch logs
				// the error and success stays false.
				cr.applyBatch("media", operations);
				success = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "addAlbumToPlaylist", e);
		} finally {
			// c is declared outside the try so that finally can close it after a failure too; cur
			// is closed right after counting.
			if (c != null) {
				c.close();
			}
		}
		return success;
	}

	/*
	 * Add Song to Playlist
	 *
	 * @param Context: The application context
	 * @param id: Song id
	 * @param playlistId: Playlist id
	 *
	 * @return: True or false
	 */
	public static boolean addSongToPlaylist(Context context, Long id, Long playlistId) {
		// Inserts one row whose play_order is the current row count, so 4 existing rows gives
		// order 4. Unlike the batch methods, it does not look for an existing row first.
		boolean success = false;
		try {
			ContentResolver cr = context.getContentResolver();
			Uri uri = MediaUtils.PlayListProvider.Songs.getContentUri(playlistId);
			Cursor c = cr.query(uri, null, null, null, null);
			int count = c.getCount();
			c.close();
			ContentValues vals = new ContentValues();
			vals.put("audio_id", id);
			vals.put("play_order", count++);
			cr.insert(uri, vals);
			success = true;
		} catch (Exception e) {
			Log.e(TAG, "addMediaToPlaylist", e);
		}

		return success;
	}

	/**
	 * Deletes every row in the playlist whose audio_id matches songId. Returns the number of rows
	 * the resolver reports deleted, which is 0 when the song is absent or an exception occurs.
	 */
	public static int removeFromPlaylist(Context context, Long songId, Long playlistId) {
		int ret = 0;
		try {
			ContentResolver cr = context.getContentResolver();
			Uri uri = MediaUtils.PlayListProvider.Songs.getContentUri(playlistId);
			String where = "audio_id=?";
			String[] whereValues = {String.valueOf(songId)};
			ret = cr.delete(uri, where, whereValues);
		} catch (Exception e) {
			Log.e(TAG, "removeFromPlaylist", e);
		}
		return ret;
	}


	/**
	 * Songs come from the genre's own songs URI, limited to is_music=1 and sorted by title. They
	 * then go through the same update-or-insert steps as the album method.
	 */
	public static boolean addGenreToPlaylist(Context context, Long genreId, Long playlistId) {
		boolean success = false;
		Cursor c = null;

		try {
			ContentResolver cr = context.getContentResolver();
			Uri playUri = MediaUtils.PlayListProvider.Songs.getContentUri(playlistId);
			Cursor cur = cr.query(playUri, null, null, null, null);
			int count = cur.getCount();
			cur.close();

			ArrayList<ContentProviderOperation> operations = new ArrayList<>();

			Uri uri = MediaUtils.GenreProvider.Songs.getContentUri(genreId);
			String sort = "title ASC";
			String clause = "genre_id=? AND is_music=1";
			String[] values = {String.valueOf(genreId)};
			c = cr.query(uri, MediaUtils.GenreProvider.Songs.getProjection(), clause, values, sort);

			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					ISong song = MediaUtils.GenreProvider.Songs.getObject(c);
					ContentValues vals = new ContentValues();
					vals.put("play_order", count++);
					ISong s = MediaCastDao.getPlaylistSong(context, song.getId(), playlistId);
					if (s != null && s.getId() > 0) {
						clause = "audio_id=?";
						values = new String[] {String.valueOf(song.getId())};
						operations.add(
								ContentProviderOperation
										.newUpdate(playUri)
										.withValues(vals)
										.withSelection(clause, values)
										.build()
						);
					} else {
						vals.put("audio_id", song.getId());
						operations.add(
								ContentProviderOperation
										.newInsert(playUri)
										.withValues(vals)
										.build()
						);
					}
				}
			}

			if (!operations.isEmpty()) {
				cr.applyBatch("media", operations);
				success = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "addGenreToPlaylist", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return success;
	}

	/**
	 * The artist's songs are sorted by album and then track, so the new play_order values follow
	 * that order.
	 */
	public static boolean addArtistToPlaylist(Context context, Long artistId, Long playlistId) {
		ContentResolver cr = context.getContentResolver();
		boolean success = false;
		Cursor c = null;

		try {
			Uri playUri = MediaUtils.PlayListProvider.Songs.getContentUri(playlistId);
			Cursor cur = cr.query(playUri, null, null, null, null);
			int count = cur.getCount();
			cur.close();

			ArrayList<ContentProviderOperation> operations = new ArrayList<>();

			String clause = "artist_id = ? ";
			String[] values = {String.valueOf(artistId)};
			c = cr.query(MediaUtils.SongsProvider.CONTENT_URI,
					MediaUtils.SongsProvider.getProjection(),
					clause,
					values,
					"album ASC, track ASC");

			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					Song song = MediaUtils.SongsProvider.getObject(c);
					ContentValues vals = new ContentValues();
					vals.put("play_order", count++);
					ISong s = MediaCastDao.getPlaylistSong(context, song.getId(), playlistId);
					if (s != null && s.getId() > 0) {
						clause = "audio_id=?";
						values = new String[] {String.valueOf(song.getId())};
						operations.add(
								ContentProviderOperation
										.newUpdate(playUri)
										.withValues(vals)
										.withSelection(clause, values)
										.build()
						);
					} else {
						vals.put("audio_id", song.getId());
						operations.add(
								ContentProviderOperation
										.newInsert(playUri)
										.withValues(vals)
										.build()
						);
					}
				}
			}

			if (!operations.isEmpty()) {
				cr.applyBatch("media", operations);
				success = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "addArtistToPlaylist", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return success;
	}

	public static boolean addFileToPlaylist(Context context, Long id, Long playlistId) {
		ContentResolver cr = context.getContentResolver();
		boolean success = false;
		try {
			Uri playUri = MediaUtils.PlayListProvider.Songs.getContentUri(playlistId);
			Cursor cur = cr.query(playUri, null, null, null, null);
			int count = cur.getCount();
			cur.close();

			ArrayList<ContentProviderOperation> operations = new ArrayList<>();

			LocalFile media = MediaCastDao.getLocalFile(context, id);
			// A non-audio file returns false before anything is queued. The playlist row count has
			// already been read, but nothing is written.
			if (!media.isAudio()) {
				return false;
			}
			ContentValues vals = new ContentValues();
			MediaCastDao.getPlaylistSong(context, id, playlistId);
			vals.put("play_order", count++);
			ISong s = MediaCastDao.getPlaylistSong(context, id, playlistId);
			// A single file yields exactly one operation, either an update or an insert, so the
			// batch below always runs unless an exception came first.
			if (s != null && s.getId() > 0) {
				String clause = "audio_id=?";
				String[] values = {String.valueOf(id)};
				operations.add(
						ContentProviderOperation
								.newUpdate(playUri)
								.withValues(vals)
								.withSelection(clause, values)
								.build()
				);
			} else {
				vals.put("audio_id", id);
				operations.add(
						ContentProviderOperation
								.newInsert(playUri)
								.withValues(vals)
								.build()
				);
			}

			if (!operations.isEmpty()) {
				cr.applyBatch("media", operations);
				success = true;
			}

		} catch (Exception e) {
			Log.e(TAG, "addFileToPlaylist", e);
		}
		return success;
	}

	public static boolean addFolderToPlaylist(Context context, Long id, Long playlistId) {
		ContentResolver cr = context.getContentResolver();
		boolean success = false;
		Cursor c = null;

		try {
			Uri playUri = MediaUtils.PlayListProvider.Songs.getContentUri(playlistId);
			Cursor cur = cr.query(playUri, null, null, null, null);
			int count = cur.getCount();
			cur.close();

			ArrayList<ContentProviderOperation> operations = new ArrayList<>();

			String clause = "parent = ? ";
			String[] values = {String.valueOf(id)};
			// Folder children are the files-provider rows whose parent column equals id. Each is
			// turned into a playable by its mime type and _id.
			c = cr.query(MediaUtils.FilesProvider.CONTENT_URI,
					MediaUtils.FilesProvider.getProjection(),
					clause,
					values,
					MediaUtils.FilesProvider.DEF_SORT_ORDER);

			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					String mime;
					mime = c.getString(c.getColumnIndex("mime_type"));
					IPlayable media = MediaUtils.getMediaByMime(context, mime, c.getLong(c
							.getColumnIndex("_id")));

					// Children that resolve to null or are not audio are skipped and take no
					// play_order, so numbering stays consecutive. Example: with 2 existing rows
					// and children song, image, song, the two songs get orders 2 and 3.
					if (media != null && MediaUtils.isAudio(media.getMime())) {
						ContentValues vals = new ContentValues();
						vals.put("play_order", count++);
						ISong s = MediaCastDao.getPlaylistSong(context, media.getId(), playlistId);
						if (s != null && s.getId() > 0) {
							clause = "audio_id=?";
							values = new String[] {String.valueOf(media.getId())};
							operations.add(
									ContentProviderOperation
											.newUpdate(playUri)
											.withValues(vals)
											.withSelection(clause, values)
											.build()
							);
						} else {
							vals.put("audio_id", media.getId());
							operations.add(
									ContentProviderOperation
											.newInsert(playUri)
											.withValues(vals)
											.build()
							);
						}

					}

				}
			}

			// A folder with no audio children queues nothing and returns false without touching
			// the provider.
			if (!operations.isEmpty()) {
				cr.applyBatch("media", operations);
				success = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "addFolderToPlaylist", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return success;
	}
}
