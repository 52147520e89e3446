/*
 * Builds the base HttpTask request and switches on the request's local cache with the task's
 * context. Running the task and sending results stay exactly as in HttpTask.
 */
package bs.core.io.http.task;

import android.content.Context;
import android.os.Handler;

import bs.core.io.http.HttpRequest;

public class CacheTask extends HttpTask {

    public CacheTask(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public HttpRequest getRequest(String url) {
        HttpRequest request = super.getRequest(url);
        request.setLocalCacheEnabled(this.context, true);
        return request;
    }
}
