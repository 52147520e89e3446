/*
 * Performs a GET in the background and reports the outcome to a Handler. getRequest builds a plain
 * request, and doInBackground runs it and records either the response cookie or an error Bundle.
 * onPostExecute turns the returned body or that Bundle into one Handler Message. Subclasses change
 * the request by overriding getRequest (method, headers, caching) and reuse the rest. Some
 * override doInBackground and call setError to share the exception format.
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

public class HttpTask extends AsyncTask<Object, Void, Object> {

    public final String TAG = "HttpTask";
    protected Context context;
    protected Handler handler;
    public final static String RESPONSE_PARAM = "response";
    public final static String ERROR_PARAM = "error";
    public final static String ERROR_MESSAGE_PARAM = "errorMessage";
    public final static String ERROR_CODE_PARAM = "errorCode";
    public final static String COOKIE_PARAM = "cookie";

    protected String cookie;
    protected Bundle bundleError;

    public HttpTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Each subclass in this package calls super.getRequest and then adjusts the returned request.
     */
    public HttpRequest getRequest(String url) {
        HttpRequest request = new HttpRequest(context, url);
        return request;
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            // params[0] must be the URL String; any further params are ignored here.
            String url = (String) params[0];
            HttpRequest request = getRequest(url);
            HttpResponse response = request.getResponse();
            // Only status 200 is success; other codes fill bundleError with the body, status
            // message and code.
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
            setError(e);
        }
        return null;
    }

    /** Keeps a request that threw as the error onPostExecute sends to the handler. */
    protected void setError(Exception e) {
        bundleError = new Bundle();
        bundleError.putString(ERROR_PARAM, e.toString());
        bundleError.putString(ERROR_MESSAGE_PARAM, e.getMessage());
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result != null) {
            Message message = new Message();
            Bundle data = new Bundle();
            data.putString(RESPONSE_PARAM, result.toString());
            // A missing or empty cookie is left out of the Bundle, so COOKIE_PARAM is optional for
            // receivers.
            if (this.cookie != null && !this.cookie.isEmpty()) {
                data.putString(COOKIE_PARAM, this.cookie);
            }
            message.setData(data);
            // The handler must be non-null here, so the task has to be constructed with one.
            this.handler.sendMessage(message);
        } else if (bundleError != null) {
            Message message = new Message();
            message.setData(bundleError);
            this.handler.sendMessage(message);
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
