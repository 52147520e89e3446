/*
 * Hosts the five music tabs (songs, artists, albums, genres, playlists) in a ViewPager wired to
 * the activity's TabLayout. onViewCreated builds the uppercased page titles, creates a
 * SectionsPagerAdapter over the child fragment manager and restores the last selected page. The
 * adapter maps each position to a new fragment and takes its count and titles from the pages
 * array. onSaveInstanceState stores the current page so it can be restored after the fragment is
 * recreated.
 */
package eu.soltara.mediacast.fragment.music;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.soltara.mediacast.MainActivity;
import eu.soltara.musicmind.R;

public class MusicPagerFragment extends Fragment {

	public static final String ACCT_PARAM = "account";
	private static final String PAGE_POSITION_EXTRA = "PAGE_POSITION_EXTRA";
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	String[] pages;
	private final String TAG = getClass().getSimpleName();
	private MainActivity myActivity;
	/**
	 * Page to select once the pager is set up; it stays 0 unless a saved state supplies a value.
	 */
	private int pagePosition;

	@Override
	public void onAttach(Activity activity) {
		this.myActivity = (MainActivity) activity;
		super.onAttach(activity);
	}

	public static MusicPagerFragment getInstance(Bundle arguments) {
		MusicPagerFragment fragment = new MusicPagerFragment();
		// A null bundle leaves the fragment with no arguments at all.
		if (arguments != null) {
			fragment.setArguments(arguments);
		}
		return fragment;
	}

	public static MusicPagerFragment getInstance() {
		return getInstance(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_pager, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			if (savedInstanceState != null) {
				pagePosition = savedInstanceState.getInt(PAGE_POSITION_EXTRA, 0);
			}
			// The order of these titles must match the positions in getItem, because the titles
			// are looked up by the same index.
			pages = new String[]{
					getString(R.string.Song).toUpperCase(),
					getString(R.string.Artists).toUpperCase(),
					getString(R.string.Albums).toUpperCase(),
					getString(R.string.Genres).toUpperCase(),
					getString(R.string.Playlist).toUpperCase()
			};
			// The child fragment manager ties the page fragments to this fragment instead of the
			// activity.
			mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
			mViewPager = (ViewPager) view.findViewById(R.id.pager);
			mViewPager.setAdapter(mSectionsPagerAdapter);
			TabLayout tabLayout = myActivity.getTabLayout();
			// The tabs are created from the pager adapter's titles, so this call needs the adapter
			// set first.
			tabLayout.setupWithViewPager(mViewPager);
			mViewPager.setCurrentItem(pagePosition);
		} catch (Exception ex) {
			Log.d(TAG, "onViewCreated", ex);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Falls back to the stored position when the pager was never created, for example after an
		// exception in onViewCreated.
		outState.putInt(PAGE_POSITION_EXTRA, mViewPager != null ? mViewPager.getCurrentItem() : pagePosition);
	}

	/**
	 * Being a FragmentStatePagerAdapter, it may destroy page fragments that are off screen and
	 * keep only their saved state, so each page must rebuild itself from that state.
	 */
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			Fragment result = null;
			switch (position) {
				case 0:
					result = SongFragment.getInstance();
					break;
				case 1:
					result = ArtistFragment.getInstance();
					break;

				case 2:
					result = AlbumFragment.getInstance();
					break;

				case 3:
					result = GenreFragment.getInstance();
					break;
				case 4:
					result = PlaylistFragment.getInstance();
					break;
				// Any position outside 0 to 4 also gets an artist page.
				default:
					result = ArtistFragment.getInstance();
					break;
			}

			return result;
		}

		@Override
		public int getCount() {
			// The count follows the title array, five entries, so the pager never asks getItem for
			// a position past 4.
			return pages.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String result = pages[position];
			return result;
		}
	}

}
