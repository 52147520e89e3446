/*
 * Runs when the activity window's enter transition ends. It unregisters itself, returns the list
 * to its resting position and fades it in. On larger screens it raises the background from below.
 * It also restores the header's small image to full size and opacity, starts the ripple and
 * initializes the song loader.
 */
package eu.soltara.mediacast.fragment.music;

import android.transition.Transition;
import android.view.View;
import android.widget.ImageView;

import eu.soltara.mediacast.util.SimpleTransitionListener;

class TransitionEndListener extends SimpleTransitionListener {
    final DetailGenreFragment fragment;
    final View listView;
    final View backgroundView;
    final ImageView artistImageSmall;

    TransitionEndListener(DetailGenreFragment f, final View l, final View b
            , final ImageView i){
        this.fragment=f;
        this.listView=l;
        this.backgroundView=b;
        this.artistImageSmall=i;

    }
    @Override
    public void onTransitionEnd(Transition transition) {
        fragment.myActivity.getWindow().getEnterTransition().removeListener(this);

       listView.animate().translationY(0).alpha(1);

       if (!fragment.isSmallRes) {
          // The background first drops by the offset, then animates back up by the same amount,
          // ending where it started.
          backgroundView.setTranslationY(backgroundView.getTranslationY() + DetailGenreFragment.getTranslationOffset(fragment));
          backgroundView.animate().translationYBy(-DetailGenreFragment.getTranslationOffset(fragment)).alpha(1);
       }

       artistImageSmall.animate().alpha(1).scaleX(1).scaleY(1);

       DetailGenreFragment.getRippleView(fragment).startRipple();
        //init loader after transition end
       fragment.getLoaderManager().initLoader(0, fragment.getArguments(), fragment);
    }
}
