/*
 * Hosts the settings screen under a toolbar and reacts to preference edits while it is open. The
 * theme id handed in by the intent, or kept across recreation, is applied before the activity
 * builds its views and is later compared with the theme the current preferences resolve to. Each
 * edit sets RESULT_OK with one shared result intent whose flags tell the caller to restyle or
 * reread Wi-Fi settings. Some edits also clear a dialog flag or start or stop proximity handling
 * in MediaService.
 */
package eu.soltara.mediacast.preference;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import eu.soltara.mediacast.services.MediaService;
import eu.soltara.mediacast.util.ThemeUtil;
import eu.soltara.musicmind.R;

import java.util.List;

public class PreferenceAppActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String CHANGE_THEME = "eu.soltara.mediacast.preference.changeTheme";
	public static final String CHANGE_WIFI_PREFS = "eu.soltara.mediacast.preference.changeWifiPrefs";
	public static final String RESTART_ACTIVITY = "eu.soltara.mediacast.preference.restartActivity";
	/**
	 * Reused for every result, so a flag set by an earlier edit stays in later results.
	 */
	Intent resultIntent = new Intent();
	private int mThemeId;

	private Toolbar mActionBar;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(AppConstants.THEME_EXTRA)) {
				mThemeId = savedInstanceState.getInt(AppConstants.THEME_EXTRA, -1);
			}
		} else if (getIntent().hasExtra(AppConstants.THEME_EXTRA)) {
			mThemeId = getIntent().getIntExtra(AppConstants.THEME_EXTRA, -1);
		}

		// Must come before super.onCreate so the views built there take this theme.
		setTheme(mThemeId);
		super.onCreate(savedInstanceState);

		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		pref.registerOnSharedPreferenceChangeListener(this);

		// mActionBar is assigned in setContentView, which PreferenceActivity calls during
		// super.onCreate; moving these lines above that call would reach a null field.
		mActionBar.setTitle(R.string.Preferences);
		mActionBar.setNavigationIcon(R.drawable.ic_navigation_back);
	}

	@Override
	public void setContentView(final int layoutResID) {
		final LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated against a throwaway LinearLayout with attachToRoot false so its layout params
		// resolve without attaching it anywhere.
		final ViewGroup contentView = (ViewGroup) inflater.inflate(
				R.layout.preference_activity, new LinearLayout(this), false);

		mActionBar = (Toolbar) contentView
				.findViewById(R.id.action_bar);
		mActionBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final ViewGroup contentWrapper = (ViewGroup) contentView
				.findViewById(R.id.content_wrapper);
		// The requested layout goes inside the wrapper below the toolbar, so every screen this
		// activity shows carries the toolbar.
		inflater.inflate(layoutResID, contentWrapper, true);

		getWindow().setContentView(contentView);
	}

	@Override
	protected boolean isValidFragment(final String fragmentName) {
		// Only MainFragment may be loaded from a header; any other fragment name is refused.
		return PreferenceAppActivity.MainFragment.class.getName().equals(
				fragmentName);
	}

	@Override
	public void onSharedPreferenceChanged(
			final SharedPreferences sharedPreferences, final String key) {
		if (PreferenceConstants.STOP_ONAUDIO_FOCUS.equals(key)) {
			final SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(this);
			// Changing the stop-on-focus-loss setting forgets the earlier choice to hide the
			// focus-loss dialog, so that flag falls back to its default.
			pref.edit()
					.remove(PreferenceConstants.AVOID_SHOW_FOCUS_LOSS_DIALOG)
					.commit();
		}
		if (PreferenceConstants.PROXIMITY_SENSOR.equals(key)) {
			final boolean enabled = sharedPreferences
					.getBoolean(key, false);
			final Intent sensorIntent = new Intent(this, MediaService.class);
			if (enabled) {
				sensorIntent.setAction("eu.soltara.mediacast.action.ACTION_START_PROXIMITY");
			} else {
				sensorIntent.setAction("eu.soltara.mediacast.action.ACTION_STOP_PROXIMITY");
			}
			startService(sensorIntent);
		}
		if (PreferenceConstants.WIFI_ONLY_DOWNLOAD.equals(key)) {
			resultIntent.putExtra(CHANGE_WIFI_PREFS, true);
			setResult(RESULT_OK, resultIntent);
		} else if (PreferenceConstants.THEME_PREF.equals(key) || PreferenceConstants.COLOR_PREF.equals(key)) {
			// CHANGE_THEME is set only when the theme derived from preferences now differs from
			// mThemeId; switching back later does not remove the flag.
			if (isDifferentTheme()) {
				resultIntent.putExtra(CHANGE_THEME, true);
			}
			setResult(RESULT_OK, resultIntent);
		} else {
			setResult(RESULT_OK, resultIntent);
		}
	}

	private boolean isDifferentTheme() {
		final int prefTheme = ThemeUtil.getThemeIdByPref(this);
		return mThemeId != prefTheme;
	}

	@Override
	public void onBuildHeaders(final List<Header> target) {
		loadHeadersFromResource(R.xml.preferences_main, target);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the starting theme id so a recreated activity applies and compares the same value.
		outState.putInt(AppConstants.THEME_EXTRA, mThemeId);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	public static class MainFragment extends PreferenceFragment {
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences_main);
		}
	}
}
