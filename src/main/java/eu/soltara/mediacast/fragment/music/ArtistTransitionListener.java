/*
 * Reveals the artist screen once the window's enter transition ends. The album list slides and
 * fades in, and on larger layouts the background panel rises into place. The header's small image
 * returns to full size and its ripple starts. It is registered from
 * DetailArtistFragment.onViewCreated and reads the fragment through its static accessors.
 */
package eu.soltara.mediacast.fragment.music;

import android.os.Bundle;
import android.transition.Transition;
import android.view.View;
import android.widget.ImageView;

import eu.soltara.mediacast.util.SimpleTransitionListener;

class ArtistTransitionListener extends SimpleTransitionListener {
	final DetailArtistFragment fragment;
	final View listView;
	final View backgroundView;
	final ImageView artistImageSmall;
	final Bundle cursorBundle;

	ArtistTransitionListener( DetailArtistFragment fragment, View listView, View backgroundView, ImageView artistImageSmall, Bundle cursorBundle) {
		this.fragment = fragment;
		this.listView = listView;
		this.backgroundView = backgroundView;
		this.artistImageSmall = artistImageSmall;
		this.cursorBundle = cursorBundle;
	}

	@Override
	public void onTransitionEnd(Transition transition) {
		fragment.myActivity.getWindow().getEnterTransition().removeListener(this);
		listView.animate().translationY(0f).alpha(1f);
		if(!fragment.isSmallRes) {
			// The panel jumps down by the offset and then animates back up by the same amount.
			// With an offset of 80 and a translation of 0, it moves to 80 and slides back to 0.
			backgroundView.setTranslationY(backgroundView.getTranslationY() + DetailArtistFragment.getBackgroundOffset(fragment));
			backgroundView.animate().translationYBy(-DetailArtistFragment.getBackgroundOffset(fragment)).alpha(1f);
		}
		artistImageSmall.animate().alpha(1f).scaleX(1f).scaleY(1f);
		DetailArtistFragment.getRippleView(fragment).startRipple();
        // This uses the same id 0 and bundle as onViewCreated, so initLoader reuses the loader
        // already created for that id.
        fragment.getLoaderManager().initLoader(0, cursorBundle, fragment);
	}
}
