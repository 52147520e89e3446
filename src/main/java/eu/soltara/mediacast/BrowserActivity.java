/*
 * Hosts one web-browsing fragment, themes the window, and hands an authorization verifier plus one
 * chosen cookie back to its caller. onCreate reads an optional link and title from the intent,
 * picks a theme, builds the toolbar and progress bar, then adds the fragment once. Public progress
 * methods let other code drive the shared bar. confirmVerifier ends the flow by setting RESULT_OK
 * and finishing.
 */
package eu.soltara.mediacast;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.EasyTracker;

import eu.soltara.mediacast.fragment.cloud.BrowserFragment;
import eu.soltara.mediacast.util.ThemeUtil;
import eu.soltara.musicmind.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BrowserActivity extends AppCompatActivity {

    /**
     * Intent extra keys: confirmVerifier writes the first two into the result, and onCreate reads
     * the last two.
     */
    public static final String COOKIES_EXTRA = "cookies";
    public static final String VERIFIER_EXTRA = "verifier";
    public static final String TITLE_EXTRA = "title";
    public static final String LINK_EXTRA  = "link";

    private final String BROWSER_TAG = "eu.soltara.mediacast.BROWSER_TAG";
    private final String TAG = "BrowserActivity";

    private ProgressBar mProgressBar;

    /**
     * Theme resource id applied in onCreate and saved under "theme" so a recreated activity reuses
     * it; it stays 0 when no source supplies one.
     */
    int mThemeId;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its font handling to views
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
            String link = null;
            String title = null;

            Intent intent = getIntent();

            if (intent != null && intent.getExtras() != null) {
                if (intent.hasExtra(LINK_EXTRA)) {
                    link = intent.getStringExtra(LINK_EXTRA);
                }
                if (intent.hasExtra(TITLE_EXTRA)) {
                    title = intent.getStringExtra(TITLE_EXTRA);
                }
            }

            // Saved state wins over a "theme" intent extra, which wins over the preference. Saved
            // state without the key leaves mThemeId at 0 and calls no setTheme. setTheme must run
            // before setContentView below for the theme to reach the inflated views.
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey("theme")) {
                    mThemeId = savedInstanceState.getInt("theme");
                    setTheme(mThemeId);
                }
            } else if(intent != null){
                Bundle extras = intent.getExtras();
                if (extras != null && extras.containsKey("theme")) {
                    mThemeId = extras.getInt("theme");
                    setTheme(mThemeId);
                } else {
                    mThemeId = ThemeUtil.getThemeIdByPref(this);
                    setTheme(mThemeId);
                }
            }

            // From Lollipop on, the status bar takes the theme's colorPrimaryDark, or 0 if the
            // attribute is missing; the flag is required for setStatusBarColor to take effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                TypedArray a = getTheme().obtainStyledAttributes(new int[] {R.attr.colorPrimaryDark});
                int style_color = a.getColor(0, 0);
                a.recycle();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(style_color);
            }
            // Resources flagged smallRes lock the screen to portrait.
            boolean isSmallRes = getResources().getBoolean(R.bool.smallRes);
            if(isSmallRes){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
			setContentView(R.layout.browser);

            Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolBar);
            toolBar.setNavigationIcon(R.drawable.ic_navigation_back);

            mProgressBar = (ProgressBar) findViewById(R.id.activity_bar);

			FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

			// The tag check keeps a fragment restored after recreation from being added a second
			// time; a null link or title is passed on as is.
			if (fm.findFragmentByTag(BROWSER_TAG) == null) {
				Fragment fragment = BrowserFragment.getInstance(link, title);
				ft.add(R.id.browser_container, fragment, BROWSER_TAG);
				ft.commit();
			}

		} catch (Exception e) {
			// Any exception from the setup steps above is logged at debug level and not rethrown.
			Log.d(TAG, "onCreate", e);
		}
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("theme", mThemeId);
    }

    protected ProgressBar getProgressBar() {
        return mProgressBar;
    }

    public void hideProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(ProgressBar.GONE);
        }
    }

    public void showIndeterminateProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setIndeterminate(true);
            mProgressBar.setVisibility(ProgressBar.VISIBLE);
        }
    }

    public void showProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setIndeterminate(false);
            mProgressBar.setVisibility(ProgressBar.VISIBLE);
        }
    }

    /**
     * A value of 100 or more sets the bar and hides it. A positive value while the bar is GONE
     * first shows it as determinate: 40 with the bar hidden becomes visible at 40. Anything else,
     * including 0 or any value while already visible, only sets the progress.
     */
    public void updateProgress(int progress) {
        if (mProgressBar != null) {
            if (progress >= 100) {
                mProgressBar.setProgress(progress);
                hideProgressBar();
            } else if (progress > 0
                    && mProgressBar.getVisibility() == ProgressBar.GONE) {
                showProgressBar();
                mProgressBar.setProgress(progress);
            } else {
                mProgressBar.setProgress(progress);
            }
        }
    }

    /**
     * Returns true for every item, so nothing reaches the base handler; the toolbar navigation
     * icon arrives as android.R.id.home and acts as back.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        case android.R.id.home:
            onBackPressed();
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        //Google Analytics
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        //Google Analytics
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Puts the verifier and the cookie segment holding COOKIE_COPY_PARAM into a result intent for
     * whichever activity started this one for a result, then closes.
     */
    public void confirmVerifier(String verifier, String cookies) {
		String cookie = getCookieParam(COOKIE_COPY_PARAM, cookies);
        Intent intent = new Intent();
        intent.putExtra(VERIFIER_EXTRA, verifier);
		intent.putExtra(COOKIES_EXTRA, cookie);
        setResult(RESULT_OK, intent);
        this.finish();
    }

	/**
	 * Splits on ";" and returns the first segment containing param, untrimmed and with the name
	 * included, or "" if none matches. For example, "a=1; COPY_AUTH=xyz" yields " COPY_AUTH=xyz".
	 */
	private String getCookieParam(String param, String cookies) {
		String[] list = cookies.split(";");
		String value = "";
		for (int i = 0; i < list.length; i++) {
			if (list[i].contains(param)) {
				value = list[i];
				break;
			}
		}
		return value;
	}

	private final String COOKIE_COPY_PARAM = "COPY_AUTH=";

}
