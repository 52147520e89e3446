/*
 * Runs the inherited HttpTask flow with the request method set to DELETE. The response body or
 * error Bundle reaches the handler exactly as in HttpTask.
 */
package bs.core.io.http.task;

import android.content.Context;
import android.os.Handler;

import bs.core.io.http.HttpRequest;

public class DeleteHttpTask extends HttpTask {

    public final String TAG = "DeleteHttpTask";

    public DeleteHttpTask(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public HttpRequest getRequest(String url) {
        HttpRequest request = super.getRequest(url);
        request.setMethod("DELETE");
        return request;
    }

}
