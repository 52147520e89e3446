/*
 * Every preparation method returns null, so a caller using this strategy gets nothing to play, and
 * the strategy reports itself as not remote.
 */
package eu.soltara.mediacast.services.strategies;

import android.content.Context;

import eu.soltara.mediacast.http.WebServer;
import eu.soltara.mediacast.media.PlaylistItem;

import java.io.IOException;

public class NullStrategy implements IPlayerStrategy {


    @Override
    public PlaylistItem prepareRemotePlay(Context ctx, PlaylistItem playListItem, WebServer webServer, SubtitlesDownloadCallback callback) throws IOException {
        return null;
    }

    @Override
    public PlaylistItem prepareLocalPlay(Context ctx, PlaylistItem playListItem, SubtitlesDownloadCallback callback) throws IOException {
        return null;
    }

    @Override
    public boolean isRemoteStrategy() {
        return false;
    }
}
