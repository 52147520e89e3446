/*
 * Runs once the window's enter transition ends, to bring in the album detail content that was
 * hidden for it. It fades the list back to its resting position and, on layouts that are not the
 * small-resolution variant, slides the background up into place. It then grows the header's small
 * image back to full size, starts the fragment's ripple and starts the song loader.
 */
package eu.soltara.mediacast.fragment.music;

import android.transition.Transition;
import android.view.View;
import android.widget.ImageView;

import eu.soltara.mediacast.util.SimpleTransitionListener;

class EnterTransitionEndListener extends SimpleTransitionListener {
    final DetailAlbumFragment fragment;
    final View listView;
    final View backgroundView;
    final ImageView artistImageSmall;

    EnterTransitionEndListener(DetailAlbumFragment fragment, View listView, View backgroundView, ImageView artistImageSmall) {
        this.fragment = fragment;
        this.listView = listView;
        this.backgroundView = backgroundView;
        this.artistImageSmall = artistImageSmall;
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        // Removes itself first so later runs of the same window transition do not repeat this
        // work.
        fragment.myActivity.getWindow().getEnterTransition().removeListener(this);
        listView.animate()
                .translationY(0).alpha(1);
        if (!fragment.isSmallRes) {
            // The background is pushed down by the header height, then animated back up by the
            // same amount. With a header of 200 and a translation of t, it jumps to t+200 and
            // settles at t.
            backgroundView.setTranslationY(backgroundView
                    .getTranslationY() + fragment.getListHeader());
            backgroundView
                    .animate()
                    .translationYBy(-fragment.getListHeader())
                    .alpha(1);
        }

        // Morph in the Image
        artistImageSmall.animate().alpha(1).scaleX(1).scaleY(1);
        fragment.startRipple();

        // Load starts later after the Transition
        fragment.getLoaderManager().initLoader(0, fragment.getArguments(), fragment);
    }

}
