/*
 * Base Handler that holds its Activity only through a WeakReference, so messages waiting in the
 * queue do not keep the Activity alive. Each delivered message looks the Activity up again and
 * reaches the subclass's handleOnActivityActiveMessage only while the Activity is still reachable;
 * otherwise the message is dropped silently.
 */
package bs.core.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Handler that should be used for listeners activity
 */
abstract public class ActivityHandler<T extends Activity> extends Handler {

    private final String TAG = "ActivityHandler";
    protected WeakReference<T> activityRef;


    public ActivityHandler(T activity) {
        // The no-argument Handler constructor binds to the calling thread's Looper, so create this
        // on the thread that should handle the messages.
        super();
        this.activityRef = new WeakReference<T>(activity);
    }

    /**
     * Try to retreive activity and return if exists
     *
     * @return Activity or null
     */
    public T getActivityIfAvailable() {
        T activity = null;
        try {
            if (activityRef != null && activityRef.get() != null) {
                activity = activityRef.get();
            }
        } catch (Exception e) {
            Log.e(TAG, "getActivityIfAvailable", e);
        }
        return activity;
    }

    @Override
    public void handleMessage(Message msg) {
        T activity = getActivityIfAvailable();
        if (activity != null) {
            handleOnActivityActiveMessage(msg, activity);
        }
    }

    public abstract void handleOnActivityActiveMessage(Message msg, T activity);


}
