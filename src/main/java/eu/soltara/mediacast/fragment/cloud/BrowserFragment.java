/*
 * Shows a WebView for a link passed in the fragment arguments and watches for an OAuth callback
 * page. When a finished page's URL starts with the callback address built by OAuthCopy.address, it
 * reads oauth_verifier from the URL and the page's cookies and passes both to the hosting
 * BrowserActivity. Loading progress is forwarded to the activity. An optional title becomes the
 * action bar subtitle. The host must be a BrowserActivity.
 */
package eu.soltara.mediacast.fragment.cloud;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import bs.core.oauth.OAuthUtil;

import eu.soltara.mediacast.BrowserActivity;
import eu.soltara.mediacast.oauth.OAuthCopy;
import eu.soltara.musicmind.R;

public class BrowserFragment extends Fragment {
	/**
	 * Argument keys; getInstance stores each value only when it is non-null, so a missing key
	 * reads as null later.
	 */
	private static final String LINK_PARAM = "link";
	private static final String TITLE_PARAM = "title";

	private static final String TAG = "BrowserFragment";

	/**
	 * Base address passed to OAuthCopy.address; the result is the prefix compared against each
	 * finished page URL.
	 */
	private final String CALLBACK_URL = "https://www.copy.com/page/oob";
	/**
	 * Set in onAttach; the cast requires a BrowserActivity host.
	 */
	private BrowserActivity myActivity;

	public static BrowserFragment getInstance(String link, String title) {
		BrowserFragment fragment = new BrowserFragment();
		Bundle bundle = new Bundle();
		if (link != null)
			bundle.putString(LINK_PARAM, link);
		if (title != null)
			bundle.putString(TITLE_PARAM, title);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View dialogView = inflater.inflate(R.layout.browser_fragment, container,
				false);
		return dialogView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// All WebView setup sits in one try block; an exception is logged at debug level and the
		// remaining setup steps are skipped.
		try {
			WebView htmlView = (WebView) view.findViewById(R.id.htmlNews);
			htmlView.getSettings().setBuiltInZoomControls(true);
			htmlView.getSettings().setJavaScriptEnabled(true);
			htmlView.getSettings().setBuiltInZoomControls(true);
			htmlView.getSettings().setDisplayZoomControls(false);
			htmlView.getSettings().setPluginState(WebSettings.PluginState.ON);
			htmlView.setWebViewClient(new WebViewClient() {
				// Returning false makes the WebView load every navigation itself rather than
				// handing it to another app.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return false;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// OAuth callback page: hand the verifier and session cookies to the activity
					if (url.startsWith(OAuthCopy.address(view.getContext(), CALLBACK_URL))) {
						// Failures while parsing the URL or confirming the verifier are ignored,
						// and nothing reaches the activity.
						try {
							Map queryParams = OAuthUtil
									.getOAuthParametersMap(url);
							String verifier = (String) queryParams
									.get("oauth_verifier");
							// Gets the cookies stored for the callback URL as one header-style
							// string.
							String cookieStr = android.webkit.CookieManager
									.getInstance().getCookie(url);
							myActivity.confirmVerifier(verifier, cookieStr);
						} catch (Exception e) {
						}
					}
				}
			});
			if (getArguments() != null) {
				String link = getArguments().getString(LINK_PARAM);
				if (link != null) {
					htmlView.loadUrl(link);

				}
				String title = getArguments().getString(TITLE_PARAM);
				// The subtitle is set only when the activity has a framework action bar.
				if (title != null && getActivity().getActionBar() != null) {
					getActivity().getActionBar().setSubtitle(title);
				}

			}
			htmlView.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {
					try {
						// Uses getActivity() rather than the field, so progress events after
						// detach find null and are skipped.
						BrowserActivity myActivity = (BrowserActivity) getActivity();
						if (myActivity != null) {
							myActivity.updateProgress(progress);
						}
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {
			Log.d(TAG, "onViewCreated", e);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		myActivity = (BrowserActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	/**
	 * Adds no items of its own; the menu comes from the superclass.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

}
