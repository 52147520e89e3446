/*
 * Gives video playback the full-screen player's controls, created through its own getInstance.
 */
package eu.soltara.mediacast.fragment.video;

import android.os.Bundle;

import eu.soltara.mediacast.fragment.player.FullScreenControllerFragment;

/**
 * The player's controls under a video.
 */
public class VideoPlayerFragment extends FullScreenControllerFragment {

    public static VideoPlayerFragment getInstance() {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        // An empty bundle, so getArguments() returns a bundle rather than null.
        fragment.setArguments(new Bundle());
        return fragment;
    }
}
