package eu.soltara.mediacast.fragment.music;

import android.animation.Animator;

import eu.soltara.mediacast.util.SimpleAnimationListener;

/**
 * Used when onViewCreated finds no enter transition: attached to the header small image's
 * animator, it starts the fragment's ripple when that animation starts and does nothing when it
 * ends.
 */
class RippleStartAnimationListener extends SimpleAnimationListener {
    final DetailAlbumFragment fragment;

    RippleStartAnimationListener(DetailAlbumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // Start Ripple when the animation starts
        fragment.startRipple();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

}
