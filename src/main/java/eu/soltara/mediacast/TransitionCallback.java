/*
 * Callback with a single method, used to signal that a transition has ended.
 */
package eu.soltara.mediacast;

public interface TransitionCallback {
	public void onTransitionEnd();
}
