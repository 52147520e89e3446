/*
 * Stores and reads strings in a file cache keyed by URL. Each URL is hashed with MD5 to a hex file
 * name inside a cache directory, which callers give as a File, a path, or a suffix resolved
 * through DiskLruCache.getDiskCacheDir. The path and Context overloads create the directory when
 * missing before delegating to the File-based or four-argument methods. Errors are logged and
 * turned into null or false rather than thrown. The news variants only default the encoding to
 * UTF-8.
 */
package bs.core.io.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IOUtils {

	/**
	 * Passed as the suffix to getDiskCacheDir by the Context overloads that take no suffix.
	 */
	private static final String DEFAULT_CACHE_DIR = "tmp";
	private static final String TAG = "IOUtils";
	public static final String DEFAULT_NEWS_ENCODING = "UTF-8";

	public static InputStream getStreamFromCache(Context context, String url) {
		return getStreamFromCache(context, url, DEFAULT_CACHE_DIR);
	}

	public static InputStream getStreamFromCache(String cacheDirPath, String url) {
		File cacheDir = new File(cacheDirPath);
		// If mkdirs fails, the lookup below simply finds no file and returns null.
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return getStreamFromCache(cacheDir, url);
	}

	public static InputStream getStreamFromCache(Context context, String url, String suffix) {
        File cacheDir = DiskLruCache.getDiskCacheDir(context, suffix);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return getStreamFromCache(cacheDir, url);
	}

	/**
	 * @return a stream on the cached file for url, or null if it is not cached.
	 */
	public static InputStream getStreamFromCache(File cacheDir, String url) {
		InputStream in = null;
		try {
			String path = cacheDir.getAbsolutePath();
			String filename = IOUtils.getCacheFileName(url);
			File f = new File(path + File.separator + filename);
			// The caller owns the opened stream and must close it.
			if (f.exists()) {
				in = new FileInputStream(f);
			}
		} catch (Exception e) {
			Log.d(TAG, "getStreamFromCache", e);
		}
		return in;
	}

	/**
	 * Return content from cache if exists. Else return null.
	 */
	public static String getContentFromCache(Context context, String url) {
		// Passes a null encoding, so the platform default charset decodes the file.
		return getContentFromCache(context, url, null, DEFAULT_CACHE_DIR);
	}

	/**
	 * Return news from cache if exists. Else return null.
	 */
	public static String getNewsFromCache(Context context, String url, String suffix) {
	    return getNewsFromCache(context, url, DEFAULT_NEWS_ENCODING, suffix);
	}

	public static String getNewsFromCache(Context context, String url, String encoding, String suffix) {
        return getContentFromCache(context, url, encoding, suffix);
	}

	/**
	 * Reads the cached content for url; line breaks are dropped.
	 *
	 * @return null if the content is not cached or reading fails.
	 */
	public static String getContentFromCache(Context context, String url, String encoding, String suffix) {
		InputStream in = null;
		BufferedReader brd = null;
		try {
	        File cacheDir = DiskLruCache.getDiskCacheDir(context, suffix);
	        if (!cacheDir.exists()) {
	            cacheDir.mkdirs();
	        }
			String path = cacheDir.getAbsolutePath();
			String filename = IOUtils.getCacheFileName(url);
			File f = new File(path + File.separator + filename);
			if (f.exists()) {
				in = new FileInputStream(f);
				// A null encoding uses the platform default charset; an unknown charset name
				// throws, is logged, and yields null.
				if (encoding != null) {
					brd = new BufferedReader(new InputStreamReader(in, encoding));
				} else {
					brd = new BufferedReader(new InputStreamReader(in));
				}
				StringWriter writer = new StringWriter();
				String inputLine = "";
				while ((inputLine = brd.readLine()) != null) {
					writer.write(inputLine);
				}
				in.close();
				brd.close();
				return writer.getBuffer().toString();
			}
		} catch (Exception e) {
			Log.d(TAG, "getContentFromCache", e);
		} finally {
			// The streams may already be closed on the success path; closing a closed stream has
			// no effect, and any exception here is ignored.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (brd != null) {
				try {
					brd.close();
				} catch (Exception e) {
				}
			}
		}
		// Reached when the file does not exist or any step threw.
		return null;
	}

	private static String getCacheFileName(String url) {
		// The file name is the hash of the full URL, so two URLs differing only in the query
		// string map to different files.
		return IOUtils.hashKeyForDisk(url);
	}

	public static boolean createNewsForCache(Context context, String url, String suffix, String newsJSON) {
		 return createNewsForCache(context, url, suffix, newsJSON, DEFAULT_NEWS_ENCODING);
	}

    public static boolean createNewsForCache(Context context, String url, String suffix, String newsJSON, String encoding) {
        return createContentForCache(context, url, suffix, newsJSON, encoding);
    }

	/**
     * Put content into cache.
	 */
	public static boolean createContentForCache(Context context, String url, String content) {
		// A null encoding here means getBytes uses the platform default charset.
		return createContentForCache(context, url, DEFAULT_CACHE_DIR, content, null);
	}

    /**
     * Put content into cache.
     */
    public static boolean createContentForCache(String cacheDir, String url, String content, String encoding) {
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return createContentForCache(dir, url, content, encoding);
    }
	/**
     * Put content into cache.
	 */
	public static boolean createContentForCache(Context context, String url, String suffix, String content, String encoding) {
        File cacheDir = DiskLruCache.getDiskCacheDir(context, suffix);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return createContentForCache(cacheDir, url, content, encoding);
	}

    /**
     * Put content into cache.
     *
     * @return true if the content was written, false on error.
     */
    public static boolean createContentForCache(File dir, String url, String content, String encoding) {
        boolean result = false;
        FileOutputStream fos = null;
        BufferedOutputStream out = null;
        try {
            String path = dir.getAbsolutePath();
            String filename = IOUtils.getCacheFileName(url);
            path = path + File.separator + filename;
            File file = new File(path);
            // createNewFile returns false for an existing file and that result is ignored; the
            // FileOutputStream below truncates and overwrites it.
            file.createNewFile();
            fos = new FileOutputStream(file);
            out = new BufferedOutputStream(fos);
            if (encoding != null) {
                // An unsupported encoding name throws UnsupportedEncodingException and a null
                // content throws NullPointerException. Both are caught below, so the method
                // returns false.
                out.write(content.getBytes(encoding));
            } else {
                out.write(content.getBytes());
            }
            result = true;
        } catch (Exception e) {
            Log.d(TAG, "createContentForCache", e);
        } finally {
            // Closing out flushes the buffer and also closes fos. The second close covers the case
            // where out was never created and has no effect otherwise.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

	/**
	 * A hashing method that changes a string (like a URL) into a hash suitable
	 * for using as a disk filename.
	 * 
	 * @param key
	 *            The key used to store the file
	 */
	public static String hashKeyForDisk(String key) {
		String cacheKey;
		try {
			// MD5 yields 16 bytes, giving a 32-character hex name. If MD5 is unavailable, the
			// decimal String.hashCode is used instead and may start with a minus sign.
			final MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(key.getBytes());
			cacheKey = bytesToHexString(mDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			cacheKey = String.valueOf(key.hashCode());
		}
		return cacheKey;
	}

	private static String bytesToHexString(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF turns the signed byte into 0 to 255, so byte -1 gives "ff".
			// Single-digit values are padded, so 10 becomes "0a" and each byte always takes two
			// characters.
			String hex = Integer.toHexString(0xFF & bytes[i]);
			if (hex.length() == 1) {
				builder.append('0');
			}
			builder.append(hex);
		}
		return builder.toString();
	}
}
