/*
 * Sends params[1] as a JSON POST body to params[0], with JSON Accept and Content-Type headers, and
 * returns the body for HttpTask's onPostExecute to send. Exceptions go through setError as in the
 * base class. A non-200 status, however, is sent to the handler immediately from doInBackground,
 * so bundleError stays null and onPostExecute sends nothing more.
 */
package bs.core.io.http.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import bs.core.io.http.HttpRequest;
import bs.core.io.http.HttpResponse;

public class PostJsonTask extends HttpTask {

    public final String TAG = "PostJsonTask";

    public PostJsonTask(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public HttpRequest getRequest(String url) {
        HttpRequest request = super.getRequest(url);
        request.addHeader("Accept", "application/json");
        request.setMethod("POST");
        request.addHeader("Content-Type", "application/json");
        return request;
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            String url = (String) params[0];
            String jsonString = (String) params[1];

            HttpRequest request = getRequest(url);
            // The body is set after getRequest because getRequest only takes the URL.
            request.setPostData(jsonString);
            HttpResponse response = request.getResponse();
            // No cookie is stored here, so success messages from this task never carry
            // COOKIE_PARAM.
            if (response.getResponseCode() == 200) {
                return response.getBody();
            } else {
                // Built and sent on the background thread; the method then returns null with
                // bundleError unset.
                Message message = new Message();
                Bundle data = new Bundle();
                data.putString(ERROR_PARAM, response.getBody());
                data.putString(ERROR_MESSAGE_PARAM, response.getResponseMessage());
                data.putInt(ERROR_CODE_PARAM, response.getResponseCode());
                message.setData(data);
                this.handler.sendMessage(message);
            }
        } catch (Exception e) {
            Log.d(TAG, "doInBackground", e);
            setError(e);
        }
        return null;
    }
}
