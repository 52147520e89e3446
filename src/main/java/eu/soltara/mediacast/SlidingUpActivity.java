/*
 * Base activity that hosts a sliding-up panel holding the player fragment and a song queue, under
 * a toolbar. initContentView inflates the layout and places the fragments, and onCreate looks up
 * the panel only after super.onCreate, so the layout must exist by then. Panel slide events move
 * the action bar by the panel's parallax offset while translateToolbar is set. Back presses
 * collapse an expanded panel before leaving, and the pane helpers let other code drive the panel.
 * Activity results go to mHelper first, and when it handles one, the premium flag is reloaded from
 * preferences.
 */
package eu.soltara.mediacast;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import eu.soltara.mediacast.fragment.player.ServicePlayerFragment;
import eu.soltara.mediacast.fragment.player.SongQueueFragment;
import eu.soltara.musicmind.R;

import java.util.List;

public abstract class SlidingUpActivity extends GenericActivity {

	protected SlidingUpPanelLayout slidingUpPanel;
	/**
	 * When false, sliding the panel leaves the action bar where it is.
	 */
	protected boolean translateToolbar = true;
	public static final String SKU_PREMIUM = "premium";
	@Override
	public int getThemeId() {
		return mThemeId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only the player container acts as the drag handle for the panel.
		View dragView = findViewById(R.id.player);
		slidingUpPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		slidingUpPanel.setClickStartDrag(false);
		slidingUpPanel.setDragView(dragView);
		slidingUpPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {

				// Offsets outside the 0 to 1 range are ignored. The toolbar is null-checked
				// because it is only set in initContentView.
				if (!(slideOffset > 1f) && !(slideOffset < 0f) && translateToolbar
						&& (toolbar != null)) {
					setActionBarTranslation(slidingUpPanel.getCurrentParalaxOffset());
				}
			}

			@Override
			public void onPanelExpanded(View panel) {}

			@Override
			public void onPanelCollapsed(View panel) {}

			@Override
			public void onPanelAnchored(View panel) {}
		});

		// Defaults to a visible toolbar when there is no saved state or the saved flag is absent.
		boolean actionBarHidden = false;
		if (savedInstanceState != null) {
			actionBarHidden = savedInstanceState.getBoolean("saved_state_action_bar_hidden", false);
		}

		if (actionBarHidden) {
			toolbar.setVisibility(View.GONE);
		}

	}

	@Override
	protected int getMainLayout() {
		return R.layout.slidingup_activity;
	}

	@Override
	protected void initContentView(FragmentTransaction ft, Bundle savedInstanceState) {
		setContentView(getMainLayout());
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The player fragment is replaced on every call, but the queue fragment is only added on a
		// fresh start, so after recreation the restored queue instance under its tag is kept.
		ServicePlayerFragment player = ServicePlayerFragment.getInstance();
		ft.replace(R.id.player, player);
		if (savedInstanceState == null) {
			SongQueueFragment songFragment = SongQueueFragment.getInstance();
			ft.replace(R.id.queue, songFragment, "eu.soltara.mediacast.SONG_QUEUE_TAG");
		}

		// From Lollipop on, the enter transition waits for the first pre-draw pass so shared
		// elements are laid out before it starts. The listener removes itself so this runs only
		// once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			postponeEnterTransition();
			final View decor = getWindow().getDecorView();
			decor.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					decor.getViewTreeObserver().removeOnPreDrawListener(this);
					startPostponedEnterTransition();
					return true;
				}
			});

		}

	}

	@Override
	@SuppressWarnings("unchecked")
	protected Pair<View, String>[] getActivityPairs(List<Pair<View, String>> pairs) {
		// Adds the player and the system navigation-bar background as shared elements, each only
		// when present, then returns the list as an array.
		try {
			View player = slidingUpPanel.findViewById(R.id.player);
			View navigationBar = findViewById(android.R.id.navigationBarBackground);
			if (player.getTransitionName() != null) {
				pairs.add(Pair.create(player, player.getTransitionName()));
			}
			if (navigationBar != null) {
				pairs.add(Pair.create(navigationBar, "android:navigation:background"));
			}

		} catch (Exception e) {

		}

		return pairs.toArray(new Pair[pairs.size()]);
	}

	@Override
	public void onBackPressed() {
		// Back first collapses an expanded panel and only leaves the activity when the panel is
		// not expanded.
		if (slidingUpPanel.isExpanded()) {
			slidingUpPanel.collapsePane();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * These pane helpers do nothing until onCreate has assigned slidingUpPanel.
	 */
	public void expandePane() {
		if (slidingUpPanel != null) {
			slidingUpPanel.expandPane();
		}
	}

	public void showPane() {
		if (slidingUpPanel != null) {
			slidingUpPanel.showPane();
		}

	}

	public void hidePane() {
		if (slidingUpPanel != null) {
			slidingUpPanel.hidePane();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Pass on the activity result to the helper for handling
		if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			// After mHelper handles the result, the PREMIUM flag is reread from default shared
			// preferences. If it is still false and the result's RESPONSE_CODE extra equals 7,
			// registerPremiumPreference is called.
			mIsPremium = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
					"PREMIUM",
					false);
			if (!mIsPremium && data.getIntExtra("RESPONSE_CODE", 0) == 7) {
				registerPremiumPreference();
			}
		}
	}
}
