/*
 * Builds one click handler for either an album or an artist detail screen, and the constructor
 * used decides which. Only one of the two fragment fields is set and the other stays null. onClick
 * tests the artist field first and otherwise shuffles by the album fragment's albumId, each
 * through that fragment's hosting activity.
 */
package eu.soltara.mediacast.fragment.music;

import android.view.View;

/**
 * Shuffles the fragment's whole album, or its artist, through the hosting activity.
 */
class ShuffleClickListener implements View.OnClickListener {
    final DetailAlbumFragment fragment;
    final DetailArtistFragment artistFragment;

    ShuffleClickListener(DetailAlbumFragment fragment) {
        this.fragment = fragment;
        this.artistFragment = null;
    }

    ShuffleClickListener( DetailArtistFragment fragment) {
        this.fragment = null;
        this.artistFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (artistFragment != null) {
            artistFragment.myActivity.shuffleArtist( artistFragment.artistId );
        } else {
            fragment.myActivity.shuffleAlbum(fragment.albumId);
        }
    }
}
