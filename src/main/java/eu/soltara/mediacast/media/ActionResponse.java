/*
 * Receives the outcome of a UPnP action invocation: success, or an error with its response and
 * message.
 */
package eu.soltara.mediacast.media;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;

public interface ActionResponse {
    void onError(ActionInvocation ai, UpnpResponse response, String err);

    void onSuccess(ActionInvocation ai);
}
