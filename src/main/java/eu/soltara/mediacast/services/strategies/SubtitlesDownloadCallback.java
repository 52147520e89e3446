/*
 * Lets a strategy hand a subtitle download to its caller.
 */
package eu.soltara.mediacast.services.strategies;

import eu.soltara.mediacast.media.PlaylistItem;

public interface SubtitlesDownloadCallback {
    void onRequestedDownload(PlaylistItem playListItem, String subTitleUri);
}
