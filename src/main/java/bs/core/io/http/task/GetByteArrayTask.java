/*
 * Fetches a URL in the background as raw bytes, asking for application/octet-stream, and hands the
 * bytes to the handler under RESPONSE_PARAM. Unlike HttpTask, error messages are sent straight
 * from doInBackground and carry only ERROR_PARAM, and no cookie is kept. onPostExecute then sends
 * only a non-null byte array.
 */
package bs.core.io.http.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import bs.core.io.http.HttpRequest;
import bs.core.io.http.HttpResponse;

public class GetByteArrayTask extends HttpTask {

    public final String TAG = "GetByteArrayTask";

    public GetByteArrayTask(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public HttpRequest getRequest(String url) {
        HttpRequest request = super.getRequest(url);
        request.addHeader("Accept", "application/octet-stream");
        return request;
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            // params[0] must be the URL String; a bad cast is caught and logged, and sent as an
            // error.
            String url = (String) params[0];
            HttpRequest request = getRequest(url);
            HttpResponse response = request.getResponse();
            // Only status 200 counts as success; any other code, including 2xx codes such as 204,
            // is treated as an error with the body as its text.
            if (response.getResponseCode() == 200) {
                return response.getData();
            } else {
                // This message is sent from the background thread rather than from onPostExecute,
                // after which the method falls through to return null.
                Message message = new Message();
                Bundle data = new Bundle();
                data.putString(ERROR_PARAM, response.getBody());
                message.setData(data);
                this.handler.sendMessage(message);
            }
        } catch (Exception e) {
            Log.d(TAG, "doInBackground", e);
            Message message = new Message();
            // Message.getData creates an empty Bundle when none is set, so the error string can be
            // put into it directly.
            message.getData().putString(ERROR_PARAM, e.toString());
            this.handler.sendMessage(message);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Null covers both failure paths; their errors were already sent.
        if (result != null) {
            Message message = new Message();
            Bundle data = new Bundle();
            data.putByteArray(RESPONSE_PARAM, (byte[]) result);
            message.setData(data);
            this.handler.sendMessage(message);
        }
    }
}
