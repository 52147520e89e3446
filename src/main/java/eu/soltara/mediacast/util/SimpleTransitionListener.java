/*
 * Each of the five callbacks does nothing. TargetApi only silences lint, so callers must check for
 * API 19 before they use this class.
 */
package eu.soltara.mediacast.util;

import android.annotation.TargetApi;
import android.transition.Transition;

/**
 * Empty TransitionListener (API 19): subclasses override only the callbacks they need.
 */
@TargetApi(19)
public class SimpleTransitionListener implements Transition.TransitionListener {

	@Override
	public void onTransitionStart(Transition transition) {
	}

	@Override
	public void onTransitionEnd(Transition transition) {
	}

	@Override
	public void onTransitionCancel(Transition transition) {
	}

	@Override
	public void onTransitionPause(Transition transition) {
	}

	@Override
	public void onTransitionResume(Transition transition) {
	}
}
