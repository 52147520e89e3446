package eu.soltara.mediacast.fragment.music;

import android.animation.Animator;

import eu.soltara.mediacast.util.SimpleAnimationListener;

class ListFadeListener extends SimpleAnimationListener{
    final CircleAnimationListener outer;
    ListFadeListener(CircleAnimationListener o){
        this.outer=o;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The ripple is released before the callback reports that the exit transition is complete.
        DetailGenreFragment.getRippleView(outer.fragment).release();
        outer.callback.onTransitionEnd();
    }
}
