/*
 * Reports whether an item's subtitles are ready, with extra data in a Bundle.
 */
package eu.soltara.mediacast.services.strategies;

import android.os.Bundle;

import eu.soltara.mediacast.media.PlaylistItem;

public interface SubtitlesReadyCallback {
    void onSubtitlesReady(PlaylistItem playListItem, boolean ready, Bundle bundle);
}
