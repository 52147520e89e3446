/*
 * Video activity that shows a video player fragment, the song queue and a surface video fragment,
 * and keeps the screen on while visible. onCreate applies a requested orientation from saved state
 * or the launching intent before super.onCreate builds the content. onSaveInstanceState writes the
 * same value back, so it survives recreation. The enter transition is postponed until the first
 * pre-draw, and hidePlayer and showPlayer toggle the player container found in initContentView.
 */
package eu.soltara.mediacast;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import eu.soltara.mediacast.fragment.player.SongQueueFragment;
import eu.soltara.mediacast.fragment.video.SurfaceVideoFragment;
import eu.soltara.mediacast.fragment.video.VideoPlayerFragment;
import eu.soltara.musicmind.R;

@SuppressLint("NewApi")
public class VideoActivity extends GenericActivity {

	public static final String ORIENTATION_EXTRA = "eu.soltara.mediacast.VIDEO_ORIENTATION";
	/**
	 * Requested orientation for this video; 0 when neither saved state nor the intent carries one.
	 */
	int orientation;
	View player;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		int sensorOrientation = getResources().getConfiguration().orientation;
		// Saved state takes priority over the intent extra, and both default to 0. The orientation
		// is only requested when it differs from the current configuration's value.
		if (savedInstanceState != null) {
			orientation = savedInstanceState.getInt(ORIENTATION_EXTRA, 0);
		} else if (getIntent() != null) {
			orientation = getIntent().getIntExtra(ORIENTATION_EXTRA, 0);
		}
		if (orientation != sensorOrientation) {
			setRequestedOrientation(orientation);
		}

		// The orientation is requested before super.onCreate, so the content is built under it.
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initContentView(FragmentTransaction ft, Bundle savedInstanceState) {
		setContentView(getMainLayout());
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_navigation_back);
		setTitle(null);
		setSupportActionBar(toolbar);
		VideoPlayerFragment playerFragment = VideoPlayerFragment.getInstance();
		ft.replace(R.id.player, playerFragment);
		// The queue is only added on a fresh start, so a restored instance is kept after
		// recreation.
		if (savedInstanceState == null) {
			SongQueueFragment songFragment = SongQueueFragment.getInstance();
			ft.replace(R.id.queue, songFragment, "eu.soltara.mediacast.SONG_QUEUE_TAG");
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		player = findViewById(R.id.player);

		Fragment frg ;
		// The surface fragment is looked up by tag first. An instance restored after recreation is
		// kept, and only a missing one is created in MAIN_FRAGMENT_ID.
		frg = getSupportFragmentManager().findFragmentByTag("SurfaceVideoFragment");
		if (frg == null) {
			frg = SurfaceVideoFragment.getInstance();
			ft.replace(MAIN_FRAGMENT_ID, frg, "SurfaceVideoFragment");
		}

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
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's navigation icon arrives as android.R.id.home and acts as back. The
			// event still falls through to the parent handler.
			case android.R.id.home:
				super.onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(ORIENTATION_EXTRA, orientation);
	}

	@Override
	protected int getMainLayout() {
		return R.layout.video_activity;
	}

	/**
	 * Left empty: orientation is restored in onCreate, and nothing else is read here.
	 */
	@Override
	protected void initVariablesFromInstanceState(Bundle savedInstanceState) {
		
	}
	
	public void hidePlayer() {
		if (player != null) {
			player.setVisibility(View.GONE);
		}
	}
	
	public void showPlayer() {
		if (player != null) {
			player.setVisibility(View.VISIBLE);
		}
	}

}
