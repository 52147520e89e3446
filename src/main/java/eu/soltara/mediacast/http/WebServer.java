/*
 * Runs an embedded NanoHTTPD server on the device that streams local media files, relays queued
 * remote media, serves artwork, and serves or converts subtitle files for other devices over HTTP.
 * serve picks a handler by path prefix. Most handlers then parse a numeric media id from the last
 * path segment, look the item up through MediaCastDao, and wrap an InputStream in a Response. The
 * handlers share only the Context given at construction and the DEBUG switch. Each handler catches
 * every exception and answers 404 with the exception message, so handler failures reach the client
 * as responses instead of propagating.
 */
package eu.soltara.mediacast.http;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import eu.soltara.loader.core.ImageCache;
import eu.soltara.loader.core.download.BaseImageDownloader;
import eu.soltara.mediacast.app.MediaCastApp;
import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.model.IMedia;
import eu.soltara.mediacast.model.IPlayable;
import eu.soltara.mediacast.model.ISong;
import eu.soltara.mediacast.model.Video;

import fi.iki.elonen.NanoHTTPD;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Map;

/**
 * Web server class
 *
 */
public class WebServer extends NanoHTTPD {
    private final static String TAG = "WebServer";
    /**
     * Used by the one-argument constructor, and returned by getFreePort when the system cannot
     * supply a port.
     */
    private final static int DEFAULT_PORT = 6000;
    /**
     * Each prefix starts and ends with a slash, so none is a prefix of another; for example /srt/
     * does not match /srtToVtt/, and the order of checks in serve does not change the result.
     */
    public static final String MEDIA_PATH = "/media/";
    public static final String PROXY_PATH = "/proxy/";
    public static final String MEDIAART_PATH = "/art/";
    public static final String SUBTITLE_PATH = "/srt/";
    public static final String SUBTITLE_SRTTOVTT_PATH = "/srtToVtt/";
    public static final String SUBTITLE_REMOTE_PATH = "/remote/";
    public static final String SUBTITLE_TTML_PATH = "/ttml/";
    public static final String SUBTITLE_VTT_PATH = "/vtt/";

    /**
     * Needed for DAO lookups, the ContentResolver and the disk-cache directory; set once by a
     * constructor.
     */
    private Context mContext;
    /**
     * When true, serve and every handler log at debug level; nothing in this class changes it.
     */
    private boolean DEBUG = false;

    public WebServer(Context context) {
        super(DEFAULT_PORT);
        mContext = context;
    }

    /**
     * Pairs with getFreePort when the port is chosen at runtime.
     */
    public WebServer(Context context, int port) {
        super(port);
        mContext = context;
    }

    /**
     * Binding a ServerSocket to port 0 makes the system assign a free ephemeral port, which is
     * read and the socket closed at once. The port is not reserved after return. If binding fails,
     * DEFAULT_PORT is returned instead.
     */
    public static int getFreePort() {
        int fport = DEFAULT_PORT;
        ServerSocket s = null;
        try {
            s = new ServerSocket(0);
            fport = s.getLocalPort();
        } catch (Exception e) {
            Log.e(TAG, "getFreePort", e);
        } finally {
            if (s != null) {
                try {
                    // Close errors are ignored because the port number has already been read.
                    s.close();
                } catch (Exception e) {
                }
            }
        }
        return fport;
    }

    @Override
    public Response serve(IHTTPSession session) {
        Response response;
        String uri = session.getUri();
        if (DEBUG) {
            Log.d(TAG, "serve: " + uri.toString());
        }

        // The same header map goes to every handler; they look for Range or range and for the DLNA
        // and caption query headers.
        Map<String, String> header = session.getHeaders();

        if (uri.startsWith(MEDIA_PATH)) {
            response = serveMedia(header, uri);
        } else if (uri.startsWith(PROXY_PATH)) {
            response = proxyForCORS(header, uri);
        } else if (uri.startsWith(MEDIAART_PATH)) {
            response = serveArt(header, uri);
        } else if (uri.startsWith(SUBTITLE_PATH)) {
            response = serveSubtitle(header, uri);
        } else if (uri.startsWith(SUBTITLE_SRTTOVTT_PATH)) {
            response = serveSubtitleSrtForCast(header, uri);
        } else if (uri.startsWith(SUBTITLE_REMOTE_PATH)) {
            response = serveRemoteSubtitleForCast(header, uri);
        } else if (uri.startsWith(SUBTITLE_TTML_PATH)) {
            response = serveSubtitleForCast(header, uri, "ttml");
        } else if (uri.startsWith(SUBTITLE_VTT_PATH)) {
            response = serveSubtitleForCast(header, uri, "vtt");
        } else {
            // Any path without a known prefix gets a plain-text 404 that names the requested URI.
            response = new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Resource not found: " + uri);
        }
        return response;
    }

