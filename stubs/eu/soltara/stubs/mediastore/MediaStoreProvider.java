/*
 * Stand-in for the device's MediaStore (authority "media"), for hosts that have none, such as
 * Robolectric. It answers only the content://media/external/... URIs and columns the app uses,
 * from an in-memory SQLite database that scan() fills the way a device's media scanner does:
 * every file and folder under a storage root becomes a Files row, MP3 tags (mp3agic) give the
 * audio rows their title, artist, album, year, track, genre, duration and embedded album art,
 * MP4 headers give the video rows their duration and size, image headers their width and height.
 * Albums, artists, genres and playlist members are views over those tables, so the app's own
 * selections and sort orders run on them unchanged.
 */
package eu.soltara.stubs.mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.mpatric.mp3agic.ID3Wrapper;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaStoreProvider extends ContentProvider {

	public static final String AUTHORITY = "media";
	private static final String UNKNOWN = "<unknown>";

	/** URI path, the table or view read, the column bound to the path's number, the table written. */
	private static final String[][] PATHS = {
		{"external/audio/media", "audio", null, "files"},
		{"external/audio/media/#", "audio", "_id", "files"},
		{"external/audio/albums", "album_info", null, null},
		{"external/audio/artists", "artist_info", null, null},
		{"external/audio/genres", "genres", null, null},
		{"external/audio/genres/#/members", "genre_members", "genre_id", null},
		{"external/audio/playlists", "audio_playlists", null, "audio_playlists"},
		{"external/audio/playlists/#/members", "playlist_members", "playlist_id", "audio_playlists_map"},
		{"external/audio/albumart", "album_art", null, "album_art"},
		{"external/audio/albumart/#", "album_art", "album_id", "album_art"},
		{"external/video/media", "video", null, "files"},
		{"external/video/media/#", "video", "_id", "files"},
		{"external/images/media", "images", null, "files"},
		{"external/images/media/#", "images", "_id", "files"},
		{"external/file", "files", null, "files"},
		{"external/file/#", "files", "_id", "files"},
	};

	private static final String[] SCHEMA = {
		"CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT, title TEXT,"
				+ " parent INTEGER, media_type INTEGER, mime_type TEXT, _size INTEGER, date_added INTEGER,"
				+ " date_modified INTEGER, is_music INTEGER, artist_id INTEGER, album_id INTEGER, track INTEGER,"
				+ " year INTEGER, duration INTEGER, width INTEGER, height INTEGER, resolution TEXT,"
				+ " orientation INTEGER, latitude DOUBLE, longitude DOUBLE)",
		"CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT UNIQUE)",
		"CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT UNIQUE)",
		"CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)",
		"CREATE TABLE audio_genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)",
		"CREATE TABLE audio_genres_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER, genre_id INTEGER)",
		"CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, date_added INTEGER,"
				+ " date_modified INTEGER)",
		"CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER,"
				+ " playlist_id INTEGER, play_order INTEGER)",
		"CREATE VIEW audio AS SELECT files.*, artist, album, lower(album) AS album_key FROM files"
				+ " LEFT JOIN artists ON artists._id = artist_id LEFT JOIN albums ON albums._id = album_id"
				+ " WHERE media_type = 2",
		// artist and album are taken from the song with the highest artist_id (SQLite's bare columns)
		"CREATE VIEW album_info AS SELECT album_id AS _id, album, album_key, artist, MAX(artist_id) AS artist_id,"
				+ " COUNT(*) AS numsongs, (SELECT _data FROM album_art WHERE album_art.album_id = audio.album_id)"
				+ " AS album_art FROM audio GROUP BY album_id",
		"CREATE VIEW artist_info AS SELECT artist_id AS _id, artist, COUNT(DISTINCT album_id) AS number_of_albums,"
				+ " COUNT(*) AS number_of_tracks FROM audio GROUP BY artist_id",
		"CREATE VIEW genres AS SELECT * FROM audio_genres WHERE _id IN (SELECT genre_id FROM audio_genres_map)",
		"CREATE VIEW genre_members AS SELECT audio.*, audio._id AS audio_id, genre_id FROM audio_genres_map"
				+ " JOIN audio ON audio._id = audio_genres_map.audio_id",
		"CREATE VIEW playlist_members AS SELECT audio_playlists_map._id AS _id, audio_id, playlist_id, play_order,"
				+ " title, artist, artist_id, album, album_id, _data, duration, is_music, mime_type"
				+ " FROM audio_playlists_map JOIN audio ON audio._id = audio_id",
		"CREATE VIEW video AS SELECT * FROM files WHERE media_type = 3",
		"CREATE VIEW images AS SELECT * FROM files WHERE media_type = 1",
		"CREATE TRIGGER files_cleanup AFTER DELETE ON files BEGIN"
				+ " DELETE FROM audio_genres_map WHERE audio_id = old._id;"
				+ " DELETE FROM audio_playlists_map WHERE audio_id = old._id; END",
		"CREATE TRIGGER playlists_cleanup AFTER DELETE ON audio_playlists BEGIN"
				+ " DELETE FROM audio_playlists_map WHERE playlist_id = old._id; END",
	};

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		for (int i = 0; i < PATHS.length; i++) {
			MATCHER.addURI(AUTHORITY, PATHS[i][0], i);
		}
	}

	private SQLiteDatabase db;

	/**
	 * Indexes every file and folder under storageRoot, as a device's media scanner does for its
	 * external storage: the root's direct children get parent 0. Files already indexed are kept.
	 * The provider must be registered for authority "media".
	 */
	public static void scan(Context context, File storageRoot) {
		context.getContentResolver().call(Uri.parse("content://" + AUTHORITY), "scan", storageRoot.getPath(), null);
	}

	@Override
	public boolean onCreate() {
		// Passing no database name gives an in-memory SQLite database, so the index lasts only as
		// long as this provider object, unlike a device's MediaStore, which keeps its index on
		// disk across restarts.
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase d) {
				for (String sql : SCHEMA) {
					d.execSQL(sql);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if ("scan".equals(method)) {
			scanChildren(new File(arg), 0);
			for (String[] path : PATHS) {
				if (!path[0].contains("#")) {
					getContext().getContentResolver().notifyChange(Uri.parse("content://" + AUTHORITY + "/" + path[0]), null);
				}
			}
		}
		return null;
	}

	@Override
	public String getType(Uri uri) {
		// Every URI gets a null MIME type in this stub, unlike the device's MediaStore, which
		// returns a directory or item type for its media URIs.
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int code = match(uri);
		Cursor c = db.query(PATHS[code][1], projection, where(code, selection), args(uri, code, selectionArgs),
				null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int code = match(uri);
		String table = PATHS[code][3];
		// Inserting rows into files, whether directly or through the audio, video or images URIs,
		// throws here, unlike the device's MediaStore, which accepts new media rows there; only
		// playlists, playlist members and album art take inserts.
		if (table == null || table.equals("files")) {
			throw new UnsupportedOperationException("insert " + uri);
		}
		values = new ContentValues(values);
		if (PATHS[code][2] != null) {
			values.put(PATHS[code][2], number(uri, code));
		}
		long id = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
		if (id < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	/** Names of artists and albums given for audio rows are stored as their ids, new ones added. */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int code = match(uri);
		String table = writable(uri, code);
		if (table.equals("files")) {
			values = new ContentValues(values);
			nameToId(values, "artist", "artists");
			nameToId(values, "album", "albums");
		}
		return changed(uri, db.update(table, values, writeWhere(code, selection), args(uri, code, selectionArgs)));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int code = match(uri);
		return changed(uri, db.delete(writable(uri, code), writeWhere(code, selection), args(uri, code, selectionArgs)));
	}

	/** Opens the file of one media row, or the art file of an album (albumart/<album id>). */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		int code = MATCHER.match(uri);
		String path = null;
		if (code >= 0 && PATHS[code][0].endsWith("#")) {
			Cursor c = query(uri, new String[] {"_data"}, null, null, null);
			if (c.moveToFirst()) {
				path = c.getString(0);
			}
			c.close();
		}
		if (path == null || !new File(path).isFile()) {
			throw new FileNotFoundException(uri.toString());
		}
		return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
	}

	private static int match(Uri uri) {
		int code = MATCHER.match(uri);
		if (code < 0) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return code;
	}

	private static String writable(Uri uri, int code) {
		if (PATHS[code][3] == null) {
			throw new UnsupportedOperationException("write " + uri);
		}
		return PATHS[code][3];
	}

	private static String number(Uri uri, int code) {
		return uri.getPathSegments().get(Arrays.asList(PATHS[code][0].split("/")).indexOf("#"));
	}

	private static String where(int code, String selection) {
		return PATHS[code][2] == null ? selection : DatabaseUtils.concatenateWhere(selection, PATHS[code][2] + "=?");
	}

	private static String[] args(Uri uri, int code, String[] selectionArgs) {
		return PATHS[code][2] == null ? selectionArgs
				: DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {number(uri, code)});
	}

	/** Writes to a view's table pick the rows through the view, where all its columns can be named. */
	private static String writeWhere(int code, String selection) {
		String where = where(code, selection);
		if (PATHS[code][1].equals(PATHS[code][3])) {
			return where;
		}
		return "_id IN (SELECT _id FROM " + PATHS[code][1] + (TextUtils.isEmpty(where) ? "" : " WHERE " + where) + ")";
	}

	private int changed(Uri uri, int rows) {
		if (rows > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return rows;
	}

	private void nameToId(ContentValues values, String column, String table) {
		if (values.containsKey(column)) {
			String name = values.getAsString(column);
			values.remove(column);
			values.put(column + "_id", idFor(table, column, TextUtils.isEmpty(name) ? UNKNOWN : name));
		}
	}

	private long idFor(String table, String column, String value) {
		Cursor c = db.query(table, new String[] {"_id"}, column + "=?", new String[] {value}, null, null, null);
		try {
			if (c.moveToFirst()) {
				return c.getLong(0);
			}
		} finally {
			c.close();
		}
		ContentValues values = new ContentValues();
		values.put(column, value);
		return db.insert(table, null, values);
	}

	private void scanChildren(File dir, long parent) {
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				// Only hidden entries are passed over; a .nomedia file does not keep its folder
				// out of the index here, unlike the device's media scanner, which leaves such
				// folders unindexed.
				if (!file.isHidden()) {
					scanFile(file, parent);
				}
			}
		}
	}

	private void scanFile(File file, long parent) {
		Cursor c = db.query("files", new String[] {"_id"}, "_data=?", new String[] {file.getPath()}, null, null, null);
		long id = c.moveToFirst() ? c.getLong(0) : -1;
		c.close();
		if (id < 0) {
			String name = file.getName();
			int dot = name.lastIndexOf('.');
			String mime = file.isDirectory() || dot < 0 ? null : MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
			int type = mime == null ? 0 : mime.startsWith("image/") ? 1 : mime.startsWith("audio/") ? 2
					: mime.startsWith("video/") ? 3 : 0;
			ContentValues values = new ContentValues();
			values.put("_data", file.getPath());
			values.put("_display_name", name);
			values.put("title", file.isDirectory() || dot < 0 ? name : name.substring(0, dot));
			values.put("parent", parent);
			values.put("media_type", type);
			values.put("mime_type", mime);
			values.put("_size", file.length());
			values.put("date_added", System.currentTimeMillis() / 1000);
			values.put("date_modified", file.lastModified() / 1000);
			ID3Wrapper tag = null;
			// Tags are read only by mp3agic, so audio in other formats (such as OGG, FLAC or M4A)
			// gets no title, artist, album, year, track, genre, duration or art here, unlike the
			// device's scanner, which reads their tags.
			if (type == 2) {
				tag = readAudio(file, values);
			} else if (type == 3) {
				int[] info = mp4Info(file);
				values.put("duration", info[0]);
				if (info[1] > 0) {
					values.put("width", info[1]);
					values.put("height", info[2]);
					values.put("resolution", info[1] + "x" + info[2]);
				}
			} else if (type == 1) {
				// Only the bounds are decoded, so orientation, latitude and longitude stay empty
				// for every image, unlike the device's scanner, which fills them from the EXIF
				// data.
				BitmapFactory.Options bounds = new BitmapFactory.Options();
				bounds.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getPath(), bounds);
				values.put("width", bounds.outWidth);
				values.put("height", bounds.outHeight);
			}
			id = db.insert("files", null, values);
			if (tag != null) {
				saveGenreAndArt(id, values.getAsLong("album_id"), tag);
			}
		}
		if (file.isDirectory()) {
			scanChildren(file, id);
		}
	}

	/** Fills the audio columns from the MP3 tags; a file mp3agic cannot read keeps its file name as title. */
	private ID3Wrapper readAudio(File file, ContentValues values) {
		ID3Wrapper tag = new ID3Wrapper(null, null);
		try {
			Mp3File mp3 = new Mp3File(file);
			tag = new ID3Wrapper(mp3.getId3v1Tag(), mp3.getId3v2Tag());
			values.put("duration", mp3.getLengthInMilliseconds());
		} catch (Exception e) {
			// not an MP3 with readable frames: no tags, no duration
		}
		if (!TextUtils.isEmpty(tag.getTitle())) {
			values.put("title", tag.getTitle());
		}
		values.put("is_music", 1);
		values.put("artist", tag.getArtist());
		values.put("album", tag.getAlbum());
		nameToId(values, "artist", "artists");
		nameToId(values, "album", "albums");
		values.put("year", leadingNumber(tag.getYear()));
		values.put("track", leadingNumber(tag.getTrack()));
		return tag;
	}

	private void saveGenreAndArt(long audioId, long albumId, ID3Wrapper tag) {
		String genre = tag.getGenreDescription();
		if (!TextUtils.isEmpty(genre)) {
			ContentValues member = new ContentValues();
			member.put("audio_id", audioId);
			member.put("genre_id", idFor("audio_genres", "name", genre));
			db.insert("audio_genres_map", null, member);
		}
		byte[] image = tag.getAlbumImage();
		File art = new File(getContext().getCacheDir(), "albumthumbs/" + albumId);
		if (image != null && !art.exists()) {
			art.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(art)) {
				out.write(image);
			} catch (IOException e) {
				return;
			}
			ContentValues row = new ContentValues();
			row.put("album_id", albumId);
			row.put("_data", art.getPath());
			db.insertWithOnConflict("album_art", null, row, SQLiteDatabase.CONFLICT_IGNORE);
		}
	}

	private static int leadingNumber(String text) {
		Matcher m = Pattern.compile("^\\s*(\\d+)").matcher(text == null ? "" : text);
		return m.find() ? Integer.parseInt(m.group(1)) : 0;
	}

	/** Duration in ms, width and height of an MP4/3GP file, from its mvhd and first visual tkhd box. */
	private static int[] mp4Info(File file) {
		int[] info = new int[3];
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			readBoxes(in, 0, in.length(), info);
		} catch (IOException e) {
			// not an MP4: duration and size stay 0
		}
		return info;
	}

	private static void readBoxes(RandomAccessFile in, long pos, long end, int[] info) throws IOException {
		while (pos + 8 <= end) {
			in.seek(pos);
			long size = in.readInt() & 0xffffffffL;
			byte[] type = new byte[4];
			in.readFully(type);
			String box = new String(type, "ISO-8859-1");
			int header = 8;
			if (size == 1) {
				size = in.readLong();
				header = 16;
			} else if (size == 0) {
				size = end - pos;
			}
			if (size < header) {
				return;
			}
			if (box.equals("moov") || box.equals("trak")) {
				readBoxes(in, pos + header, pos + size, info);
			} else if (box.equals("mvhd")) {
				int version = in.readUnsignedByte();
				in.skipBytes(3 + (version == 1 ? 16 : 8));
				long scale = in.readInt() & 0xffffffffL;
				long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
				info[0] = scale == 0 ? 0 : (int) (duration * 1000 / scale);
			} else if (box.equals("tkhd") && info[1] == 0) {
				int version = in.readUnsignedByte();
				in.skipBytes(3 + (version == 1 ? 32 : 20) + 52);
				info[1] = in.readInt() >> 16;
				info[2] = in.readInt() >> 16;
			}
			pos += size;
		}
	}
}
