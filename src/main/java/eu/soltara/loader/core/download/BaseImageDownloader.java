package eu.soltara.loader.core.download;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;

import eu.soltara.imageloader.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads images by URI scheme: http(s) from the network, file:// from disk, content:// through the
 * content resolver, video://path as the video's thumbnail and image://id from the media store.
 * song://, genre:// and playlist:// are left to subclasses.
 */
public class BaseImageDownloader implements IImageDownloader {

	public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 5 * 1000;
	public static final int DEFAULT_HTTP_READ_TIMEOUT = 20 * 1000;

	protected final Context context;
	protected final int connectTimeout;
	protected final int readTimeout;

	public BaseImageDownloader(Context context) {
		this(context, DEFAULT_HTTP_CONNECT_TIMEOUT, DEFAULT_HTTP_READ_TIMEOUT);
	}

	public BaseImageDownloader(Context context, int connectTimeout, int readTimeout) {
		this.context = context.getApplicationContext();
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	@Override
	public InputStream getStream(String imageUri, Object extra) throws IOException {
		switch (Scheme.ofUri(imageUri)) {
		case HTTP:
		case HTTPS:
			return getStreamFromNetwork(imageUri, extra);
		case FILE:
			return new FileInputStream(Scheme.FILE.crop(imageUri));
		case CONTENT:
			return getStreamFromContent(imageUri, extra);
		case SONG:
			return getStreamFromSong(imageUri, extra);
		case GENRE:
			return getStreamFromGenre(imageUri, extra);
		case PLAYLIST:
			return getStreamFromPlaylist(imageUri, extra);
		case VIDEO:
			Bitmap thumb = ThumbnailUtils.createVideoThumbnail(Scheme.VIDEO.crop(imageUri),
					MediaStore.Images.Thumbnails.MINI_KIND);
			if (thumb == null) {
				throw new FileNotFoundException(imageUri);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
			thumb.recycle();
			return new ByteArrayInputStream(out.toByteArray());
		case IMAGE:
			return context.getContentResolver().openInputStream(ContentUris.withAppendedId(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(Scheme.IMAGE.crop(imageUri))));
		default:
			throw new IOException("Unsupported image URI: " + imageUri);
		}
	}

	/**
	 * Opens the URL; fails with the no-connection message when the device has no network.
	 */
	protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			throw new IOException(context.getString(R.string.noConnection));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(imageUri).openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		return conn.getInputStream();
	}

	protected InputStream getStreamFromContent(String imageUri, Object extra) throws FileNotFoundException {
		return context.getContentResolver().openInputStream(Uri.parse(imageUri));
	}

	protected InputStream getStreamFromSong(String imageUri, Object extra) throws IOException {
		throw new UnsupportedOperationException("song:// needs a downloader that knows the media library");
	}

	protected InputStream getStreamFromGenre(String imageUri, Object extra) throws IOException {
		throw new UnsupportedOperationException("genre:// needs a downloader that knows the media library");
	}

	protected InputStream getStreamFromPlaylist(String imageUri, Object extra) throws IOException {
		throw new UnsupportedOperationException("playlist:// needs a downloader that knows the media library");
	}
}
