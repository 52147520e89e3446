/*
 * Same weak-reference pattern as ActivityHandler, for framework Fragments: a message reaches
 * handleOnFragmentActiveMessage only while the Fragment has not been collected, and lookup errors
 * are sent to LogNotifier instead of thrown.
 */
package bs.core.handler;

import android.app.Fragment;
import android.os.Handler;
import android.os.Message;

import bs.core.log.LogNotifier;

import java.lang.ref.WeakReference;

/**
 * Handler that should be used for listeners in fragment
 */
abstract public class FragmentHandler<T extends Fragment> extends Handler {

    protected WeakReference<T> fragmentRef;


    public FragmentHandler(T activity) {
        super();
        this.fragmentRef = new WeakReference<T>(activity);
    }

    /**
     * Try to retreive activity and return if exists
     *
     * @return Fragment or null
     */
    public T getFragmentIfAvailable() {
        T activity = null;
        try {
            if (fragmentRef != null && fragmentRef.get() != null) {
                activity = fragmentRef.get();
            }
        } catch (Exception e) {
            LogNotifier.e("FragmentHandler", e);
        }
        return activity;
    }

    @Override
    public void handleMessage(Message msg) {
        T activity = getFragmentIfAvailable();
        // Only reachability is checked, so a Fragment that is detached but not yet collected still
        // receives the message.
        if (activity != null) {
            handleOnFragmentActiveMessage(msg, activity);
        }
    }

    public abstract void handleOnFragmentActiveMessage(Message msg, T activity);


}
