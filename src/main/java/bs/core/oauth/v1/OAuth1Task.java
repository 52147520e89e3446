package bs.core.oauth.v1;

import android.content.Context;
import android.os.Handler;

import bs.core.io.http.HttpRequest;
import bs.core.io.http.task.HttpTask;

/**
 * HttpTask for a request built beforehand, such as a signed one from OAuth10a.getOAuthRequest:
 * execute it with the HttpRequest; the handler gets the same messages as from HttpTask.
 */
public class OAuth1Task extends HttpTask {

	private HttpRequest request;

	public OAuth1Task(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public HttpRequest getRequest(String url) {
		return request;
	}

	@Override
	protected Object doInBackground(Object... params) {
		request = (HttpRequest) params[0];
		return super.doInBackground(request.getUrl());
	}
}
