/*
 * Final step of the exit chain: when the list's fade-out ends, it releases the fragment's ripple
 * and then tells the exit callback the transition is over.
 */
package eu.soltara.mediacast.fragment.music;

import android.animation.Animator;

import eu.soltara.mediacast.util.SimpleAnimationListener;

class ReleaseAnimationListener extends SimpleAnimationListener {
    final CircleEndAnimationListener outer;

    ReleaseAnimationListener(CircleEndAnimationListener outer) {
        this.outer = outer;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        outer.fragment.releaseRipple();
        outer.callback.onTransitionEnd();
    }
}
