package eu.soltara.mediacast.fragment.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.soltara.musicmind.R;

/**
 * The player's controls alone, without the mini player's art and titles, for the screens that
 * show the playing item themselves.
 */
public class FullScreenControllerFragment extends ServicePlayerFragment {

    public static FullScreenControllerFragment getInstance() {
        FullScreenControllerFragment fragment = new FullScreenControllerFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fullscreen_controller, container, false);
    }
}
