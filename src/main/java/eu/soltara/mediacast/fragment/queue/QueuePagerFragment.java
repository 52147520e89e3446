/*
 * Hosts the queue screen as three tabbed pages, songs, videos and images, in a ViewPager tied to
 * the activity's TabLayout. The pages array supplies the tab titles and the page count, and mimes
 * gives the mime filter for each page in the same order. The options menu's delete action opens a
 * confirmation dialog whose handler stops the media service and clears the queue rows of the page
 * on screen. The selected page index is saved and restored across instance-state changes.
 */
package eu.soltara.mediacast.fragment.queue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import bs.core.handler.v4.FragmentHandler;

import eu.soltara.mediacast.MainActivity;
import eu.soltara.mediacast.dialog.generic.ChoiceDialogFragment;
import eu.soltara.mediacast.services.MediaService;
import eu.soltara.mediacast.util.QueueUtil;
import eu.soltara.musicmind.R;

public class QueuePagerFragment extends Fragment {

    public static final String ACCT_PARAM = "account";
	private static final String PAGE_POSITION_EXTRA = "PAGE_POSITION_EXTRA";
	private final String TAG = getClass().getSimpleName();
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	private int pagePosition;
	String[] pages;
	private MainActivity myActivity;
	/**
	 * Indexed by page position, so it must keep the same order as getItem and pages.
	 */
	String[] mimes = {"audio/*","video/*","image/*"} ;

	public QueuePagerFragment() {
	}

	public static QueuePagerFragment getInstance(Bundle bundle) {
		QueuePagerFragment fragment = new QueuePagerFragment();
		// With a null bundle no arguments are set at all.
		if (bundle!= null){
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		this.myActivity = (MainActivity) activity;
		super.onAttach(activity);
	}

	public static QueuePagerFragment getInstance() {
		return QueuePagerFragment.getInstance(null);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_pager, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			// On a fresh start pagePosition keeps its default of 0.
			if (savedInstanceState != null){
				pagePosition = savedInstanceState.getInt(PAGE_POSITION_EXTRA, 0);
			}
			// Built here because getString needs the attached fragment; getCount and getPageTitle
			// read it, so it must exist before the adapter is set.
			pages = new String[]{
				getString(R.string.Song).toUpperCase(),
				getString(R.string.Video).toUpperCase(),
				getString(R.string.Images).toUpperCase()
			};
			// The child fragment manager is used because the pages live inside this fragment.
			mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
			mViewPager = (ViewPager) view.findViewById(R.id.pager);
			mViewPager.setAdapter(mSectionsPagerAdapter);
			TabLayout tabLayout = myActivity.getTabLayout();
			// The tabs take their titles from getPageTitle; the saved page is selected only after
			// adapter and tabs are in place.
			tabLayout.setupWithViewPager(mViewPager);
			mViewPager.setCurrentItem(pagePosition);
		} catch (Exception e) {
			Log.d(TAG, "onViewCreated", e);
		}
	}
	
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
				case 0:{
					fragment = QueueSongFragment.getInstance();
				}break;
				case 1:{
					fragment = QueueVideoFragment.getInstance();
				}break;
				case 2:{
					fragment = QueueImageFragment.getInstance();
				}break;
			}
			return fragment;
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
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Falls back to pagePosition when the pager was never created.
		outState.putInt(PAGE_POSITION_EXTRA, mViewPager != null ? mViewPager.getCurrentItem() : pagePosition);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.queue_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id =  item.getItemId();
		boolean handled;
		if (id == R.id.action_delete){
			String message = getString(R.string.deleteQueueConfirmMessage);
			// ConfirmDelete is handed to the dialog; when it handles its message,
			// stopAndClearQueue runs on this fragment.
			ChoiceDialogFragment choiceDialogFragment = ChoiceDialogFragment.getInstance(message, new ConfirmDelete(this));
			choiceDialogFragment.show(getFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");
			handled = true;
		}else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Static nested class that reaches the fragment only through the instance FragmentHandler
	 * passes to handleOnFragmentActiveMessage.
	 */
	private static class ConfirmDelete extends  FragmentHandler<QueuePagerFragment>{

		public ConfirmDelete(QueuePagerFragment fragment){
			super(fragment);
		}

		@Override
		public void handleOnFragmentActiveMessage(Message msg, QueuePagerFragment fragment){
			fragment.stopAndClearQueue();
		}

	}

	private void stopAndClearQueue(){
		Intent stopIntent = new Intent(getActivity(),MediaService.class);
		stopIntent.setAction("eu.soltara.mediacast.action.ACTION_STOP_AND_RESET");
		getActivity().startService(stopIntent);
		int position = mViewPager.getCurrentItem();
		QueueUtil.clearQueue(getActivity(), mimes[position]);
	}
}
