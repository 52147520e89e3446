/*
 * Second step of the exit chain started by DetailAlbumFragment.exit(): once the header's small
 * image has shrunk, this hides it and slides the list down by the list header height while fading
 * it out. On layouts that are not the small-resolution variant, the list background moves with it,
 * and ReleaseAnimationListener finishes the chain.
 */
package eu.soltara.mediacast.fragment.music;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;

import eu.soltara.mediacast.TransitionCallback;
import eu.soltara.mediacast.util.SimpleAnimationListener;
import eu.soltara.musicmind.R;

class CircleEndAnimationListener extends SimpleAnimationListener {
    final DetailAlbumFragment fragment;
    final ImageView circleImage;
    final View view;
    final TransitionCallback callback;

    CircleEndAnimationListener(DetailAlbumFragment extractArtworkFragment, ImageView circleImage, View view, TransitionCallback callback) {
        this.fragment = extractArtworkFragment;
        this.circleImage = circleImage;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        circleImage.setVisibility(View.INVISIBLE);
        View mBackgroundView = view.findViewById(R.id.listBackground);
        View listView = view.findViewById(R.id.recycler);

        // The background only moves when isSmallRes is false, which mirrors
        // EnterTransitionEndListener, the only place that slides it in.
        if (!fragment.isSmallRes) {
            mBackgroundView.animate()
                    .translationYBy(fragment.getListHeader()).alpha(0);
        }
        // Only the list animation gets the next listener, so the ripple release and the callback
        // wait for the list, not the background.
        listView.animate().translationYBy(fragment.getListHeader())
                .alpha(0).setListener(new ReleaseAnimationListener(this));
    }

}
