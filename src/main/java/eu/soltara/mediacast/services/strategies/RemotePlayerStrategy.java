/*
 * Base class for remote renderers. It rewrites local files into URLs on the embedded web server,
 * including media, art and subtitle URLs, and delegates items with remote subtitles to a subclass
 * hook. A null result from the hook ends preparation early. Otherwise the item is given state 1
 * and returned.
 */
package eu.soltara.mediacast.services.strategies;

import android.content.Context;
import android.net.Uri;

import eu.soltara.mediacast.app.MediaCastApp;
import eu.soltara.mediacast.http.WebServer;
import eu.soltara.mediacast.media.PlaylistItem;

import java.io.IOException;

public abstract class RemotePlayerStrategy implements IPlayerStrategy {
    protected abstract PlaylistItem handleRemoteSubtitles(Context ctx, PlaylistItem playListItem, WebServer webServer, SubtitlesDownloadCallback callback) throws IOException;

    @Override
    public boolean isRemoteStrategy() {
        return true;
    }

    @Override
    public PlaylistItem prepareRemotePlay(Context ctx, PlaylistItem playListItem, WebServer webServer, SubtitlesDownloadCallback callback) throws IOException {

        // The server is started only when the item has a local URI.
        if (playListItem.hasLocalUri()) {
            if (!webServer.isAlive()) {
                webServer.start();
            }
        }

        if (playListItem.isLocalFile()) {
            Long mediaId = playListItem.getLocalId();
            String ipAddress = MediaCastApp.getIpAddr(ctx);
            // The base URL is built from the device's IP address and the server's listening port,
            // and subclasses append their own subtitle paths to it.
            String webServerPath = "http://"+ipAddress+":"+webServer.getListeningPort();
            String address = webServerPath+"/media/"+mediaId;
            playListItem.setUri(Uri.parse(address));
            String artAddress = webServerPath+"/art/"+mediaId;
            playListItem.setArt(artAddress);
            playListItem.setSubtitle(getSubtitleUri(ctx, playListItem, webServerPath));
        } else if (playListItem.getRemoteSubtitle()!=null){
            playListItem = handleRemoteSubtitles(ctx, playListItem, webServer, callback);
            if (playListItem==null) {
                return null;
            }
        }
        playListItem.setState(1);
        return playListItem;
    }

    public abstract String getSubtitleUri(Context ctx, PlaylistItem playListItem, String webServerPath);

    /**
     * By default the remote subtitle is passed through unchanged, and subclasses may replace it
     * with a server-hosted URL.
     */
    public String getRemoteSubtitleUri(Context ctx, PlaylistItem playListItem, String webServerPath) {
        return playListItem.getRemoteSubtitle();
    }

    @Override
    public PlaylistItem prepareLocalPlay(Context ctx, PlaylistItem playListItem, SubtitlesDownloadCallback callback) throws IOException {
        return playListItem;
    }
}
