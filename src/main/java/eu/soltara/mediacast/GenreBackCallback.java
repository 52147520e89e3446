/*
 * Relays the end of the genre fragment's exit transition to GenreActivity.doBack.
 */
package eu.soltara.mediacast;

class GenreBackCallback implements TransitionCallback {
    final GenreActivity activity;

    GenreBackCallback(GenreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTransitionEnd() {
        activity.doBack();
    }
}
