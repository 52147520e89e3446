/*
 * Second step of the genre screen's exit sequence. Once the header's small image finishes
 * shrinking, it hides that image. It then slides the list down by the header offset while fading
 * it out, and does the same to the list background on larger screens. ListFadeListener takes over
 * after that.
 */
package eu.soltara.mediacast.fragment.music;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;

import eu.soltara.mediacast.TransitionCallback;
import eu.soltara.mediacast.util.SimpleAnimationListener;
import eu.soltara.musicmind.R;

class CircleAnimationListener extends SimpleAnimationListener {
    final DetailGenreFragment fragment;
    final ImageView circleImage;
    final View view;
    final TransitionCallback callback;

    CircleAnimationListener(DetailGenreFragment f, final ImageView i,final View v, final TransitionCallback c){
        this.fragment=f;
        this.circleImage=i;
        this.view=v;
        this.callback=c;

    }
    @Override
    public void onAnimationEnd(Animator animation) {
        circleImage.setVisibility(View.INVISIBLE);

        View mBackgroundView = view.findViewById(R.id.listBackground);
        View listView = view.findViewById(R.id.recycler);

        // On small-resolution layouts the background is not animated here; only the list moves.
        if (!fragment.isSmallRes)
            mBackgroundView.animate().translationYBy(DetailGenreFragment.getTranslationOffset(fragment)).alpha(0);

        listView.animate().translationYBy(DetailGenreFragment.getTranslationOffset(fragment)).alpha(0).
                setListener(new ListFadeListener(this));


    }
}
