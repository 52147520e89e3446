/*
 * For support-library Fragments, sends a message to the error callback when its data Bundle
 * contains an "error" key, whatever its value, and to the success callback otherwise.
 */
package bs.core.handler.v4;

import android.os.Message;
import android.support.v4.app.Fragment;

abstract public class ResponseFragmentHandler<T extends Fragment> extends FragmentHandler<T> {

    public ResponseFragmentHandler(T activity) {
        super(activity);
    }

    @Override
    public void handleOnFragmentActiveMessage(Message msg, T activity) {
        if (msg.getData().containsKey("error")) {
            handleOnResponseErrorMessage(msg, activity);
        } else {
            handleOnResponseSuccessMessage(msg, activity);
        }

    }

    public abstract void handleOnResponseErrorMessage(Message msg, T activity);

    public abstract void handleOnResponseSuccessMessage(Message msg, T activity);

}
