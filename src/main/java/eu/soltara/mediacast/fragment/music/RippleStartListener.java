package eu.soltara.mediacast.fragment.music;

import android.animation.Animator;

import eu.soltara.mediacast.util.SimpleAnimationListener;

class RippleStartListener extends SimpleAnimationListener {
	final DetailArtistFragment fragment;

	RippleStartListener( DetailArtistFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * The ripple starts when the animation begins. Nothing happens when it ends.
	 */
	@Override public void onAnimationStart(Animator animation) {
		DetailArtistFragment.getRippleView(fragment).startRipple();
	}

	@Override public void onAnimationEnd(Animator animation) {
	}
}
