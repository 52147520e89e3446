/*
 * Serves subtitles to DLNA renderers only as .srt URLs and leaves remote subtitles untouched, so
 * prepareRemotePlay carries on and sets the item's state.
 */
package eu.soltara.mediacast.services.strategies;

import android.content.Context;

import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.http.WebServer;
import eu.soltara.mediacast.media.PlaylistItem;

import java.io.IOException;

public class DlnaPlayerStrategy extends RemotePlayerStrategy {

    @Override
    protected PlaylistItem handleRemoteSubtitles(Context ctx, PlaylistItem playListItem, WebServer webServer, SubtitlesDownloadCallback callback) throws IOException {
        return playListItem;
    }

    @Override
    public String getSubtitleUri(Context ctx, PlaylistItem playListItem, String webServerPath) {
        Long mediaId = playListItem.getLocalId();
        String subtTitleAddress = null;
        // Only the existence of an .srt subtitle matters here. The URL uses the video's own id, so
        // id 7 gives the base path plus "/srt/7.srt".
        Long subtitleId = MediaUtils.getSubtitleMediaId(ctx, playListItem.getFilePath(), "srt");
        if (subtitleId!=null) {
            subtTitleAddress = webServerPath;
            subtTitleAddress += "/srt/" + mediaId + ".srt";
        }
        return subtTitleAddress;
    }
}
