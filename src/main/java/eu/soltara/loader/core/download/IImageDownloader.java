package eu.soltara.loader.core.download;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Gives the image data behind a URI.
 */
public interface IImageDownloader {

	/**
	 * @param extra the display options' extra for the downloader, may be null
	 */
	InputStream getStream(String imageUri, Object extra) throws IOException;

	/** URI schemes the loader reads; song, genre and playlist are followed by a media id. */
	public enum Scheme {
		HTTP("http"), HTTPS("https"), FILE("file"), CONTENT("content"), SONG("song"), GENRE("genre"),
		PLAYLIST("playlist"), VIDEO("video"), IMAGE("image"), UNKNOWN("");

		private final String uriPrefix;

		Scheme(String scheme) {
			uriPrefix = scheme + "://";
		}

		public static Scheme ofUri(String uri) {
			if (uri != null) {
				for (Scheme s : values()) {
					if (s != UNKNOWN && uri.toLowerCase(Locale.US).startsWith(s.uriPrefix)) {
						return s;
					}
				}
			}
			return UNKNOWN;
		}

		/** Removes the scheme, e.g. "song://12" gives "12". */
		public String crop(String uri) {
			return uri.substring(uriPrefix.length());
		}
	}
}
