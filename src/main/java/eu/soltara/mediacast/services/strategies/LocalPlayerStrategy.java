/*
 * Prepares on-device playback by attaching a subtitle to video items on API level 16 and above. A
 * local file gets a path from the subtitle provider when one exists. A streamed item with a
 * subtitle URI gets its cached .srt path, or a download request and a null result.
 */
package eu.soltara.mediacast.services.strategies;

import android.content.Context;
import android.os.Build;

import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.http.WebServer;
import eu.soltara.mediacast.media.PlaylistItem;

import java.io.IOException;

public class LocalPlayerStrategy implements IPlayerStrategy {
    private final String TAG = getClass().getSimpleName();

    @Override
    public PlaylistItem prepareRemotePlay(Context ctx, PlaylistItem playListItem, WebServer webServer, SubtitlesDownloadCallback callback) throws IOException {
        return playListItem;
    }

    @Override
    public boolean isRemoteStrategy() {
        return false;
    }

    @Override
    public PlaylistItem prepareLocalPlay(Context ctx, PlaylistItem playListItem, SubtitlesDownloadCallback callback) throws IOException {
        boolean isVideo = MediaUtils.isVideo(playListItem.getMime());
        String subTitleUri = playListItem.getSubtitle();
        // Non-video items, and any item on older API levels, are returned unchanged.
        if (isVideo) {
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN) {
                if (playListItem.isLocalFile()) {
                    String filePath = playListItem.getFilePath();
                    String subtitlePath = MediaUtils.getSubtitleProvider(ctx, filePath);
                    // When no subtitle is found, the item keeps whatever subtitle value it already
                    // had.
                    if (subtitlePath != null) {
                        playListItem.setSubtitle(subtitlePath);
                    }
                } else if (subTitleUri!=null) {
                    String outPath = MediaUtils.getSubtitleCachePath(ctx, playListItem.getTitle(), "srt");
                    // Returning null tells the caller to wait for the callback's download before
                    // playing.
                    if (!MediaUtils.isSubtitleReady(outPath)) {
                        callback.onRequestedDownload(playListItem, subTitleUri);
                        playListItem = null;
                    } else {
                        playListItem.setSubtitle(outPath);
                    }
                }
            }

        }
        return playListItem;
    }
}
