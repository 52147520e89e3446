/*
 * Connects Android's MediaStore to the app's media models. Static helpers build content queries
 * from a media type code (song, video, image, or anything else for the queue), and nested provider
 * classes supply each table's URI, projection, default sort order and a getObject that turns the
 * cursor's current row into a model with media URI, art URI and a generic MIME. getMediaCursor and
 * getMediaByType take URI, selection, arguments, projection and sort from the same type code, so
 * the cursor they build carries the columns the matching getObject reads. Other helpers classify
 * MIME strings, format and parse durations and sizes, read and write album art, find subtitles
 * next to a media file and convert SRT to WebVTT. Cursors handed back to callers stay open for
 * them to close; methods that open their own cursor close it in finally.
 */
package eu.soltara.mediacast.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import bs.core.log.LogNotifier;

import eu.soltara.loader.core.ImageCache;
import eu.soltara.loader.util.IoUtils;
import eu.soltara.mediacast.broadcasts.PlayerBroadCastReceiver;
import eu.soltara.mediacast.media.PlaylistItem;
import eu.soltara.mediacast.model.Album;
import eu.soltara.mediacast.model.AlbumFactory;
import eu.soltara.mediacast.model.Artist;
import eu.soltara.mediacast.model.Genre;
import eu.soltara.mediacast.model.IPlayable;
import eu.soltara.mediacast.model.ISong;
import eu.soltara.mediacast.model.Image;
import eu.soltara.mediacast.model.LocalFile;
import eu.soltara.mediacast.model.PlayList;
import eu.soltara.mediacast.model.PlayerQueryItem;
import eu.soltara.mediacast.model.Song;
import eu.soltara.mediacast.model.SongFactory;
import eu.soltara.mediacast.model.Video;
import eu.soltara.mediacast.providers.QueueProvider;
import eu.soltara.mediacast.services.MediaService;
import eu.soltara.mediacast.services.strategies.SubsItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.item.AudioItem;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.cling.support.model.item.VideoItem;

/**
 * Every member is static and nothing is instantiated. LASTFM_ENABLED and several DEF_SORT_ORDER
 * fields are non-final statics, so a change to them affects every caller in the process.
 */
public class MediaUtils {
	
	private static final String TAG = "MediaUtils";
	
	
	/**
	 * Name of the subfolder that getSubtitleCachePath creates under the image cache directory to
	 * hold converted subtitle files.
	 */
	private static final String SUBTITLE_CACHE_DIR = "subtitles";
	
	/**
	 * Prefixes for testing a MIME string's top-level type. The *_MIME constants below are the
	 * generic wildcard forms that the providers store on their models.
	 */
	private static final String MIME_VIDEO_PREFIX = "video/";
	private static final String MIME_AUDIO_PREFIX = "audio/";
	private static final String MIME_IMAGE_PREFIX = "image/";
	public final static String AUDIO_MIME = "audio/*";
	public final static String VIDEO_MIME = "video/*";
	public final static String IMAGE_MIME = "image/*";
	
	/**
	 * Extensions that the subtitle helpers substitute for a media file's own extension when they
	 * look for a matching subtitle file.
	 */
	public final static String SUBTITLE_EXTENSION_SRT = "srt";
	public final static String SUBTITLE_EXTENSION_VTT = "vtt";
	public final static String SUBTITLE_EXTENSION_TTML = "ttml";
	
	/**
	 * Read by ArtistProvider.getObject on every row. When false, artists are built with no art
	 * URL.
	 */
	public static boolean LASTFM_ENABLED = true;
	
	public static final String ALBUM_ART_CONTENT_PREFIX = "content://media/external/audio/albumart";
	public static final String CONTENT_PREFIX = "content://";

	/**
	 * The MediaStore files table on external storage. Media URIs for songs, videos, images and
	 * files are this URI plus the row id, whatever table the row came from.
	 */
	public static final Uri ALLMEDIA_CONTENTURI = MediaStore.Files
			.getContentUri("external");
	
	/**
	 * Fallback map from extension to MIME, used by getMimeType only when MimeTypeMap cannot pull
	 * an extension from the URL. Keys are lower case and lookups are case-sensitive.
	 */
	private static final Map<String, String> extensionMap;
	static

	{

		extensionMap = new HashMap<String, String>();

		// audio extensions
		extensionMap.put("mp3", "audio/mp3");

		// video extensions
		extensionMap.put("mp4", "video/mp4");
		extensionMap.put("avi", "video/avi");
		extensionMap.put("mkv", "video/mkv");

		extensionMap.put("bmp", "image/bmp");
		// image extensions
		extensionMap.put("jpg", "image/jpg");
		extensionMap.put("jpeg", "image/jpeg");
		extensionMap.put("png", "image/png");
		extensionMap.put("gif", "image/gif");
		extensionMap.put("tiff", "image/tiff");
		
		// A HashMap holds one value per key, so each put for "srt" replaces the previous one and
		// "srt" finally maps to "text/srt".
		extensionMap.put("srt", "application/x-subrip");
		extensionMap.put("srt", "application/x-srt");
		extensionMap.put("srt", "text/srt");

	}
	
	/**
	 * URL-encodes the text as UTF-8, so spaces become "+" and other reserved characters become %XX
	 * escapes. Any failure, including a null argument, is logged and the input comes back
	 * unchanged.
	 */
	private static String encode(String original) {
		String encoded = original;
		try {
			encoded = URLEncoder.encode(original, "UTF-8");
		} catch (Exception e) {
			Log.d(TAG, "normalize", e);
		}

		return encoded;
	}
	
	public static boolean isVideo(String path) {
		
		if (path == null) {
			return false;
		}
		return path.startsWith(MIME_VIDEO_PREFIX);
	}

	
	public static boolean isImage(String path) {
		if (path == null) {
			return false;
		}
		return path.startsWith(MIME_IMAGE_PREFIX);
	}

	public static boolean isAudio(String path) {
		if (path == null) {
			return false;
		}
		return path.startsWith(MIME_AUDIO_PREFIX);
	}
	
	/**
	 * Only audio and video count as playable. Images, null and any other MIME give false.
	 */
	public static boolean isPlayable(String path) {
		
		return isAudio(path) || isVideo(path);
	}
	
	/**
	 * Null gives false. Otherwise the URI's string form decides, through the String overload.
	 */
	public static boolean isLocalUri(Uri uri) {
		if (uri == null) {
			return false;
		}
		return isLocalUri(uri.toString());
	}
	
	/**
	 * Any address that is not http or https is treated as local.
	 */
	public static boolean isLocalUri(String uri) {
		if (uri == null) {
			return false;
		}
		String address = uri.toString().toLowerCase();
		return !address.startsWith("http:/") && !address.startsWith("https:/");
	}
	
	/**
	 * Returns an open cursor, or whatever the resolver returns, over the audio rows whose ids are
	 * in the list. The caller must close it.
	 */
	public static Cursor getRatedSongCursor(ContentResolver cr, int[] list) {
		Cursor cur = null;
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

		String[] query_columns = new String[] { MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.ALBUM_ID,
				MediaStore.Audio.Media.ALBUM_ID,
				MediaStore.Audio.Media.ALBUM_KEY,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.YEAR

		};

		String selection = "";

		// Joins one equality test per id with OR. For {5, 9} the selection becomes "_id = 5 OR _id
		// = 9". The ids are ints, so they go into the SQL directly.
		for (int i = 0; i < list.length; i++) {
			if (i > 0) {
				selection += " OR ";
			}
			selection += MediaStore.Audio.Media._ID + " = " + list[i];
		}
		
		Log.d(TAG, selection);

		cur = cr.query(uri, query_columns, selection, null, null);
		
		return cur;

	}

	/**
	 * Returns true when the audio table has no rows. It also returns true when the query fails or
	 * returns a null cursor, because the exception is caught and empty keeps its initial value.
	 */
	public static boolean isEmptyLibrary(ContentResolver cr) {
		Cursor cur = null;
		boolean empty = true;
		try {
			Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

			String[] query_columns = new String[] { MediaStore.Audio.Media._ID };

			// A condition that is always true, so every audio row counts toward the total.
			String selection = "0 == 0";

			String sort = MediaStore.Audio.Media._ID;

			cur = cr.query(uri, query_columns, selection, null,
					sort);
			if (cur.getCount() > 0) {
				empty = false;
			}

		} catch (Exception e) {
			LogNotifier.d(TAG, e);
		} finally {
			if(cur != null) {
				cur.close();
			}
		}
		return empty;
	}

