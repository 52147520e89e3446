/*
 * Holds its context weakly and passes each message to handleOnContextActiveMessage only while that
 * context is still reachable. Messages that arrive after the context has been collected are
 * dropped.
 */
package eu.soltara.mediacast.services;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public abstract class ContextHandler<T extends Context> extends Handler {

    private final String TAG = "ActivityHandler";

    protected WeakReference<T> contextRef;

    public ContextHandler(T context) {
        contextRef = new WeakReference<T>(context);
    }
    /**
     * Returns null when no reference was set or its referent has been collected. Any exception is
     * logged and also yields null.
     */
    public T getContextIfAvailable() {
        try {
            if (contextRef == null || contextRef.get() == null)
                return null;

            return contextRef.get();
        }
        catch(Exception ex) {
            Log.e(TAG, "getActivityIfAvailable", ex);
            return null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        T context = getContextIfAvailable();
        if(context != null) {
            handleOnContextActiveMessage(msg, context);
        }
    }

    public abstract void handleOnContextActiveMessage(Message msg, T context);
}
