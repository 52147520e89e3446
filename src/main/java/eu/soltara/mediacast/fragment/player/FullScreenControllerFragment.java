package eu.soltara.mediacast.fragment.player;

import android.os.Bundle;

/**
 * The player's controls on the full-screen player, in the slot the mini player fills elsewhere.
 */
public class FullScreenControllerFragment extends ServicePlayerFragment {

    public static FullScreenControllerFragment getInstance() {
        FullScreenControllerFragment fragment = new FullScreenControllerFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }
}