	/**
	 * Looks up one song inside a playlist by its audio id and builds a Song from the first match.
	 * Only title, artist and album fields are filled; id, path and media URI stay unset.
	 */
	public static Song getPlayListSongInfo(ContentResolver cr, int audio_id,
			int playlist_id) {
		Song item = null;
		Uri uri = MediaStore.Audio.Playlists.Members
				.getContentUri("external", playlist_id);

		String[] query_columns = new String[] {
				MediaStore.Audio.Playlists.Members.AUDIO_ID,
				MediaStore.Audio.Playlists.Members.ARTIST,
				MediaStore.Audio.Playlists.Members.ARTIST_ID,
				MediaStore.Audio.Playlists.Members.TITLE,
				MediaStore.Audio.Playlists.Members._ID,
				MediaStore.Audio.Playlists.Members.DATA,
				MediaStore.Audio.Playlists.Members.ALBUM_ID,
				MediaStore.Audio.Playlists.Members.ALBUM };

		String selection = MediaStore.Audio.Playlists.Members.AUDIO_ID
				+ "=" + audio_id;

		String sort = MediaStore.Audio.Playlists.Members.TITLE;

		// The query is outside the try block, so an exception thrown by the resolver goes to the
		// caller. A null cursor or an empty result fails inside the try and gives null.
		Cursor cur = cr.query(uri, query_columns, selection, null,
				sort);
		try {
			// The return value is ignored. With no matching row, the getString call below throws,
			// the catch swallows it and null is returned.
			cur.moveToFirst();

			String title = cur.getString(cur
					.getColumnIndex(MediaStore.Audio.Playlists.Members.TITLE));
			
			String artistName = cur.getString(cur
					.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST));

			String albumName = cur.getString(cur
					.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM));
			
