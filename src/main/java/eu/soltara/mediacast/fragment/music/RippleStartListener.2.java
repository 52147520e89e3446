package eu.soltara.mediacast.fragment.music;

import android.animation.Animator;

import eu.soltara.mediacast.util.SimpleAnimationListener;

class RippleStartListener extends SimpleAnimationListener{
    final DetailGenreFragment fragment;

    RippleStartListener(DetailGenreFragment f){
        this.fragment=f;

    }

    @Override
    public void onAnimationStart(Animator animation) {
        // The ripple starts with the animation. The end callback is deliberately a no-op.
        DetailGenreFragment.getRippleView(fragment).startRipple();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }
}
