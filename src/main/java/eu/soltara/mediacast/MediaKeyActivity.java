/*
 * Contract for activities that handle media key events, plus two shared string keys.
 */
package eu.soltara.mediacast;

import android.view.KeyEvent;

public interface MediaKeyActivity {

    public static String KEY_EVENT_MESSAGE = "eu.soltara.mediacast.KEY_EVENT_MESSAGE";
    public static String KEY_PARAM = "key_code";

    public boolean handleMediaKey(KeyEvent event);

}