			int artistId = cur.getInt(cur
					.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST_ID));
			
			int albumId = cur.getInt(cur
					.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM_ID));
			

			item = new Song();
			item.setTitle(title);
			item.setArtistId(artistId);
			item.setArtistName(artistName);
			item.setAlbumName(albumName);
			item.setAlbumId(albumId);

		} catch (Exception e) {
			// the row could not be read: no song is returned
		} finally {
			if(cur != null) {
				cur.close();
			}
		}

		return item;

	}


	/**
	 * Checks that the art exists by opening a stream to it. Only FileNotFoundException maps to
	 * false; other exceptions from the resolver go to the caller. The probe stream is always
	 * closed.
	 */
	public static boolean existAlbumArt(Context context, Uri uriArt) {
		
		if(uriArt != null) {
			InputStream in = null;
			try {
				in = context.getContentResolver().openInputStream(uriArt);
				return true;
			} catch (FileNotFoundException e) {
				return false;
			} finally {
				
				if(in != null) {
					try {
						in.close();
					} catch(Exception e) {}
				}
				
				
			}
		}
		
		return false;
		
		
	}
	
	/**
	 * Returns an open stream that the caller must close. Null when the URI is null or the resolver
	 * finds no content.
	 */
	public static InputStream getAlbumArtStream(Context context, Uri uriArt) {
		if(uriArt != null) {
			try {
				return context.getContentResolver().openInputStream(uriArt);
			} catch (FileNotFoundException e) {
				return null;
			} 
		}
		
		return null;		
	}	
	
	/**
	 * Resolves the art's file path through getAlbumArtData and returns that file's length in
	 * bytes. Returns 0 when there is no path or no file at it.
	 */
	public static long getAlbumArtSize(Context context, Long id, String imageUrl) {
		
		String data = getAlbumArtData(context, id, imageUrl);
		if(data != null) {
			File file = new File(data);
			if(file.exists()) {
				return file.length();
			}
		}

		return 0;	
		
	}
	
	/**
	 * Opens the stream only when the file path given in data exists on disk. This skips art rows
	 * whose file has been deleted.
	 */
	public static InputStream getAlbumArtStream(Context context, Uri uriArt, String data) {
		if(data != null) {
			File file = new File(data);
			if(file.exists()) {
				return getAlbumArtStream(context, uriArt);
			}
		}

		return null;		
	}	
	
	public static String getAlbumArtData(Context context, Album album) {
		return getAlbumArtData(context, album.getId(), album.getImageUrl());
	}
	
	/**
	 * Queries coverUri, filtered by album_id, and returns the _data file path from the first row.
	 * Returns null on error, on a null cursor or when no row matches. coverUri must parse to a
	 * queryable content URI.
	 */
	public static String getAlbumArtData(Context context, Long id, String coverUri) {
		Cursor c = null;
		String data = null;
		try {
			ContentResolver cr = context.getContentResolver();
			Uri uriArt = Uri.parse( coverUri );
			String[] projections = {MediaStore.MediaColumns.DATA};
			String[] selectionsArgs = { String.valueOf(id) };
			String selections = "album_id=?";
			c = cr.query(uriArt, projections, selections, selectionsArgs ,null);
			if(c != null) {
				if(c.getCount() > 0) {
					c.moveToFirst();
					data = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));
				}
			}
		} catch(Exception e) {
			Log.e(TAG, "getAlbumArtData", e);
		} finally {
			if(c != null) {
				c.close();
			}
		}

		return data;			
	}
	
	/**
	 * Records url as the art file for an album. The album id comes from the last path segment of
	 * coverUri, so ".../albumart/42" gives 42. The method inserts into the album art table first
	 * and falls back to updating the row at coverUri.
	 */
	public static void saveAlbumArt(Context context, String url, String coverUri) {
		try {
			ContentResolver cr = context.getContentResolver();
			
			Uri uriArt = Uri.parse( coverUri );
			long albumID = ContentUris.parseId( uriArt );
			
			ContentValues     values = new ContentValues();
			values.put("album_id", albumID );
			values.put(MediaStore.MediaColumns.DATA, url); 
			int updated = 0;
			try {
				// A null result means the insert was refused, e.g. because art for this album
				// already exists. The existing row is then updated instead. Observers are notified
				// only on this update path, not after a successful insert.
				Uri newuri = cr.insert(Uri.parse(ALBUM_ART_CONTENT_PREFIX), values);
				if(newuri == null) {
					updated = cr.update(uriArt, values, null, null); 
					// update returns a row count, so the count is never negative and observers are
					// notified after every update that completes.
					if(updated >=0 ) {
						cr.notifyChange(Uri.parse(ALBUM_ART_CONTENT_PREFIX), null);
					}
				} 
			} catch(Exception e) {
				// insert failed: fall back to updating the existing album art row
				updated = cr.update(uriArt, values, null, null); 
				if(updated >=0 ) {
					cr.notifyChange(Uri.parse(ALBUM_ART_CONTENT_PREFIX), null);
				}
			}					
				
		} catch(Exception e) {
			Log.e(TAG, "saveAlbumArt", e);
		} 
			
	}	
	

	/**
	 * Formats milliseconds as MM:SS, adding HH: only from one hour up. For example, 65,000 gives
	 * "01:05" and 3,725,000 gives hours 1, minutes 2, seconds 5, so "01:02:05". Minutes and
	 * seconds wrap through % 60, while hours are not capped.
	 */
	public static String formatTime(int duration) {

		String str = "";
		try{
		int seconds = (duration / 1000) % 60;
		int minutes = (duration / (1000 * 60)) % 60;
		int hours = (duration / (1000 * 60 * 60));

		String shour = "";
		String sminutes = "";
		String sseconds = "";
		if (hours < 10) {
			shour = "0" + String.valueOf(hours);
		} else {
			shour = String.valueOf(hours);
		}

		if (minutes < 10) {
			sminutes = "0" + String.valueOf(minutes);
		} else {
			sminutes = String.valueOf(minutes);
		}

		if (seconds < 10) {
			sseconds = "0" + String.valueOf(seconds);
		} else {
			sseconds = String.valueOf(seconds);
		}

		str = sminutes + ":" + sseconds;
		if (hours > 0) {
			str = shour + ":" + str;
		}
		}catch(Exception e){}
		return str;
	}
	
	/**
	 * The cast keeps only the low 32 bits, so the duration must fit in an int. That is at most
	 * about 24.8 days of milliseconds.
	 */
	public static String formatTime(long duration) {
		return formatTime((int) duration);
	}	

	/**
	 * Always three fields, unlike formatTime. For example, 65,000 gives "00:01:05".
	 */
	public static String formatHourTime(int duration) {

		String str = "";
		try{
			int seconds = (duration / 1000) % 60;
			int minutes = (duration / (1000 * 60)) % 60;
			int hours = (duration / (1000 * 60 * 60));

			String shour = "";
			String sminutes = "";
			String sseconds = "";
			if (hours < 10) {
				shour = "0" + String.valueOf(hours);
			} else {
				shour = String.valueOf(hours);
			}

			if (minutes < 10) {
				sminutes = "0" + String.valueOf(minutes);
			} else {
				sminutes = String.valueOf(minutes);
			}

			if (seconds < 10) {
				sseconds = "0" + String.valueOf(seconds);
			} else {
				sseconds = String.valueOf(seconds);
			}

			str = shour + ":" + sminutes + ":" + sseconds;
		}catch(Exception e){}
			return str;
	}

	/**
	 * Picks the largest 1024-based unit that keeps the value at 1 or more. For 1536,
	 * log10(1536)/log10(1024) is about 1.06, which truncates to 1, so the result is 1536/1024,
	 * shown as "1.5 KB". Only the five listed units exist, which covers sizes below 1024^5 bytes.
	 */
	public static String formatSize(long size) {
		if (size <= 0)
			return "0 B";
		String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size
				/ Math.pow(1024, digitGroups))
				+ " " + units[digitGroups];
	}

	/**
	 * Return the text lower-cased, stripped of unsupported characters,
	 * with collapsed whitespace and URL-encoded.
	 */
	public static String normalize(final String text) {
		// Order matters. Lower-casing and stripping run before whitespace is collapsed, so gaps
		// left by removed characters are merged, and encoding runs last. For example, "Hello,
		// World!" becomes "hello  world", then "hello world", then "hello+world".
		String item = text;
		if (item != null) {
			item = item.toLowerCase(Locale.getDefault());
			item = removeBadChars(item);
			item = normalizeCarriage(item);
			item = encode(item);
		}
		return item;
	}

	private static String normalizeCarriage(String description) {
		String normalized = description;

		// The Java literal "\\n" is a backslash followed by n, so this removes that two-character
		// text, not real line breaks. Real line breaks are whitespace and are collapsed by the
		// pattern below.
		normalized = normalized.replace("\\n", "");

		Pattern pattern = Pattern.compile("\\s+");
		Matcher matcher = pattern.matcher(normalized);
		boolean carrige = matcher.find();
		if (carrige) {
			normalized = matcher.replaceAll(" ");
		}

		normalized = normalized.trim();

		return normalized;
	}
	
	private static String removeBadChars(final String testo) {
		// Matches every character that is not a word character, whitespace, dot, hyphen, &, #, +
		// or apostrophe.
		Pattern pattern = Pattern.compile("[^\\w\\s\\.\\-&#+']");
		Matcher matcher = pattern.matcher(testo);
		String result;
		String normalized = testo;

		while (matcher.find()) {
			result = matcher.group();
			// replace removes every copy of the matched character at once. Later finds of the same
			// character then have nothing left to remove.
			normalized = normalized.replace(result, "");
		}

		return normalized;
	}	
	
	/**
	 * Reads the SIZE column of the files-table row with this id. Returns 0 when the row is
	 * missing, the cursor is null or the read fails, since each of these throws inside the try.
	 */
	public static long getMediaSize(Context context, int id) {
		long resutl = 0;
		Cursor c = null;
		try {
			Uri queryUri = MediaStore.Files
					.getContentUri("external");
			ContentResolver cr = context.getContentResolver();

			String[] projections = { MediaStore.Files.FileColumns._ID,
					MediaStore.Files.FileColumns.SIZE };

			String selections = MediaStore.Files.FileColumns._ID + "=" + id;
			c = cr.query(queryUri, projections, selections, null,
					null);
			c.moveToFirst();
			resutl = c.getLong(c
					.getColumnIndex(MediaStore.Files.FileColumns.SIZE));

		} catch (Exception e) {
			Log.d(TAG, "getMediaSize", e);
		} finally {
			if(c!=null) {
				c.close();
			}
		}
		
		return resutl;
	}
	
	/**
	 * Copies a playlist item's query position, type, MIME and URI into a new query item. The sort
	 * order is left null. The item's URI must not be null.
	 */
	public static PlayerQueryItem getItemQuery(final PlaylistItem item) {

		PlayerQueryItem queryItem = new PlayerQueryItem();
		queryItem.setPosition(item.getQueryPosition());
		queryItem.setSortOrder(null);
		queryItem.setType(item.getQueryType());
		queryItem.setMime(item.getMime());
		queryItem.setMediaUri(item.getUri().toString());

		return queryItem;
	}	
	
	public static PlayerQueryItem getItemQueryByMedia(IPlayable media, int position, int type) {
		
		PlayerQueryItem queryItem = new PlayerQueryItem();
		queryItem.setPosition(position);
		queryItem.setSortOrder(null);
		queryItem.setType(type);
		queryItem.setMime(media.getMime());
		if(media.isLocalFile()) {
			Uri uri =  ContentUris.withAppendedId(ALLMEDIA_CONTENTURI, media.getId());
			queryItem.setMediaUri(uri.toString());
		} else {
			queryItem.setMediaUri(media.getMediaUri());
		}
	
		return queryItem;
	}    	
	
	  
	 /**
	  * Builds the "?" list for an SQL IN clause, e.g. 3 gives "?,?,?". A count below 1 throws,
	  * since an empty IN () would be invalid SQL.
	  */
	 public static String makePlaceholders(int len) {
	        if (len < 1) {
	            throw new RuntimeException("No placeholders");
	        } else {
	            StringBuilder sb = new StringBuilder();
	            sb.append("?");
	            for (int i = 1; i < len; i++) {
	                sb.append(",?");
	            }
	            return sb.toString();
	        }
	    }	     
	 
	 /**
	  * Each part of the query is chosen by the same type code, so the projection matches what the
	  * type's getObject reads. The resolver may return null, and the caller must close a non-null
	  * cursor.
	  */
	 public static Cursor getMediaCursor(Context context, int type, String mime, String orderBy) {
			ContentResolver cr = context.getContentResolver();

			Uri baseUri = getUriByType(type);
			String selection = getSelectionByType(type);
			String [] selArgs = getSelectionArgsByType(type, mime);
			String [] projection =  getProjectionByType(type);
			String sortOrder = getSortOrderByType(type, orderBy);

			Cursor queueLocalCursor = cr.query(baseUri, projection,
					selection, selArgs, sortOrder);
			
			return queueLocalCursor;
	 }
	 
	 // query types: songs, videos, images, anything else the queue
	 public static IPlayable getMediaByType(int type, Cursor c) {
		 IPlayable item = null;
		 if (type == MediaService.TYPE_SONG) {
			 item = SongsProvider.getObject(c);
			} else if (type == MediaService.TYPE_VIDEO) {
				item = VideoProvider.getObject(c);
			} else if (type == MediaService.TYPE_IMAGE) {
				item = ImagesProvider.getObject(c);
			} else {
				item = QueueProvider.getObject(c);
			}
		 
		 return item;
	 }
	 
	 /**
	  * Opens a cursor with the type's default sort, maps the row at position and closes the
	  * cursor. The model holds copied values, so it stays valid after closing. A position out of
	  * range makes the column reads throw, and that exception reaches the caller.
	  */
	 public static IPlayable getMediaByType(Context context, int type, String mime, int position) {
		 IPlayable item = null;
		 
			Cursor c = null;
			try {
				c = getMediaCursor(context, type, mime, null);
				c.moveToPosition(position);
				if (type == MediaService.TYPE_SONG) {
					item = SongsProvider.getObject(c);
				} else if (type == MediaService.TYPE_VIDEO) {
					item = VideoProvider.getObject(c);
				} else if (type == MediaService.TYPE_IMAGE) {
					item = ImagesProvider.getObject(c);
				} else {
					item = QueueProvider.getObject(c);
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		 
		 
		 return item;
	 }
	 
	 
	 /**
	  * Any type code other than song, video and image gets the queue's full projection, matching
	  * getUriByType and getMediaByType.
	  */
	 public static String [] getProjectionByType(int type) {
		 String [] projection = null; 
		 if (type == MediaService.TYPE_SONG) {
			 projection = SongsProvider.getProjection();
			} else if (type == MediaService.TYPE_VIDEO) {
				projection = VideoProvider.getProjection();
			} else if (type == MediaService.TYPE_IMAGE) {
				projection = ImagesProvider.getProjection();
			} else {
				projection = QueueProvider.getFullProjection();
			}
		 
		 return projection;
	 }
	 
	 /**
	  * Songs are limited to rows flagged as music, videos to rows with a positive duration, and
	  * queue rows to one MIME passed as the argument. Images and any unlisted type get null, so no
	  * filter is applied.
	  */
	 public static String getSelectionByType(int type) {
		 String selection = null;
		 if (type == MediaService.TYPE_SONG) {
			 selection = MediaStore.Audio.Media.IS_MUSIC + "= 1";
			} else if (type == MediaService.TYPE_VIDEO) {
				  selection = MediaStore.Video.Media.DURATION + ">0";
			} else if (type == MediaService.TYPE_IMAGE) {
				selection = null;
			} else if (type == MediaService.TYPE_QUEUE) {
				selection = "mime=?";
			}
		 
		 return selection;
	 }
	 
	 /**
	  * Only the queue selection has a "?" to bind, so only the queue gets an argument array. A
	  * null mime still yields a one-element array holding null.
	  */
	 public static String [] getSelectionArgsByType(int type, String mime) {
		 String [] selArgs = null;
	 
		 if (type == MediaService.TYPE_QUEUE) {
			 selArgs = new String [] {mime};
			}
		 return selArgs;
	 }
	 
	 
	 
	 /**
	  * Unlike getSelectionByType, everything that is not song, video or image falls through to the
	  * queue URI, not just TYPE_QUEUE.
	  */
	 public static Uri getUriByType(int type) {
		 Uri baseUri = null;
		 if (type == MediaService.TYPE_SONG) {
			 baseUri = SongsProvider.CONTENT_URI;
			} else if (type == MediaService.TYPE_VIDEO) {
				baseUri = VideoProvider.CONTENT_URI;
			} else if (type == MediaService.TYPE_IMAGE) {
				baseUri = ImagesProvider.CONTENT_URI;
			} else {
				baseUri = QueueProvider.CONTENT_URI;
			}
		 
		 return baseUri;
	 }
	 
	 
	 /**
	  * A caller-supplied order always wins. Defaults exist only for songs and videos; other types
	  * keep the provider's own order.
	  */
	 public static String getSortOrderByType(int type, String sortOrder) {
		 // For example, a song query with no order becomes "title ASC", while an image query with
		 // no order stays null.
		 if(sortOrder == null) {
			 switch (type) {
			case MediaService.TYPE_SONG:
				sortOrder = SongsProvider.DEF_SORT_ORDER;
				break;
				case MediaService.TYPE_VIDEO:
				sortOrder = VideoProvider.DEF_SORT_ORDER;
				break;				
			default:
				break;
			}
		 }
		 return sortOrder;
	 }
	 
	 /**
	  * Reads the URI and MIME under plain string keys, and position and type under the receiver's
	  * extra constants. Missing ints read as 0 and missing strings as null. A null bundle throws.
	  */
	 public static PlayerQueryItem getQueryItemFromBundle(Bundle bundle) {
			PlayerQueryItem item = new PlayerQueryItem();
			item.setMediaUri(bundle.getString("mediaUri"));
			item.setPosition(bundle.getInt(PlayerBroadCastReceiver.Extras.EXTRA_QUERY_POSITION));
			item.setType(bundle.getInt(PlayerBroadCastReceiver.Extras.EXTRA_TYPE));
			item.setMime(bundle.getString("mime"));
			return item;
		
	 }
	 
	 /**
	  * Audio MIME loads a song by id and video MIME loads a video. Images, null and anything else
	  * return null.
	  */
	 public static IPlayable getMediaByMime(final Context context, final String mime, final Long id) {
			IPlayable result = null;
			
			if(isAudio(mime)) {
				result = MediaCastDao.getSong(context, id);
			} else if(isVideo(mime)) {
				result = MediaCastDao.getVideo(context, id);
			} 
			
			return result;
	 }
	 
	 
	 
	 public static String getDidlMime(DIDLObject item) {
		 String remoteMime = null;
		 
		 //Default audio mime
		 remoteMime = AUDIO_MIME;
		 
		 if(item instanceof MusicTrack
				 || item instanceof AudioItem
				) {
			 remoteMime = AUDIO_MIME; 
		 } else if(item instanceof VideoItem) {
			 remoteMime = VIDEO_MIME; 
		 } else if(item instanceof ImageItem) {
			 remoteMime = IMAGE_MIME; 
		 } 
		 
		 return remoteMime;
	 }
	 
	 /**
	  * Returns a cursor over one level of the files table in the default row order, or null if the
	  * query throws. A non-null cursor must be closed by the caller.
	  */
	 public static Cursor browseFiles(Context context, String parentID, String filter, long firstResult, long maxResults) {
		 
		 String sortOrder = null;
		 String selections = null;
		 String[] selectionArgs = null;
		 Cursor c = null;
		 try {
			 getMediaByFilter(filter);
				
				// Parent "0" is the virtual root. It lists only top-level rows with media type 0
				// (MEDIA_TYPE_NONE, which covers folders) whose path equals the public Movies,
				// Pictures or Music directory. Those paths are quoted straight into the SQL.
				if ("0".equals(parentID)) {
					File moviesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
					File audioPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
					File picturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);				
					selections = MediaStore.Files.FileColumns.PARENT + "=0 AND " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=0 AND ("  +
							MediaStore.Files.FileColumns.DATA + "='" + moviesPath + "' OR " +
							MediaStore.Files.FileColumns.DATA + "='" + picturesPath + "' OR " +								
							MediaStore.Files.FileColumns.DATA + "='"+ audioPath +"')" ;
				} else {				
					// Any other parent id lists that folder's direct children, with the id bound
					// as an argument.
					selections = MediaStore.Files.FileColumns.PARENT + "=?";
					selectionArgs = new String[] { String.valueOf(parentID) };
				}
				
				Uri queryUri = MediaStore.Files
						.getContentUri("external");
				
				ContentResolver cr = context.getContentResolver();
				
				c = cr.query(queryUri, FilesProvider.getProjection(), selections, selectionArgs, sortOrder);
		 } catch(Exception e) {
			 Log.d(TAG, "browseFiles", e);
		 }
		 
		
		return c; 
	 }
	 
	 /**
	  * Builds a condition that excludes media types 4 and 0, which are MediaStore's
	  * MEDIA_TYPE_PLAYLIST and MEDIA_TYPE_NONE.
	  */
	 private static String getMediaByFilter(String filter) {
		 if ("*".equals(filter)) {
			
		 }
		 return MediaStore.Files.FileColumns.MEDIA_TYPE + "!=" + "4" + " AND " + MediaStore.Files.FileColumns.MEDIA_TYPE + "!=" + "0";

	 }
	 
	 /**
	  * Tries Android's MimeTypeMap first. Only when it cannot pull an extension from the URL does
	  * the method use extensionMap on the text after the last dot. An extension MimeTypeMap finds
	  * but does not know gives null, with no fallback.
	  */
	 public static String getMimeType(String url) {
	        String type = null;
	        
	        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
	        if(extension != null && !extension.isEmpty()) {
	        	 MimeTypeMap mime = MimeTypeMap.getSingleton();
	             type = mime.getMimeTypeFromExtension(extension);	
	        } else {
                type = extensionMap.get(getExtensionFromFile(url));	        	
	        }
      
	        return type;
	    }
	 
	 
	 /**
	  * Returns the text after the last dot. "a.b.mp3" gives "mp3", "name." gives "", and null or a
	  * name with no dot gives null. A dot in a folder name also counts, so "dir.x/file" gives
	  * "x/file".
	  */
	 public static String getExtensionFromFile(String fileName) {
		 String ext = null;
		 
		 try {
	        if(fileName != null && fileName.contains("."))  {
	        	 int dot = fileName.lastIndexOf(".");
	        	 ext = fileName.substring(dot + 1, fileName.length());	        	
	        }	        
		 }catch(Exception e) {
			 
		 }

	        return ext;
	 }
	 
	 
	 public static String getInternalMime(String mime) {
		 
		 if(isAudio(mime)) {
			mime = AUDIO_MIME;
		 } else if(isVideo(mime)) {
			 mime = VIDEO_MIME;
		 } else if(isImage(mime)) {
			 mime = IMAGE_MIME;
		 }

		 
		 return mime;
	 }
	 
	 /**
	  * Return the public storage directory name based on mime
	  */
	 public static String getPathByMime(String mime) {
		 // Downloads is the default for null and for any MIME that is not audio, video or image.
		 String path = Environment.DIRECTORY_DOWNLOADS;
		 if(isAudio(mime)) {
			 path = Environment.DIRECTORY_MUSIC;
		 } else if(isVideo(mime)) {
			 path = Environment.DIRECTORY_MOVIES;
		 } else if(isImage(mime)) {
			 path = Environment.DIRECTORY_PICTURES;
		 } 
		 return path;
	 }
	 
	/**
	 * Returns the path of an .srt file beside the media file, or null if none exists or the path
	 * is null.
	 */
	public static String getSubtitleStorage(String mediaPath) {
		String path = null;
		try {
			// The pattern matches a dot, at least one more character, and then no further dots up
			// to the end, so only the last extension is replaced. "/sdcard/movie.mp4" becomes
			// "/sdcard/movie.srt". A path ending in a bare dot has nothing replaced.
			path = mediaPath.replaceFirst("\\..[^.]*$", "." + SUBTITLE_EXTENSION_SRT);		
			File file = new File(path);
			if(file.exists()) {
				return path;
			}			
		}catch(Exception e) {
			
		}
		return null;
	}	 
	 
	 /**
	  * Looks for the .srt twin of the media file in the files table by its exact path and returns
	  * that row's content URI. Returns null when no row matches or the lookup throws.
	  */
	 public static String getSubtitleProvider(Context context, String mediaPath) {
			Cursor c = null;
			String url = null;
			try {
				ContentResolver cr = context.getContentResolver();
				mediaPath = mediaPath.replaceFirst("\\..[^.]*$", "." + SUBTITLE_EXTENSION_SRT);
				Uri uri = FilesProvider.CONTENT_URI;
				String[] projections = FilesProvider.getProjection();
				String selections = MediaStore.Files.FileColumns.DATA + "=?";
				String[] selectionsArgs = { mediaPath };
				c = cr.query(uri, projections, selections, selectionsArgs, null);
				if (c != null) {
					if (c.getCount() > 0) {
						c.moveToFirst();
						LocalFile ifile = FilesProvider.getObject(c);
						url = ifile.getMediaUri();
					}
				}

			} catch (Exception e) {
				Log.e(TAG, "getSubtitle", e);
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return url;
		}	 
	 
	/**
	 * VTT is tried first; SRT is used only when no VTT row exists.
	 */
	public static SubsItem getSubtitleItem(Context context, String mediaPath) {
		SubsItem item = getSubtitleItem(context, mediaPath, SUBTITLE_EXTENSION_VTT);
		if(item == null) {
			item = getSubtitleItem(context, mediaPath, SUBTITLE_EXTENSION_SRT);
		}
		
		return item;

	}

	/**
	 * Finds the subtitle twin with the given extension through MediaStore rather than the file
	 * system, so only indexed files are found. Returns its id, path and extension, or null.
	 */
	public static SubsItem getSubtitleItem(Context context, String mediaPath, String extension) {

			Cursor c = null;
			SubsItem item = null;
			try {
				ContentResolver cr = context.getContentResolver();
				mediaPath = mediaPath.replaceFirst("\\..[^.]*$", "." + extension);
				Uri uri = FilesProvider.CONTENT_URI;
				String[] projections = FilesProvider.getProjection();
				String selections = MediaStore.Files.FileColumns.DATA + "=?";
				String[] selectionsArgs = { mediaPath };
				c = cr.query(uri, projections, selections, selectionsArgs, null);
				if (c != null) {
					if (c.getCount() > 0) {
						c.moveToFirst();
						LocalFile media = FilesProvider.getObject(c);
						item = new SubsItem();
						item.localId = media.getId();
						item.extension = extension;
						item.filePath = media.getFilePath();
					}
				}

			} catch (Exception e) {
				Log.e(TAG, "getSubtitle", e);
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return item;		

	}	
	
	/**
	 * Same lookup as getSubtitleItem, but returns only the files-table id of the subtitle row.
	 */
	public static Long getSubtitleMediaId(Context context, String mediaPath, String extension) {

		Cursor c = null;
		Long id = null;
		try {
			ContentResolver cr = context.getContentResolver();
			mediaPath = mediaPath.replaceFirst("\\..[^.]*$", "." + extension);
			Uri uri = FilesProvider.CONTENT_URI;
			String[] projections = FilesProvider.getProjection();
			String selections = MediaStore.Files.FileColumns.DATA + "=?";
			String[] selectionsArgs = { mediaPath };
			c = cr.query(uri, projections, selections, selectionsArgs, null);
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					LocalFile media = FilesProvider.getObject(c);
					id = media.getId();
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "getSubtitle", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return id;
	
} 
	 
	 /**
	  * Converts "HH:mm:ss" into milliseconds. "01:02:05" gives 3,725 seconds, so 3,725,000. Text
	  * that does not parse gives 0.
	  */
	 public static int parseTime(String timeString) {
		 
		 int duration = 0;
		 // HH parses hours in 24 hours format (0-23)
		 SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");

		 Date d = null;
		 try {
		     // The format is lenient by default, so out-of-range fields roll over. "25:00:00" is
		     // read as 01:00 on the next day, and only the time-of-day fields are used below,
		     // giving one hour.
		     d = df.parse(timeString);
		     
		     Calendar cal = Calendar.getInstance();
		     cal.setTime(d);
		     int seconds = cal.get(Calendar.SECOND);
		     int minutes = cal.get(Calendar.MINUTE);
		     int hour = cal.get(Calendar.HOUR_OF_DAY);

		     seconds = seconds + (minutes * 60) + (hour * 60 * 60);
		    
		     duration = seconds * 1000;

		 } catch (ParseException e) {
		     e.printStackTrace();
		 }
		 
		 return duration;
	 }
	 
	 /**
	  * Portrait is reported when rotation metadata is 90 or 270, or, without rotation metadata,
	  * when the height exceeds the width. Other cases, including rotation 0 and any failure, give
	  * ORIENTATION_UNDEFINED.
	  */
	 public static int getVideoOrientation(Video video) {
		 int orientation = Configuration.ORIENTATION_UNDEFINED;
		 
		 MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		 try {
			 retriever.setDataSource(video.getFilePath());
			 // Despite its name, this variable first holds the rotation value and is then reused
			 // for the height.
			 String  webmHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION); 
			 if (webmHeight == null) {
				 webmHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
				 String webmWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				 if(Integer.parseInt(webmHeight) > Integer.parseInt(webmWidth)) {
					 orientation = Configuration.ORIENTATION_PORTRAIT;				 
				 }				
			 }else if(webmHeight.equals("90") || webmHeight.equals("270")) {
				 orientation = Configuration.ORIENTATION_PORTRAIT;
			 }			
		 }catch(Exception e) {
			 e.printStackTrace();
		 } finally {
			 try {
				 // The retriever must be released to free its native resources, even after a
				 // failed setDataSource.
				 retriever.release();
			 } catch(Exception e) {}
		 }

		 
		return orientation;
	 }
	 

	 public static String getArtUriByMime(String mime, IPlayable currentMedia) {
			String uri;
			if(MediaUtils.isVideo(mime)) {
				uri = "video://" + currentMedia.getFilePath();
			} else if(MediaUtils.isImage(mime)) {
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					uri = "file://" + currentMedia.getFilePath();
				} else {
					String mediaFile = currentMedia.getMediaUri();
					long imageFileId = ContentUris.parseId(Uri.parse(mediaFile));
					uri = "image://" + imageFileId;
				}
					
			} else {
				uri = ALBUM_ART_CONTENT_PREFIX + "/" + currentMedia.getAlbumId();
			}
			return uri;
		}	
	
	 /**
	  * Returns a per-media path in the subtitles cache. The name is the disk-cache hash of
	  * filePath plus the extension, so the same media file always maps to the same cache file.
	  * Only the folder is created, not the file. Null on failure.
	  */
	 public static String getSubtitleCachePath(Context context, String filePath, String extension) {
		 String cachePath = null;
		 try {
			 String diskCacheDir = ImageCache.getDiskCacheDir(context).toString();
			 File subtitlesDir = new File(diskCacheDir + File.separator + SUBTITLE_CACHE_DIR);
			 if(!subtitlesDir.exists()) {
				 subtitlesDir.mkdirs();
			 }

			 String outputName = ImageCache.hashKeyForDisk(filePath);

			 cachePath = subtitlesDir.toString() + File.separator + outputName + "." + extension;
		 }catch(Exception e) {
			 Log.e(TAG, "getSubtitleCachePath", e);
		 }
		 return cachePath;
	 }
	 
	 /**
	  * Only checks existence, so a partly written file also counts as ready. A null path makes the
	  * File constructor throw, which is caught and gives false.
	  */
	 public static boolean isSubtitleReady(String subtitleFile) {
		 boolean result = false;
		 
		 try {
			 File file = new File(subtitleFile);
			 result = file.exists();
		 } catch(Exception e) {
			 Log.e(TAG, "isSubtitleReady", e);
		 }
		 return result;
	 }
	 
	/**
	 * Convert .srt file to webVtt
	 */
	 public static void convertSrtToVttStream(String filePath, String outputFile)
	            throws IOException {
	    	convertSrtToVttStream(new File(filePath), outputFile);
	    }	 
	 
   /**
    * Writes the WEBVTT header and then copies each SRT line, replacing commas with dots in timing
    * lines. "00:00:01,000 --> 00:00:02,500" becomes "00:00:01.000 --> 00:00:02.500". An existing
    * output file is overwritten, and both sides use the platform's default charset.
    */
   public static void convertSrtToVttStream(File file, String outputFile)
            throws IOException {
    	
        InputStream ios = null;
        FileOutputStream fos = null;
        Reader reader = null;
        try {
            fos = new FileOutputStream(outputFile);
        
            String webVttFirstLine = "WEBVTT"; //File First line of the webVTT
            // The header is followed by "\n\r". Each copied line below ends with "\r" only.
            String tmp = webVttFirstLine + "\n\r";

            
            byte[] b = tmp.getBytes();
            fos.write(b);

            reader = new FileReader(file);
            BufferedReader br = new BufferedReader(reader);
            String line = br.readLine();
            while (line != null) {
                // Only lines holding the "-->" arrow are changed, so commas in the subtitle text
                // itself are kept.
                if (line.contains("-->")) {
                    line = line.replace(",", ".");
                }
                tmp = line + "\r";
                b = tmp.getBytes();
                fos.write(b);
                line = br.readLine();
            }
        } finally {
        	IoUtils.closeSilently(fos);
        	IoUtils.closeSilently(ios);
        	if (reader != null) {
        		try {
        			reader.close();
        		} catch (IOException e) {}
        	}
        	
        }
    }  
	
	/**
	 * MediaStore audio table mapping. The cursor must contain the columns of getProjection; only
	 * DATE_ADDED and the album key re-read are optional.
	 */
	public static class SongsProvider {

		public static final Uri CONTENT_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		public static String DEF_SORT_ORDER = MediaStore.Audio.Media.TITLE
				+ " ASC";

		public static String[] getProjection() {
			String[] projections = new String[] { MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.ALBUM,
					MediaStore.Audio.Media.ALBUM_ID,
					MediaStore.Audio.Media.ALBUM_KEY,
					MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.DURATION,
					MediaStore.Audio.Media.ARTIST_ID,
					MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.DATE_ADDED,
					MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.YEAR };
			return projections;

		}

		/**
		 * A column missing from the cursor gives index -1, and reading at -1 throws. That is why
		 * only the optional columns are index-checked first.
		 */
		public static Song getObject(Cursor c) {

			Song item = SongFactory.getSong();
			
			item.setAlbumId(c.getInt(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
			item.setAlbumKey(c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_KEY)));
			item.setAlbumName(c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
			item.setArtistId(c.getInt(c.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID)));
			item.setArtistName(c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
			item.setFilePath(c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA)));
			item.setDuration(c.getInt(c.getColumnIndex(MediaStore.Audio.Media.DURATION)));
			
			item.setTitle(c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE)));
			item.setYear(c.getInt(c.getColumnIndex(MediaStore.Audio.Media.YEAR)));
			item.setId(c.getLong(c.getColumnIndex(MediaStore.Audio.Media._ID)));
			item.setOrder(c.getLong(c.getColumnIndex(MediaStore.Audio.Media.TRACK)));
			
			// The media URI points into the files table by audio id, and the art URI into the
			// album art table by album id.
			Uri mediaUri = ContentUris.withAppendedId(ALLMEDIA_CONTENTURI, item.getId());
			item.setMediaUri(mediaUri.toString());
			
			Uri albumUri = ContentUris.withAppendedId(
					Uri.parse(ALBUM_ART_CONTENT_PREFIX), item.getAlbumId()); 
			item.setArt(albumUri.toString());

			int dateAddedIdx = c.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);
			if(dateAddedIdx > -1) {
				item.setDateAdded(c.getInt(dateAddedIdx));
			}
						
			int indexKey = c.getColumnIndex(MediaStore.Audio.Albums.ALBUM_KEY);
			if(indexKey > -1) {
				item.setAlbumKey(c.getString(indexKey));
			}		
			
			item.setMime(AUDIO_MIME);
			
			return item;

		}
	
	}

	
	/**
	 * MediaStore video table mapping. Every projected column is read, so the cursor must come from
	 * getProjection or a superset of it.
	 */
	public static class VideoProvider {

		public static final Uri CONTENT_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		public static String DEF_SORT_ORDER = MediaStore.Video.Media.DISPLAY_NAME;

				
		public static String[] getProjection() {
			String[] projections = new String[] { MediaStore.Video.Media._ID,
					MediaStore.Video.Media.DURATION,
					MediaStore.Video.Media.RESOLUTION,
					MediaStore.Video.Media.DATE_ADDED,
					MediaStore.Video.Media.DATE_MODIFIED,
					MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.WIDTH,
					MediaStore.Video.Media.MIME_TYPE,
					MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE,
					MediaStore.Video.Media.TITLE };
			return projections;
		}
	
		public static Video getObject(Cursor c) {

			Video item = new Video();
			item.setId(c.getLong(c.getColumnIndex(MediaStore.Video.Media._ID)));
			item.setTitle(c.getString(c.getColumnIndex(MediaStore.Video.Media.TITLE)));
			item.setMime(c.getString(c
					.getColumnIndex(MediaStore.Video.Media.MIME_TYPE)));
			item.setResolution(c.getString(c
					.getColumnIndex(MediaStore.Video.Media.RESOLUTION)));
			item.setDuration(c.getInt(c
					.getColumnIndex(MediaStore.Video.Media.DURATION)));
			item.setDateAdded(c.getInt(c
					.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)));
			item.setDateModified(c.getInt(c
					.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED)));
			item.setWidth(c.getInt(c
					.getColumnIndex(MediaStore.Video.Media.WIDTH)));
			item.setHeight(c.getInt(c
					.getColumnIndex(MediaStore.Video.Media.HEIGHT)));
			item.setSize(c.getLong(c.getColumnIndex(MediaStore.Video.Media.SIZE)));
			item.setFilePath(c.getString(c
					.getColumnIndex(MediaStore.Video.Media.DATA)));
			
			Uri mediaUri = ContentUris.withAppendedId(ALLMEDIA_CONTENTURI, item.getId());
			item.setMediaUri(mediaUri.toString());
			item.setArt("video://" + item.getFilePath());
			item.setMime("video/*");
			
			return item;
		}
	}

	
	/**
	 * MediaStore albums table mapping. Each album's image URL is the album art URI for its own id.
	 */
	public static class AlbumProvider {

		public static final Uri CONTENT_URI = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
		public static String DEF_SORT_ORDER = MediaStore.Audio.Albums.ALBUM
				+ " ASC";

		/**
		 * Default order for listing one album's songs: by track number.
		 */
		public static class Songs {
			public static String DEF_SORT_ORDER = MediaStore.Audio.Media.TRACK;
		}
		
		public static String[] getProjection() {
			String[] projections = new String[] {
					MediaStore.Audio.Albums.ALBUM,
					MediaStore.Audio.Albums._ID,
					MediaStore.Audio.Albums.ARTIST,
					MediaStore.Audio.Albums.ALBUM_ART,
					MediaStore.Audio.Albums.NUMBER_OF_SONGS,
					MediaStore.Audio.Albums.ARTIST_ID };
			return projections;
		}

		public static Album getObject(Cursor c) {

			Album item = AlbumFactory.getAlbum();

			item.setId(c.getLong(c.getColumnIndex(MediaStore.Audio.Albums._ID)));
			item.setAlbumName(c.getString(c
					.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
			item.setArtistId(c.getInt(c
					.getColumnIndex(MediaStore.Audio.Albums.ARTIST_ID)));
			item.setArtistName(c.getString(c
					.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
			item.setSongs(c.getInt(c
					.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS)));
			
			Uri albumUri = ContentUris.withAppendedId(
					Uri.parse(ALBUM_ART_CONTENT_PREFIX), item.getId()); 
			item.setImageUrl(albumUri.toString());

			return item;
		}
	}

	
	/**
	 * MediaStore artists table mapping. Art is not in MediaStore and is pointed at an external
	 * service when LASTFM_ENABLED is set.
	 */
	public static class ArtistProvider {

		public static final Uri CONTENT_URI = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
		public static String DEF_SORT_ORDER = MediaStore.Audio.Artists.ARTIST
				+ " ASC";

		public static String[] getProjection() {
			String[] projections = new String[] { MediaStore.Audio.Artists._ID,
					MediaStore.Audio.Artists.ARTIST,
					MediaStore.Audio.Artists.NUMBER_OF_ALBUMS };
			return projections;
		}

		public static Artist getObject(Cursor c) {

			Artist item = new Artist();

			item.setId(c.getLong(c.getColumnIndex(MediaStore.Audio.Artists._ID)));
			item.setName(c.getString(c
					.getColumnIndex(MediaStore.Audio.Artists.ARTIST)));
			item.setAlbums(c.getInt(c
					.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS)));

			if(LASTFM_ENABLED) {
			// The service base comes from the "musicmind.services" system property, with a
			// built-in default, and the artist name is URL-encoded onto it. A null name fails in
			// encode, which returns null, so the query ends in "artist=null".
			String artistUrl = System.getProperty("musicmind.services", "https://203.0.113.10:8447") + "/musicmind/services/artist/getArt?artist="
					+ encode(item.getName());
			item.setArt(artistUrl);
			}
			
			return item;
		}
	}
	
	
	/**
	 * MediaStore playlists mapping, plus a Songs class for the members of one playlist.
	 */
	public static class PlayListProvider {

		public static final Uri CONTENT_URI = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
	
		public static class Songs {

			public static final String DEF_SORT_ORDER = MediaStore.Audio.Playlists.Members.PLAY_ORDER;

			/**
			 * Member rows live under a per-playlist URI, so the playlist id must be known before
			 * querying songs.
			 */
			public static final Uri getContentUri(Long playListId) {
				final Uri uri = MediaStore.Audio.Playlists.Members
						.getContentUri("external", playListId);
				return uri;
			}

			public static String[] getProjection() {
				String[] projections = new String[] {
						MediaStore.Audio.Playlists.Members.AUDIO_ID,
						MediaStore.Audio.Playlists.Members.PLAYLIST_ID,
						MediaStore.Audio.Playlists.Members.PLAY_ORDER,
						MediaStore.Audio.Playlists.Members._ID,
						MediaStore.Audio.Playlists.Members.ARTIST,
						MediaStore.Audio.Playlists.Members.ARTIST_ID,
						MediaStore.Audio.Playlists.Members.TITLE,
						MediaStore.Audio.Playlists.Members.DATA,
						MediaStore.Audio.Playlists.Members.ALBUM_ID,
						MediaStore.Audio.Playlists.Members.ALBUM,
						MediaStore.Audio.Playlists.Members.DURATION };
				return projections;

			}

			/**
			 * The song id is taken from AUDIO_ID, the audio table id, not the member row's own
			 * _ID. Media and art URIs therefore match those built by SongsProvider. The order
			 * comes from PLAY_ORDER.
			 */
			public static ISong getObject(Cursor c) {

				Song song = SongFactory.getSong();
				song.setAlbumId(c.getInt(c
						.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM_ID)));
				song.setAlbumName(c.getString(c
						.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM)));
				song.setArtistId(c.getInt(c
						.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST_ID)));
				song.setArtistName(c.getString(c
						.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST)));
				song.setFilePath(c.getString(c
						.getColumnIndex(MediaStore.Audio.Playlists.Members.DATA)));
				song.setDuration(c.getInt(c
						.getColumnIndex(MediaStore.Audio.Playlists.Members.DURATION)));
				
				song.setTitle(c.getString(c
						.getColumnIndex(MediaStore.Audio.Playlists.Members.TITLE)));
				song.setId(c.getLong(c
						.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID)));
				song.setOrder(c.getLong(c
						.getColumnIndex(MediaStore.Audio.Playlists.Members.PLAY_ORDER)));
				
				Uri mediaUri = ContentUris.withAppendedId(ALLMEDIA_CONTENTURI, song.getId());
				song.setMediaUri(mediaUri.toString());
				
				Uri albumUri = ContentUris.withAppendedId(
						Uri.parse(ALBUM_ART_CONTENT_PREFIX), song.getAlbumId()); 
				song.setArt(albumUri.toString());
				song.setMime(AUDIO_MIME);
				
				return song;

			}
		}
		
		public static String[] getProjection() {
			String[] projections = new String[] { MediaStore.Audio.Playlists.NAME,
					MediaStore.Audio.Playlists._ID,
					MediaStore.Audio.Playlists.DATE_ADDED
					};
			return projections;
		}	
		
		public static PlayList getObject(Cursor c) {

			PlayList playList = new PlayList();
			playList.setId(c.getLong(c.getColumnIndex(MediaStore.Audio.Playlists._ID)));
			playList.setName(c.getString(c.getColumnIndex(MediaStore.Audio.Playlists.NAME)));
			playList.setDateAdded(c.getInt(c.getColumnIndex(MediaStore.Audio.Playlists.DATE_ADDED)));
			
			String artUri = "playlist://" + playList.getId();
			playList.setArt(artUri);
			
			return playList;
		}		
	}
		
	/**
	 * Images provider
	 */
	public static class ImagesProvider {

		public static final Uri CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		
		public static String[] getProjection() {
			String[] projections = new String[] { MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DATE_ADDED,
					MediaStore.Images.Media.DATE_MODIFIED,
					MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.WIDTH,
					MediaStore.Images.Media.MIME_TYPE,
					MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.ORIENTATION,
					MediaStore.Images.Media.LATITUDE,
					MediaStore.Images.Media.LONGITUDE, 
					MediaStore.Images.Media.SIZE,
					MediaStore.Images.Media.TITLE};
			return projections;
		}		

		public static Image getObject(Cursor c) {

			Image item = new Image();
			
			item.setId(c.getLong(c.getColumnIndex(MediaStore.Images.Media._ID)));
			item.setTitle(c.getString(c.getColumnIndex(MediaStore.Images.Media.TITLE)));
			item.setMime(c.getString(c
					.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)));
			item.setDateAdded(c.getInt(c
					.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)));
			item.setDateModified(c.getInt(c
					.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)));
			item.setWidth(c.getInt(c
					.getColumnIndex(MediaStore.Images.Media.WIDTH)));
			item.setHeight(c.getInt(c
					.getColumnIndex(MediaStore.Images.Media.HEIGHT)));
			item.setSize(c.getLong(c.getColumnIndex(MediaStore.Images.Media.SIZE)));
			item.setOrientation(c.getFloat(c
					.getColumnIndex(MediaStore.Images.Media.ORIENTATION)));
			item.setLatitude(c.getFloat(c
					.getColumnIndex(MediaStore.Images.Media.LATITUDE)));
			item.setLongitude(c.getFloat(c
					.getColumnIndex(MediaStore.Images.Media.LONGITUDE)));
			
			item.setFilePath(c.getString(c
					.getColumnIndex(MediaStore.Images.Media.DATA)));
			
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				item.setArt("file://" + item.getFilePath());
			} else {
				item.setArt("image://" + item.getId());
			}

			item.setMime("image/*");
			
			Uri mediaUri = ContentUris.withAppendedId(ALLMEDIA_CONTENTURI, item.getId());
			item.setMediaUri(mediaUri.toString());
			
			return item;
		}
	}	
	
	/**
	 * Mapping for the generic MediaStore files table, used for folder browsing and subtitle
	 * lookups.
	 */
	public static class FilesProvider {

		public static final Uri CONTENT_URI = MediaStore.Files
				.getContentUri("external");
		public static String DEF_SORT_ORDER = MediaStore.Files.FileColumns.TITLE;

		public static String[] getProjection() {
			String[] projections = new String[] { MediaStore.Files.FileColumns._ID,
				    MediaStore.Files.FileColumns.DATE_ADDED,
				    MediaStore.Files.FileColumns.DATE_MODIFIED,
				    MediaStore.Files.FileColumns.MIME_TYPE,
				    MediaStore.Files.FileColumns.DATA,
				    MediaStore.Files.FileColumns.SIZE,
				    MediaStore.Files.FileColumns.TITLE,
				    MediaStore.Files.FileColumns.MEDIA_TYPE,
				    MediaStore.Files.FileColumns.PARENT,
				    MediaStore.Files.FileColumns.DURATION,  
				    MediaStore.Files.FileColumns.RESOLUTION,
				    MediaStore.Files.FileColumns.WIDTH,
				    MediaStore.Files.FileColumns.HEIGHT
			};
			return projections;
		}

		public static LocalFile getObject(Cursor c) {

			LocalFile item = new LocalFile();


			item.setId(c.getLong(c.getColumnIndex(MediaStore.Files.FileColumns._ID)));
			item.setTitle(c.getString(c
					.getColumnIndex(MediaStore.Files.FileColumns.TITLE)));
			item.setMime(c.getString(c
					.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)));
			
			item.setDateModified(c.getInt(c.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED)));
			item.setDateAdded(c.getInt(c.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED)));
			item.setSize(c.getLong(c.getColumnIndex(MediaStore.Files.FileColumns.SIZE)));
			item.setParent(c.getInt(c.getColumnIndex(MediaStore.Files.FileColumns.PARENT)));
			// Read as a string so a null column can be detected. In that case the media type is
			// left unset instead of parsed.
			String mediaType = c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
			if(mediaType != null) {
				item.setMediaType(Integer.parseInt(mediaType));
			}
			
			item.setFilePath(c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
			
			String resolution = c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.RESOLUTION));
			
			// Resolution falls back to width x height, e.g. 1920 and 1080 give "1920x1080". When
			// either is 0 or missing, no resolution is set.
			if(resolution == null) {
				int width = c.getInt(c.getColumnIndex(MediaStore.Files.FileColumns.WIDTH));
				int height = c.getInt(c.getColumnIndex(MediaStore.Files.FileColumns.HEIGHT));
				if(width != 0 && height != 0) {
					resolution = width + "x" + height;
					item.setResolution(resolution);
				}
			} else {
				item.setResolution(resolution);
			}
			
			item.setDuration(c.getInt(c.getColumnIndex(MediaStore.Files.FileColumns.DURATION)));
			
			Uri mediaUri = ContentUris.withAppendedId(ALLMEDIA_CONTENTURI, item.getId());
			item.setMediaUri(mediaUri.toString());
			
			// Art scheme and generic MIME are chosen from the row's MIME. Rows that are not video,
			// image or audio, including a null MIME, keep their stored MIME and get no art.
			if(MediaUtils.isVideo(item.getMime())) {
				item.setArt("video://" + item.getFilePath());
				item.setMime("video/*");
			} else if(MediaUtils.isImage(item.getMime())) {
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					item.setArt("file://" + item.getFilePath());
				} else {
					item.setArt("image://" + item.getId());
				}
			
				item.setMime("image/*");
			} else if(MediaUtils.isAudio(item.getMime())) {
				item.setArt("song://" + item.getId());
				item.setMime("audio/*");
			} 

			
			
			
			return item;
		}

	}

	public static class GenreProvider {
		
		public static final Uri CONTENT_URI = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
		public static String DEF_SORT_ORDER = MediaStore.Audio.Genres.NAME;
		
		public static String[] getProjection() {
			String[] projections = new String[] { MediaStore.Audio.Genres._ID,
					MediaStore.Audio.Genres.NAME };
			return projections;
		}

		public static Genre getObject(Cursor c) {

			Genre item = new Genre();

			item.setId(c.getLong(c.getColumnIndex(MediaStore.Audio.Genres._ID)));
			item.setName(c.getString(c
					.getColumnIndex(MediaStore.Audio.Genres.NAME)));

			item.setArt("genre://" + item.getId());
			
			
			return item;
		}		
		
		public static class Songs {
			
			/**
			 * Member rows live under a per-genre URI, so the genre id must be known before
			 * querying its songs.
			 */
			public static final Uri getContentUri(Long genreId) {
				final Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);     
				return uri;
			}
			
			public static final String DEF_SORT_ORDER = MediaStore.Audio.Genres.Members.TITLE + " ASC";
			
			public static String[] getProjection() {
				String[] projections = new String[] { 
						MediaStore.Audio.Genres.Members.AUDIO_ID,
						MediaStore.Audio.Genres.Members.GENRE_ID,
						MediaStore.Audio.Genres.Members._ID,
						MediaStore.Audio.Genres.Members.ARTIST,
						MediaStore.Audio.Genres.Members.ARTIST_ID,
						MediaStore.Audio.Genres.Members.TITLE,
						MediaStore.Audio.Genres.Members.DATA,
						MediaStore.Audio.Genres.Members.ALBUM_ID,
						MediaStore.Audio.Genres.Members.ALBUM,
						MediaStore.Audio.Genres.Members.DURATION};
				return projections;
			
		}			
			
			public static ISong getObject(Cursor c) {

				Song song = SongFactory.getSong();
				song.setAlbumId(c.getInt(c
						.getColumnIndex(MediaStore.Audio.Genres.Members.ALBUM_ID)));
				song.setAlbumName(c.getString(c
						.getColumnIndex(MediaStore.Audio.Genres.Members.ALBUM)));
				song.setArtistId(c.getInt(c
						.getColumnIndex(MediaStore.Audio.Genres.Members.ARTIST_ID)));
				song.setArtistName(c.getString(c
						.getColumnIndex(MediaStore.Audio.Genres.Members.ARTIST)));
				song.setFilePath(c.getString(c
						.getColumnIndex(MediaStore.Audio.Genres.Members.DATA)));
				song.setDuration(c.getInt(c
						.getColumnIndex(MediaStore.Audio.Genres.Members.DURATION)));
				
				song.setTitle(c.getString(c
						.getColumnIndex(MediaStore.Audio.Genres.Members.TITLE)));
				song.setId(c.getLong(c
						.getColumnIndex(MediaStore.Audio.Genres.Members.AUDIO_ID)));
				// Genre members have no play order column, so the order is the row's 0-based
				// position in the cursor, which follows the sort order used for the query.
				song.setOrder(c.getPosition());
				
				
				Uri mediaUri = ContentUris.withAppendedId(ALLMEDIA_CONTENTURI, song.getId());
				song.setMediaUri(mediaUri.toString());				
				
				Uri albumUri = ContentUris.withAppendedId(
						Uri.parse(ALBUM_ART_CONTENT_PREFIX), song.getAlbumId()); 
				song.setArt(albumUri.toString());
				song.setMime(AUDIO_MIME);
				
				return song;

			}			
		}
		
	}
	
}
