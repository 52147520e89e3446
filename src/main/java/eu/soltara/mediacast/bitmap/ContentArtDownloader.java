/*
 * Image downloader that finds album, song, genre and playlist art. Album art comes from the media
 * content provider, with an optional fallback to a remote art service queried by album and artist
 * name. Song art is redirected to its album's art URI. Genre and playlist art gather up to three
 * distinct existing album arts from their songs: a single one is loaded directly, and several are
 * combined into one image by ImageUtil. The cursor-based lookups log failures and return null
 * instead of throwing.
 */
package eu.soltara.mediacast.bitmap;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import eu.soltara.loader.core.download.BaseImageDownloader;
import eu.soltara.loader.core.download.IImageDownloader;
import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.model.Album;
import eu.soltara.mediacast.model.ISong;
import eu.soltara.mediacast.model.Song;
import eu.soltara.mediacast.util.ImageUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ContentArtDownloader extends BaseImageDownloader {
	private final String TAG = "ContentArtDownloader";
	/**
	 * Caps on how many album arts a genre or playlist image combines.
	 */
	private final int MAX_GENRE_ART = 3;
	private final int MAX_PLAYLIST_ART = 3;

	public ContentArtDownloader(Context context) {
		super(context);
	}

	public ContentArtDownloader(Context context, int connectTimeout, int readTimeout) {
		super(context, connectTimeout, readTimeout);
	}

	@Override
	protected InputStream getStreamFromContent(String imageUri, Object extra) throws FileNotFoundException {
	
		// Tries the content provider first; a null stream means there is no local art.
		InputStream stream = getAlbumArtStream(context, Uri.parse(imageUri));
		if (stream == null) {
			long albumId = ContentUris.parseId(Uri.parse(imageUri));
			Album album = MediaCastDao.getAlbum(context, albumId);
			if(MediaUtils.LASTFM_ENABLED) {
				// The service base URL comes from the musicmind.artServices system property, with
				// a built-in default, and names pass through MediaUtils.normalize. Network IO
				// errors are rethrown as FileNotFoundException to fit the declared exception.
				String imageLastFm = System.getProperty("musicmind.artServices", "https://203.0.113.19:8447") + "/musicmind/services/album/getArt?album="
						+ MediaUtils.normalize(album.getAlbumName())
						+ "&artist=" + MediaUtils.normalize(album.getArtistName()) + "&size=large";
				try {
					stream = super.getStreamFromNetwork(imageLastFm, extra);
				} catch (IOException e) {
					throw new FileNotFoundException(e.getMessage());
				}
			}
		}
		// When the remote fallback is disabled, missing art yields null.
		return stream;
	}

	@Override
	protected InputStream getStreamFromSong(String imageUri, Object extra) throws IOException {

		// The scheme prefix is cropped to leave the numeric song id; a non-numeric remainder
		// throws NumberFormatException.
		Long songId = Long.parseLong(IImageDownloader.Scheme.SONG.crop(imageUri));
		Song song = MediaCastDao.getSong(context, songId);
		// Builds the album art URI from the song's album id and reuses the album path, including
		// its remote fallback.
		Uri albumUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),
				song.getAlbumId());
		return getStreamFromContent(albumUri.toString(), extra);
	}

	@Override
	protected InputStream getStreamFromGenre(String imageUri, Object extra) throws IOException {
		InputStream stream = null;
		Cursor c = null;
		try {
			Long genreId = Long.parseLong(IImageDownloader.Scheme.GENRE.crop(imageUri));
			ContentResolver cr = context.getContentResolver();
			Uri uri = MediaUtils.GenreProvider.Songs.getContentUri(genreId);
			final String sortOrder = "title ASC";
			// Only music rows of this genre are read, in title order, so the same library yields
			// the same chosen arts.
			String selection = "genre_id=? AND is_music=1";
			String[] selectionsArgs = { String.valueOf(genreId) };
			String[] projection = MediaUtils.GenreProvider.Songs.getProjection();
			c = cr.query(uri, projection, selection, selectionsArgs, sortOrder);
			List<String> listArts = new ArrayList<String>();
			List<String> listAlbumName = new ArrayList<String>();
			// Stops at three arts or at the last row. An art is taken only if its URI and album
			// name are both new and the art exists, so one album contributes at most once even
			// when its songs carry different art URIs.
			while (c.moveToNext() && (listArts.size() < MAX_GENRE_ART)) {
				ISong mediaSong = MediaUtils.GenreProvider.Songs.getObject(c);
				String art = mediaSong.getArt();
				if (!listArts.contains(art) && !listAlbumName.contains(mediaSong.getAlbumName())
						&& MediaUtils.existAlbumArt(context, Uri.parse(art))) {
					listArts.add(art);
					listAlbumName.add(mediaSong.getAlbumName());
				}
			}
			if (!listArts.isEmpty()) {
				// A single art is loaded directly; two or three are combined into one image.
				if (listArts.size() == 1) {
					stream = getStreamFromContent(listArts.get(0), extra);
				} else {
					stream = ImageUtil.getStreamFromImagesArt(context, listArts, extra);
				}
			}

		} catch (Exception e) {
			// Any failure, including a null cursor, is logged and yields null.
			Log.e(TAG, "getStreamFromGenre", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return stream;
	}

	@Override
	protected InputStream getStreamFromPlaylist(String imageUri, Object extra) throws IOException {
		InputStream stream = null;
		Cursor c = null;
		try {
			Long playlistId = Long.parseLong(IImageDownloader.Scheme.PLAYLIST.crop(imageUri));
			ContentResolver cr = context.getContentResolver();
			Uri uri = MediaUtils.PlayListProvider.Songs.getContentUri(playlistId);
			// Songs are read in play order, so the first distinct arts of the playlist are chosen.
			final String sortOrder = "play_order";
			String selection = "playlist_id=?";
			String[] selectionsArgs = { String.valueOf(playlistId) };
			String[] projection = MediaUtils.PlayListProvider.Songs.getProjection();
			c = cr.query(uri, projection, selection, selectionsArgs, sortOrder);

			List<String> listArts = new ArrayList<String>();
			while (c.moveToNext() && (listArts.size() < MAX_PLAYLIST_ART)) {
				ISong mediaSong = MediaUtils.PlayListProvider.Songs.getObject(c);
				String art = mediaSong.getArt();
				// Unlike the genre path, only the art URI is deduplicated, not the album name.
				if (!listArts.contains(art) && MediaUtils.existAlbumArt(context, Uri.parse(art))) {
					listArts.add(art);
				}
			}

			if (!listArts.isEmpty()) {
				if (listArts.size() == 1) {
					stream = getStreamFromContent(listArts.get(0), extra);
				} else {
					stream = ImageUtil.getStreamFromImagesArt(context, listArts, extra);
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "getStreamFromPlaylist", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return stream;
	}

	/**
	 * Returns null for a null URI or when the provider has no file for it, instead of throwing.
	 */
	public static InputStream getAlbumArtStream(Context context, Uri uriArt) {
		if (uriArt != null) {
			try {
				return context.getContentResolver().openInputStream(uriArt);
			} catch (FileNotFoundException e) {}
		}
		return null;
	}

}
