/*
 * POSTs a string body to a URL on a background thread and reports the outcome to a Handler.
 * doInBackground builds the request through getRequest and stores either the cookie from a 200
 * response or an error Bundle in fields, then returns the body or null. onPostExecute then reads
 * those fields on the UI thread and sends a single Message. It does not extend HttpTask but uses
 * the same Bundle keys, so one handler can read both.
 */
package bs.core.io.http.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import bs.core.io.http.HttpRequest;
import bs.core.io.http.HttpResponse;

public class HttpPostTask extends AsyncTask<Object, Void, Object> {

    public final String TAG = "HttpTask";
    protected Context context;
    protected Handler handler;
    public final static String RESPONSE_PARAM = "response";
    public final static String ERROR_PARAM = "error";
    public final static String ERROR_MESSAGE_PARAM = "errorMessage";
    public final static String ERROR_CODE_PARAM = "errorCode";
    public final static String COOKIE_PARAM = "cookie";

    /**
     * Set only on a 200 response in doInBackground and read in onPostExecute.
     */
    protected String cookie;
    /**
     * Stays null on success. It is set on a non-200 status or an exception and becomes the Message
     * data when the result is null.
     */
    protected Bundle bundleError;

    public HttpPostTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Subclasses can override this to add headers or change the method; doInBackground calls it
     * with both params.
     */
    public HttpRequest getRequest(String url, String postData) {
        HttpRequest request = new HttpRequest(context, url);
        request.setMethod("POST");
        request.setPostData(postData);
        return request;
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            // params[0] is the URL and params[1] the body; both must be Strings, or the cast
            // failure is logged and sent as an error.
            String url = (String) params[0];
            String postData = (String) params[1];
            HttpRequest request = getRequest(url, postData);
            HttpResponse response = request.getResponse();
            // Only 200 is success. For any other code the error Bundle carries the body, status
            // message and code, so a 404 gives errorCode 404.
            if (response.getResponseCode() == 200) {
                this.cookie = response.getCookie();
                return response.getBody();
            } else {
                bundleError = new Bundle();
                bundleError.putString(ERROR_PARAM, response.getBody());
                bundleError.putString(ERROR_MESSAGE_PARAM, response.getResponseMessage());
                bundleError.putInt(ERROR_CODE_PARAM, response.getResponseCode());
            }
        } catch (Exception e) {
            Log.d(TAG, "doInBackground", e);
            bundleError = new Bundle();
            bundleError.putString(ERROR_PARAM, e.toString());
            bundleError.putString(ERROR_MESSAGE_PARAM, e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result != null) {
            Message message = new Message();
            Bundle data = new Bundle();
            data.putString(RESPONSE_PARAM, result.toString());
            // The cookie key is left out when the response had no cookie or an empty one, so
            // receivers must treat it as optional.
            if (this.cookie != null && !this.cookie.isEmpty()) {
                data.putString(COOKIE_PARAM, this.cookie);
            }
            message.setData(data);
            // With a null handler the task still runs but the result is dropped.
            if (this.handler != null) {
                this.handler.sendMessage(message);
            }
        } else if (bundleError != null) {
            Message message = new Message();
            message.setData(bundleError);
            if (this.handler != null) {
                this.handler.sendMessage(message);
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
