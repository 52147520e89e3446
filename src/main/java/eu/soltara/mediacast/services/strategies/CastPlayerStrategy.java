/*
 * Prepares items for a cast receiver. Items with a remote subtitle are rerouted through the
 * embedded web server's /proxy/ endpoint and given a /remote/ subtitle URL. Every subtitle URL
 * built here ends in .vtt, and local .srt files are pointed at a conversion endpoint. Remote
 * playback is held back until both the .srt and .vtt cache files for the title are ready.
 */
package eu.soltara.mediacast.services.strategies;

import android.content.Context;
import android.net.Uri;

import eu.soltara.loader.core.ImageCache;
import eu.soltara.mediacast.app.MediaCastApp;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.http.WebServer;
import eu.soltara.mediacast.media.PlaylistItem;

import java.io.IOException;

public class CastPlayerStrategy extends RemotePlayerStrategy {

    @Override
    protected PlaylistItem handleRemoteSubtitles(Context ctx, PlaylistItem playListItem, WebServer webServer, SubtitlesDownloadCallback callback) throws IOException {
        Long queueId = playListItem.getLocalId();
        if (!webServer.isAlive()) {
            webServer.start();
        }
        String ipAddress = MediaCastApp.getIpAddr(ctx);
        String webServerPath = "http://"+ipAddress+":"+webServer.getListeningPort();
        // The media is served through the proxy endpoint keyed by the item's local id, so the
        // receiver fetches the stream from this device.
        playListItem.setUri(Uri.parse(webServerPath+"/proxy/"+queueId));
        playListItem.setSubtitle(getRemoteSubtitleUri(ctx, playListItem, webServerPath));

        String subTitleUri = playListItem.getRemoteSubtitle();
        String outPath = MediaUtils.getSubtitleCachePath(ctx, playListItem.getTitle(), "srt");
        String outPath2 = MediaUtils.getSubtitleCachePath(ctx, playListItem.getTitle(), "vtt");

        // If either cache file is missing, the download is handed to the callback and null is
        // returned, so prepareRemotePlay stops before setting the item's state.
        if (!MediaUtils.isSubtitleReady(outPath) || !MediaUtils.isSubtitleReady(outPath2)) {
            callback.onRequestedDownload(playListItem, subTitleUri);
            playListItem = null;

        }
        return playListItem;
    }

    @Override
    public String getSubtitleUri(Context ctx, PlaylistItem playListItem, String webServerPath) {
        Long mediaId = playListItem.getLocalId();
        String subtTitleAddress = null;
        SubsItem subItem = MediaUtils.getSubtitleItem(ctx, playListItem.getFilePath());
        if (subItem!=null) {
            subtTitleAddress = webServerPath;
            // A .srt subtitle goes to the conversion endpoint, and anything else goes to /vtt/.
            // For id 42 the result is the base path plus "/srtToVtt/42.vtt" or "/vtt/42.vtt". The
            // result is null when no subtitle item is found.
            if ("srt".equals(subItem.extension)) {
                subtTitleAddress += "/srtToVtt/" + mediaId + ".vtt";
            } else {
                subtTitleAddress += "/vtt/" + mediaId + ".vtt";
            }
        }
        return subtTitleAddress;
    }


    @Override
    public String getRemoteSubtitleUri(Context ctx, PlaylistItem playListItem, String webServerPath) {
        // The file name is the disk hash key of the title, so an item with the same title gets the
        // same /remote/ path.
        String outputName = ImageCache.hashKeyForDisk(playListItem.getTitle());
        String subtTitleAddress = webServerPath+ "/remote/"+outputName+".vtt";
        return subtTitleAddress;
    }
}
