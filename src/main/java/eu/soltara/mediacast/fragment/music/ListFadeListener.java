package eu.soltara.mediacast.fragment.music;

import android.animation.Animator;

import eu.soltara.mediacast.util.SimpleAnimationListener;

class ListFadeListener extends SimpleAnimationListener {
	final CircleEndListener owner;
	final CircleAnimationListener outer;

	ListFadeListener( CircleEndListener owner) {
		this.owner = owner;
		this.outer = null;
	}

	ListFadeListener(CircleAnimationListener o){
		this.owner = null;
		this.outer = o;
	}

	/**
	 * After the list fade ends, this releases the ripple view of the artist's or the genre's
	 * screen and then reports the transition as finished.
	 */
	@Override
	public void onAnimationEnd(Animator animation) {
		if (outer != null) {
			DetailGenreFragment.getRippleView(outer.fragment).release();
			outer.callback.onTransitionEnd();
		} else {
			DetailArtistFragment.getRippleView(owner.fragment).release();
			owner.callback.onTransitionEnd();
		}
	}
}
