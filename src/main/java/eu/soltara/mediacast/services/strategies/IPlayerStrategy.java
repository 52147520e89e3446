/*
 * Defines how a playlist item is prepared for remote or local playback. The implementations shown
 * return null when playback must wait or cannot proceed.
 */
package eu.soltara.mediacast.services.strategies;

import android.content.Context;

import eu.soltara.mediacast.http.WebServer;
import eu.soltara.mediacast.media.PlaylistItem;

import java.io.IOException;

public interface IPlayerStrategy {
    PlaylistItem prepareRemotePlay(Context ctx, PlaylistItem playListItem, WebServer webServer, SubtitlesDownloadCallback callback) throws IOException;
    PlaylistItem prepareLocalPlay(Context ctx, PlaylistItem playListItem, SubtitlesDownloadCallback callback) throws IOException;
    boolean isRemoteStrategy();
}
