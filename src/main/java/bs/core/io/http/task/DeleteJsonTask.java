/*
 * Adds an Accept: application/json header after the parent has set the method, so each request is
 * a DELETE asking for JSON. Results arrive through HttpTask's handler messages.
 */
package bs.core.io.http.task;

import android.content.Context;
import android.os.Handler;

import bs.core.io.http.HttpRequest;

public class DeleteJsonTask extends DeleteHttpTask {

    public final String TAG = "DeleteJsonTask";

    public DeleteJsonTask(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public HttpRequest getRequest(String url) {
        HttpRequest request = super.getRequest(url);
        request.addHeader("Accept", "application/json");
        return request;
    }
}
