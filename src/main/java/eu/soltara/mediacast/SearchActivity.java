/*
 * Shows the search screen inside the shared activity frame, with an Up arrow in the action bar
 * that acts like Back.
 */
package eu.soltara.mediacast;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import eu.soltara.mediacast.fragment.search.SearchFragment;
import eu.soltara.musicmind.R;

/**
 * Hosts the library search.
 */
public class SearchActivity extends GenericActivity {

	@Override
	protected void initContentView(FragmentTransaction ft, Bundle savedInstanceState) {
		super.initContentView(ft, savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Only on a fresh start: after recreation the fragment manager restores the search
		// fragment, so replacing it again would put a new one in its place.
		if (savedInstanceState == null) {
			ft.replace(MAIN_FRAGMENT_ID, SearchFragment.getInstance());
		}
	}

	@Override
	protected int getMainLayout() {
		return R.layout.main_layout;
	}

	@Override
	protected void initVariablesFromInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			// Returning true marks the Up press as handled.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
