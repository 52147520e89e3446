/*
 * Each of the four callbacks does nothing, so an override need not call super, and calling it adds
 * no behaviour.
 */
package eu.soltara.mediacast.util;

import android.animation.Animator;

/**
 * Empty AnimatorListener: subclasses override only the callbacks they need.
 */
public class SimpleAnimationListener implements Animator.AnimatorListener {

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
