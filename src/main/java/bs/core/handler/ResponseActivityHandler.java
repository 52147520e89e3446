/*
 * Routes each message by whether its data Bundle holds an "error" key: present goes to the error
 * callback, absent to the success callback. The key's value is never read, so even a null value
 * counts as an error.
 */
package bs.core.handler;

import android.app.Activity;
import android.os.Message;

abstract public class ResponseActivityHandler<T extends Activity> extends ActivityHandler<T> {

    public ResponseActivityHandler(T activity) {
        super(activity);
    }

    @Override
    public void handleOnActivityActiveMessage(Message msg, T activity) {
        if (msg.getData().containsKey("error")) {
            handleOnResponseErrorMessage(msg, activity);
        } else {
            handleOnResponseSuccessMessage(msg, activity);
        }

    }

    public abstract void handleOnResponseErrorMessage(Message msg, T activity);

    public abstract void handleOnResponseSuccessMessage(Message msg, T activity);

}
