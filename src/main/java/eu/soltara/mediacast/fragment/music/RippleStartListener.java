/*
 * Each instance holds exactly one fragment, chosen by the constructor used, and the other field
 * stays null. onAnimationStart checks the genre field first and otherwise uses the artist
 * fragment. The end of the animation does nothing.
 */
package eu.soltara.mediacast.fragment.music;

import android.animation.Animator;

import eu.soltara.mediacast.util.SimpleAnimationListener;

/**
 * Starts the ripple of an artist's or a genre's detail screen when the animation begins.
 */
class RippleStartListener extends SimpleAnimationListener {
	final DetailArtistFragment fragment;
	final DetailGenreFragment genreFragment;

	RippleStartListener( DetailArtistFragment fragment) {
		this.fragment = fragment;
		this.genreFragment = null;
	}

	RippleStartListener(DetailGenreFragment f){
		this.fragment = null;
		this.genreFragment = f;
	}

	@Override public void onAnimationStart(Animator animation) {
		if (genreFragment != null) {
			DetailGenreFragment.getRippleView(genreFragment).startRipple();
		} else {
			DetailArtistFragment.getRippleView(fragment).startRipple();
		}
	}

	@Override public void onAnimationEnd(Animator animation) {
	}
}