    /**
     * Serves the .srt file lying beside a video on disk. Stripping .srt from the URI lets parseId
     * read the trailing id, e.g. /srt/42.srt becomes /srt/42 and gives 42. The video path then has
     * its last extension replaced, so /sdcard/Movies/a.mkv maps to /sdcard/Movies/a.srt.
     */
    private Response serveSubtitle(Map<String, String> header, String uri) {
        Response response;
        if (DEBUG) {
            Log.d(TAG, "serveSubtitle");
        }
        try {
            // parseId throws NumberFormatException when the last segment is not a number, which
            // the generic catch turns into a 404.
            Long idMedia = ContentUris.parseId(Uri.parse(uri.replaceAll("\\.srt", "")));
            Video vid = MediaCastDao.getVideo(mContext, idMedia);
            if (vid != null) {
                String strNewPath = vid.getFilePath().replaceFirst("\\..[^.]*$", ".srt");
                File fsrt = new File(strNewPath);
                if (fsrt.exists()) {
                    InputStream is = new FileInputStream(fsrt);
                    response = new Response(Response.Status.OK, "application/x-subrip", is);
                    // The DLNA content-features header is added only when the client asks for it,
                    // and here its value is empty.
                    if (header.containsKey("getcontentfeatures.dlna.org")) {
                        response.addHeader("contentfeatures.dlna.org", "");
                    }
                    // The length is read from the file on disk, so it matches the stream handed to
                    // the response.
                    response.addHeader("Content-Length", String.valueOf(fsrt.length()));
                } else {
                    response = new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Resource not found");
                }
            } else {
                response = new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Resource not found");
            }
        } catch (NullPointerException ne) {
            Log.e(TAG, "serveSubtitle", ne);
            response = new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "NullPointerException");
        } catch (Exception e) {
            Log.e(TAG, "serveSubtitle", e);
            response = new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, e.getMessage());
        }
        return response;
    }

    /**
     * Serves a subtitle by file name from the subtitles folder of the app's disk cache, not by
     * media id. An existing file of that name is sent as is. Otherwise a .srt with the same base
     * name is converted into the requested name and the result is sent. Both candidate files must
     * have canonical paths inside the folder; a name such as ../x gives a 404.
     */
    private Response serveRemoteSubtitleForCast(Map<String, String> header, String uri) {
        Response response;
        InputStream is = null;
        if (DEBUG) {
            Log.d(TAG, "serveRemoteSubtitleForCast");
        }
        try {
            // Everything after /remote/ is taken as the file name, e.g. /remote/movie.vtt gives
            // movie.vtt.
            String fileName = uri.substring(uri.indexOf(SUBTITLE_REMOTE_PATH) + SUBTITLE_REMOTE_PATH.length(), uri.length());
            String cacheDir = ImageCache.getDiskCacheDir(mContext).toString();
            File  vtt;
            File subtitlesDir = new File(cacheDir + File.separator + "subtitles");
            // Within this class only serveSubtitleSrtForCast creates this folder; until it exists
            // every request here is a 404.
            if (subtitlesDir.exists()) {
                String vttOut = subtitlesDir.toString() + File.separator + fileName;
                vtt = new File(vttOut);
                // A file that resolves outside the folder leaves is null, which leads to the 404
                // branch below.
                if (!isWithinDir(subtitlesDir, vtt)) {
                    is = null;
                } else if (vtt.exists()) {
                    is = new FileInputStream(vtt);
                } else {
                    // Swaps the requested extension for .srt, so movie.vtt becomes movie.srt. That
                    // file is converted into vttOut, the name originally requested.
                    String strNewPath = (subtitlesDir.toString() + File.separator + fileName).replaceFirst("\\..[^.]*$", ".srt");
                    vtt = new File(strNewPath);
                    if (isWithinDir(subtitlesDir, vtt) && vtt.exists()) {
                        MediaUtils.convertSrtToVttStream(vtt, vttOut);
                        // vtt is pointed at the converted output so Content-Length below reports
                        // the size of that file, not of the .srt.
                        vtt = new File(vttOut);
                        is = new FileInputStream(vtt);
                    }
                }
                if (is != null) {
                    response = new Response(Response.Status.OK, "binary/octet-stream", is);
                    response.addHeader("Content-Length", String.valueOf(vtt.length()));
                    // The wildcard CORS header lets scripts from any origin read the response.
                    response.addHeader("Access-Control-Allow-Origin", "*");
                } else {
                    response = new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Resource not found");
                }
            } else {
                response = new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Resource not found");
            }
        } catch (NullPointerException ne) {
            Log.e(TAG, "serveRemoteSubtitleForCast", ne);
            response = new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "NullPointerException");
        } catch (Exception e) {
            Log.e(TAG, "serveRemoteSubtitleForCast", e);
            response = new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, e.getMessage());
        }
        return response;
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. The base
     * path is given a trailing separator so that /cache/subtitles2/a does not count as inside
     * /cache/subtitles, and the base folder itself is not inside either. An IOException from
     * canonicalization propagates to the caller's catch and becomes a 404.
     */
    private static boolean isWithinDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Serves a WebVTT version of a video's sibling .srt file and caches the converted file as
     * <id>.vtt in the disk-cache subtitles folder. A cached file is sent as is on later requests.
     * Otherwise the folder is created, the .srt converted and the output opened. Example:
     * /srtToVtt/42.vtt for /sdcard/a.mkv reads /sdcard/a.srt and writes subtitles/42.vtt.
     */
    private Response serveSubtitleSrtForCast(Map<String, String> header, String uri) {
        Response response;
        InputStream is = null;
        if (DEBUG) {
            Log.d(TAG, "serveSubtitleSrtForCast");
        }
        try {
            // Every .vtt occurrence is removed so the trailing segment is the bare id.
            Long idMedia = ContentUris.parseId(Uri.parse(uri.replaceAll("\\.vtt", "")));
            Video vid = MediaCastDao.getVideo(mContext, idMedia);
            if (vid != null) {
                String strNewPath = vid.getFilePath().replaceFirst("\\..[^.]*$", ".srt");
                String cacheDir = ImageCache.getDiskCacheDir(mContext).toString();
                File vtt;
                File subtitlesDir = new File(cacheDir + File.separator + "subtitles");
                String vttOut = subtitlesDir.toString() + File.separator + idMedia + ".vtt";
                vtt = new File(vttOut);
                if (vtt.exists()) {
                    is = new FileInputStream(vtt);
                } else {
                    vtt = new File(strNewPath);

                    if (vtt.exists()) {
                        // The folder is created before conversion so convertSrtToVttStream has
                        // somewhere to write vttOut.
                        subtitlesDir.mkdirs();
                        MediaUtils.convertSrtToVttStream(vtt, vttOut);
                        vtt = new File(vttOut);
                        // Checked again because conversion may produce no file; is then stays null
                        // and the request ends in a 404.
                        if (vtt.exists()) {
                            is = new FileInputStream(vtt);
                        }
                    }
                }
                if (is != null) {
                    response = new Response(Response.Status.OK, "binary/octet-stream", is);
                    response.addHeader("Content-Length", String.valueOf(vtt.length()));
                    response.addHeader("Access-Control-Allow-Origin", "*");
                } else {
                    response = new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Resource not found");
                }
            } else {
                response = new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Resource not found");
            }
        } catch (NullPointerException ne) {
            Log.e(TAG, "serveSubtitleSrtForCast", ne);
            response = new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "NullPointerException");
        } catch (Exception e) {
            Log.e(TAG, "serveSubtitleSrtForCast", e);
            response = new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, e.getMessage());
        }
        return response;
    }

    /**
     * Serves an existing subtitle beside the video, with the extension that serve passes: ttml or
     * vtt. The URI suffix .<extension> is stripped to find the id, and the video's extension is
     * swapped for it, so /vtt/42.vtt with /sdcard/a.mp4 sends /sdcard/a.vtt. No conversion
     * happens, and a missing file gives a 404.
     */
    private Response serveSubtitleForCast(Map<String, String> header, String uri, String extension) {
        Response response;
        if (DEBUG) {
            Log.d(TAG, "serveSubtitleForCast");
        }
        try {
            Long idMedia = ContentUris.parseId(Uri.parse(uri.replaceAll("\\." + extension, "")));
            Video vid = MediaCastDao.getVideo(mContext, idMedia);
            if (vid != null) {
                String strNewPath = vid.getFilePath().replaceFirst("\\..[^.]*$", "." + extension);
                File vtt = new File(strNewPath);
                if (vtt.exists()) {
                    InputStream is = new FileInputStream(vtt);
                    response = new Response(Response.Status.OK, "binary/octet-stream", is);
                    response.addHeader("Content-Length", String.valueOf(vtt.length()));
                    response.addHeader("Access-Control-Allow-Origin", "*");
                } else {
                    response = new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Resource not found");
                }
            } else {
                response = new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Resource not found");
            }
        } catch (NullPointerException ne) {
            Log.e(TAG, "serveSubtitleForCast", ne);
            response = new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "NullPointerException");
        } catch (Exception e) {
            Log.e(TAG, "serveSubtitleForCast", e);
            response = new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, e.getMessage());
        }
        return response;
    }

    /**
     * Returns an image for a media id, chosen by media type. Audio gets the MediaStore album art
     * for its album id, video gets a thumbnail rendered from the file, and images get the stream
     * BaseImageDownloader opens for the media's art value. Every case is labelled image/jpeg.
     * Content-Length is sent only when a size above zero is known, and for images streamSize stays
     * 0.
     */
    private Response serveArt(Map<String, String> header, String uri) {
        Response response;
        if (DEBUG) {
            Log.d(TAG, "serveArt");
        }
        InputStream is = null;
        try {
            // replaceAll removes every occurrence of .<extension>, so /art/42.jpg becomes /art/42
            // before the id is parsed.
            if (uri.contains(".")) {
                String extension = MediaUtils.getExtensionFromFile(uri);
                uri = uri.replaceAll("\\." + extension, "");
            }
            Long idMedia = ContentUris.parseId(Uri.parse(uri));
            IMedia media = MediaCastDao.getMedia(mContext, idMedia);
            long streamSize = 0;
            if (media != null) {
                if (media.isAudio()) {
                    ISong sng = MediaCastDao.getSong(mContext, idMedia);
                    // The album art content URI with the album id appended is what
                    // getAlbumArtStream opens.
                    Uri artWork = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), sng.getAlbumId());
                    // The size is looked up separately from the stream; a result of 0 or less
                    // means no Content-Length header.
                    streamSize = MediaUtils.getAlbumArtSize(mContext, new Long(sng.getAlbumId()), sng.getArt());
                    is = MediaUtils.getAlbumArtStream(mContext, artWork);
                } else if (media.isVideo()) {
                    // The thumbnail is fully encoded in memory, so its exact length is known
                    // before the response is built.
                    byte[] bitmapdata = getStreamFromVideo(media.getFilePath());
                    streamSize = bitmapdata.length;
                    is = new ByteArrayInputStream(bitmapdata);
                } else if (media.isImage()) {
                    BaseImageDownloader idl = new BaseImageDownloader(mContext);
                    is = idl.getStream(media.getArt(), null);
                }
                String mime = "image/jpeg";
                if (is != null) {
                    response = new Response(Response.Status.OK, mime, is);
                    if (header.containsKey("getcontentfeatures.dlna.org")) {
                        // Sent only when the client asks for content features; both values are
                        // fixed strings.
                        response.addHeader("contentfeatures.dlna.org", "DLNA.ORG_PN=JPEG_TN;DLNA.ORG_OP=01;DLNA.ORG_CI=1;DLNA.ORG_FLAGS=00D00000000000000000000000000000");
                        response.addHeader("transferMode.dlna.org", "Interactive");
                    }
                    if (streamSize > 0) {
                        response.addHeader("Content-Length", String.valueOf(streamSize));
                    }
                } else {
                    response = new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Resource not found");
                }
            } else {
                response = new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Resource not found");
            }
        } catch (NullPointerException ne) {
            Log.e(TAG, "serveArt", ne);
            response = new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "NullPointerException");
        } catch (Exception e) {
            Log.e(TAG, "serveArt", e);
            response = new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, e.getMessage());
        }
        return response;
    }

    /**
     * Renders a MINI_KIND thumbnail of the video, compresses it to JPEG at quality 90 and returns
     * the bytes. The bitmap is then recycled, since only the bytes are kept. If no thumbnail can
     * be made, createVideoThumbnail returns null, compress throws NullPointerException, and
     * serveArt turns that into a 404.
     */
    protected byte[] getStreamFromVideo(String filePath) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath,  MediaStore.Images.Thumbnails.MINI_KIND);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
        byte[] bitmapdata = bos.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, so any error is ignored.
            bos.close();
        } catch (Exception e) {
        }
        bitmap.recycle();
        return bitmapdata;

    }

    /**
     * Relays a queued item's remote URL through this server and adds CORS and range headers to the
     * reply. The id in the URI selects an IPlayable from the queue, and its MIME type and size
     * come from that record, not from the remote response. Every request header except Host is
     * copied onto the outgoing GET, so the remote server receives the client's Range. Here boffset
     * only shapes the status, Content-Range and Content-Length.
     */
    private Response proxyForCORS(Map<String, String> headers, String uri) {
        Response response;
        if (DEBUG) {
            Log.d(TAG, "proxyForCORS");
        }
        try {
            // Stays -1 without a Range header; otherwise the value parsed by HttpUtil is used as
            // the first byte offset.
            long boffset = -1;
            if (headers.containsKey("Range")) {
                String range = headers.get("Range");
                boffset = HttpUtil.getRangedBytesValue(range);
            } else if (headers.containsKey("Range".toLowerCase())) {
                String range = headers.get("Range".toLowerCase());
                boffset = HttpUtil.getRangedBytesValue(range);
            }
            if (uri.contains(".")) {
                String extension = MediaUtils.getExtensionFromFile(uri);
                uri = uri.replaceAll("\\." + extension, "");
            }
            Long idMedia = ContentUris.parseId(Uri.parse(uri));
            IPlayable media = MediaCastDao.getQueueMedia(mContext, idMedia);

            String mime = media.getMime();
            long contentlength = media.getSize();

            HttpURLConnection conn = (HttpURLConnection) new URL(media.getMediaUri()).openConnection();
            conn.setRequestMethod("GET");
            for (String key : headers.keySet()
                    ) {
                // Host is skipped so that HttpURLConnection supplies the remote host's own value.
                if (!"host".equalsIgnoreCase(key)) conn.setRequestProperty(key, headers.get(key));
            }
            conn.setDoInput(true);
            InputStream is = new BufferedInputStream(conn.getInputStream());
            if (boffset >= 0) {
                response = new Response(Response.Status.PARTIAL_CONTENT, mime, is);
                // Example: size 1000 and an offset of 200 give status 206, Content-Range bytes
                // 200-999/1000 and Content-Length 800. An offset of 0 still gives 206, with bytes
                // 0-999/1000 and Content-Length 1000.
                response.addHeader("Content-Range", "bytes " + boffset + "-" + (contentlength - 1) + "/" + contentlength);
            } else {
                response = new Response(Response.Status.OK, mime, is);
            }
            response.setChunkedTransfer(true);
            response.addHeader("Access-Control-Allow-Origin", "*");
            response.addHeader("Accept-Ranges", "bytes");
            response.addHeader("Content-Length", String.valueOf(boffset > 0 ? contentlength - boffset : contentlength));
        } catch (NullPointerException ne) {
            Log.e(TAG, "proxyForCORS", ne);
            response = new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "NullPointerException");
        } catch (Exception e) {
            Log.e(TAG, "proxyForCORS", e);
            response = new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, e.getMessage());
        }
        return response;
    }

    /**
     * Streams a local media file by id from a single start offset, or answers a caption-info probe
     * without sending media. The file is opened through the ContentResolver, and the MIME type is
     * taken from the file path. Clients that ask for DLNA content features get fixed DLNA headers;
     * all others get chunked transfer.
     */
    private Response serveMedia(Map<String, String> header, String uri) {
        Response response;
        if (DEBUG) {
            Log.d(TAG, "serveMedia");
        }
        long boffset = -1;
        InputStream is = null;
        try {
            if (header.containsKey("Range")) {
                String range = header.get("Range");
                boffset = HttpUtil.getRangedBytesValue(range);
            } else if (header.containsKey("Range".toLowerCase())) {
                String range = header.get("Range".toLowerCase());
                boffset = HttpUtil.getRangedBytesValue(range);
            }
            if (uri.contains(".")) {
                String extension = MediaUtils.getExtensionFromFile(uri);
                uri = uri.replaceAll("\\." + extension, "");
            }
            Long idMedia = ContentUris.parseId(Uri.parse(uri));
            IMedia media = MediaCastDao.getMedia(mContext, idMedia);

            // A client sending getcaptioninfo.sec gets headers only. CaptionInfo.sec holds the
            // /srt/ URL for this id, built from the device IP and listening port, when MediaUtils
            // finds a matching srt; otherwise the value is empty.
            if (header.containsKey("getcaptioninfo.sec")) {
                Long mediaSubtitle = MediaUtils.getSubtitleMediaId(mContext, media.getFilePath(), "srt");
                String partialPath = "";
                if (mediaSubtitle != null) {
                    String ipAddr = MediaCastApp.getIpAddr(mContext);
                    partialPath = "http://" + ipAddr + ":" + getListeningPort() + SUBTITLE_PATH + idMedia + "." + "srt";
                }
                response = new Response(Response.Status.OK, MIME_PLAINTEXT, "");
                response.addHeader("CaptionInfo.sec", partialPath);
                return response;
            }


            // The MIME type from the record is replaced at once by the one derived from the file
            // path.
            String mime = media.getMime();
            mime = MediaUtils.getMimeType(media.getFilePath());
            long contentlength = media.getSize();

            is = getStreamByUri(media.getFilePath());
            // The stream starts at byte 0, so it is advanced to the requested offset first; Range
            // bytes=500- skips 500 bytes and reports a Content-Length of size minus 500.
            if (boffset > 0) {
                is.skip(boffset);
            }
            if (boffset >= 0) {
                response = new Response(Response.Status.PARTIAL_CONTENT, mime, is);
                response.addHeader("Content-Range", "bytes " + boffset + "-" + (contentlength - 1) + "/" + contentlength);
            } else {
                response = new Response(Response.Status.OK, mime, is);
            }

            if (header.containsKey("getcontentfeatures.dlna.org")) {
                String mimedlna = "DLNA.ORG_OP=01;DLNA.ORG_CI=" + 0 + ";DLNA.ORG_FLAGS=01700000000000000000000000000000";
                // The MP3 profile prefix is added only for audio whose path-derived type is
                // audio/mp3.
                if (media.isAudio() && "audio/mp3".equals(mime)) {
                    mimedlna = "DLNA.ORG_PN=MP3;" + mimedlna;
                }
                response.addHeader("contentfeatures.dlna.org", mimedlna);
                response.addHeader("transferMode.dlna.org", "Streaming");
            } else {
                // Chunked transfer is used only for clients that did not ask for DLNA content
                // features.
                response.setChunkedTransfer(true);
            }
            response.addHeader("Access-Control-Allow-Origin", "*");
            response.addHeader("Accept-Ranges", "bytes");
            response.addHeader("Content-Length", String.valueOf(boffset > 0 ? contentlength - boffset : contentlength));
        } catch (NullPointerException ne) {
            Log.e(TAG, "serveMedia", ne);
            response = new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "NullPointerException");
        } catch (Exception e) {
            Log.e(TAG, "serveMedia", e);
            response = new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, e.getMessage());
        }
        return response;
    }

    private InputStream getStreamByUri(String filePath) throws FileNotFoundException {
        InputStream is;
        ContentResolver cr = mContext.getContentResolver();
        Uri uriMedia= Uri.parse("file://" + filePath);
        is = cr.openInputStream(uriMedia);
        return is;
    }

}
