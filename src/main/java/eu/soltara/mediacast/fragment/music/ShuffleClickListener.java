package eu.soltara.mediacast.fragment.music;

import android.view.View;

/**
 * Shuffles the fragment's whole album through the hosting activity.
 */
class ShuffleClickListener implements View.OnClickListener {
    final DetailAlbumFragment fragment;

    ShuffleClickListener(DetailAlbumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.myActivity.shuffleAlbum(fragment.albumId);
    }
}
