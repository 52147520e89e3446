package eu.soltara.mediacast.fragment.music;

import android.view.View;

/**
 * Asks the hosting activity to shuffle the fragment's artist by its id.
 */
class ShuffleClickListener implements View.OnClickListener {
	final DetailArtistFragment fragment;

	ShuffleClickListener( DetailArtistFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.myActivity.shuffleArtist( fragment.artistId );
	}
}
