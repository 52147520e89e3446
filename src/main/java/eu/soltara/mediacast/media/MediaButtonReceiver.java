/*
 * Forwards media button key events from broadcasts to a statically registered MediaKeyActivity;
 * broadcasts are ignored until setActivity supplies one, or when the action is not a media button.
 */
package eu.soltara.mediacast.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import eu.soltara.mediacast.MediaKeyActivity;

public class MediaButtonReceiver extends BroadcastReceiver {
    /**
     * Static, so the registered activity is seen by every receiver instance.
     */
    private static MediaKeyActivity mActivity;

    public static void setActivity(MediaKeyActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mActivity != null && Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent
                    .getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            mActivity.handleMediaKey(event);
        }
    }
}
