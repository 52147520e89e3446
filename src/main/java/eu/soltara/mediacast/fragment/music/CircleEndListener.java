/*
 * Runs the second step of the artist screen's exit, after the header's small image has shrunk to
 * zero. It hides that image, then slides the album list down by the background offset while fading
 * it out, and does the same to the background panel on larger layouts. A ListFadeListener then
 * finishes the exit and reports it to the callback.
 */
package eu.soltara.mediacast.fragment.music;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;

import eu.soltara.mediacast.TransitionCallback;
import eu.soltara.mediacast.util.SimpleAnimationListener;
import eu.soltara.musicmind.R;

class CircleEndListener extends SimpleAnimationListener {
	final DetailArtistFragment fragment; 
	final ImageView circleImage; 
	final View view; 
	final TransitionCallback callback;

	CircleEndListener( DetailArtistFragment fragment, ImageView circleImage, View view, TransitionCallback callback) {
		this.fragment = fragment;
		this.circleImage = circleImage;
		this.view = view;
		this.callback = callback;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		circleImage.setVisibility(View.INVISIBLE);

		View mBackgroundView = view.findViewById(R.id.listBackground);
		View listView = view.findViewById(R.id.recycler);

		if(!fragment.isSmallRes) {
			mBackgroundView.animate().translationYBy(DetailArtistFragment.getBackgroundOffset(fragment)).alpha(0f);
		}
		listView.animate().translationYBy(DetailArtistFragment.getBackgroundOffset(fragment)).alpha(0f).setListener(new ListFadeListener(CircleEndListener.this));
	}
}
