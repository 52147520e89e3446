/*
 * Support-library counterpart of the framework FragmentHandler: the Fragment is held weakly, and a
 * message is passed to handleOnFragmentActiveMessage only while the Fragment can still be
 * retrieved.
 */
package bs.core.handler.v4;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import bs.core.log.LogNotifier;

import java.lang.ref.WeakReference;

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
            // A failed lookup is logged and treated as an absent Fragment, so the message is
            // dropped.
            LogNotifier.e("FragmentHandler", e);
        }
        return activity;
    }

    @Override
    public void handleMessage(Message msg) {
        T activity = getFragmentIfAvailable();
        if (activity != null) {
            handleOnFragmentActiveMessage(msg, activity);
        }
    }

    public abstract void handleOnFragmentActiveMessage(Message msg, T activity);


}
