package eu.soltara.mediacast.fragment.music;

import android.animation.Animator;

import eu.soltara.mediacast.util.SimpleAnimationListener;

class ListFadeListener extends SimpleAnimationListener {
	final CircleEndListener owner;

	ListFadeListener( CircleEndListener owner) {
		this.owner = owner;
	}

	/**
	 * After the list fade ends, this releases the ripple view and then reports the transition as
	 * finished.
	 */
	@Override
	public void onAnimationEnd(Animator animation) {
		DetailArtistFragment.getRippleView(owner.fragment).release();
		owner.callback.onTransitionEnd();
	}
}
