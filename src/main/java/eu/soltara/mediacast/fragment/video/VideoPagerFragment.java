/*
 * Hosts two tabs, All and Recent, in a ViewPager whose pages are created by SectionsPagerAdapter
 * through the child fragment manager. The activity's TabLayout is bound to that pager. The
 * selected tab survives recreation: onSaveInstanceState stores the pager's current item, and
 * onCreate and onViewCreated read it back before setCurrentItem is called. The pages array
 * supplies both the page count and the tab titles, so it must be filled before the adapter is
 * attached.
 */
package eu.soltara.mediacast.fragment.video;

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

public class VideoPagerFragment extends Fragment {

	private final String TAG = getClass().getSimpleName();

	private static final String PAGE_POSITION_EXTRA = "PAGE_POSITION_EXTRA";
		
	
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	private MainActivity myActivity;
	private int pagePosition;
	String[] pages;

	public VideoPagerFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		myActivity = (MainActivity) activity;
		super.onAttach(activity);
	}

	/**
	 * Arguments are set only when non-null, so the no-argument variant leaves getArguments() null.
	 */
	public static VideoPagerFragment getInstance( Bundle args) {
		VideoPagerFragment fragment = new VideoPagerFragment();
		if (args != null) {
			fragment.setArguments(args);
		}
		return fragment;
	}
	
	public static VideoPagerFragment getInstance() {
		return getInstance( null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			pagePosition = savedInstanceState.getInt(PAGE_POSITION_EXTRA, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;		
		view = inflater.inflate(R.layout.fragment_pager, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {

			if(savedInstanceState!=null){
				pagePosition = savedInstanceState.getInt(PAGE_POSITION_EXTRA, 0);
			}

			// Two uppercased titles; the length of this array sets how many pages the pager shows.
			pages = new String[] { getString(R.string.All).toUpperCase(), getString(R.string.Recent).toUpperCase(), };

			// The child fragment manager makes the page fragments nested in this fragment and
			// restored along with it.
			mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
			mViewPager = (ViewPager) view.findViewById(R.id.pager);
			mViewPager.setAdapter(mSectionsPagerAdapter);
			
			TabLayout tabLayout = myActivity.getTabLayout();			
			tabLayout.setupWithViewPager(mViewPager);

			mViewPager.setCurrentItem(pagePosition);
			
		} catch (Exception e) {
			Log.d(TAG, "onViewCreated", e);
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Falls back to the last known index when the view was never built, for example
		// pagePosition 1 restored in onCreate is saved again unchanged.
		outState.putInt(PAGE_POSITION_EXTRA, mViewPager != null ? mViewPager.getCurrentItem() : pagePosition);
		
	}

	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment result;
			// Position 0 is the full list and 1 the recent list; any other index also falls back
			// to the full list.
			switch (position) {
			case 0:
				result = VideoFragment.getInstance();
				break;
			case 1:
				result = RecentVideoFragment.getInstance();
				break;
			default:
				result = VideoFragment.getInstance();
				break;
			}
			return result;
		}

		@Override
		public int getCount() {
			return pages.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title = pages[position];
			return title;
		}
	}
}
