/*
 * Lists the stored BLE device records from the device provider through a cursor loader and lets
 * the user edit, delete or scan for devices. A tap hands the row's BLEDevice to the hosting
 * MainActivity for editing. A long press, or a tap on the row's more icon, opens a confirmation
 * dialog whose ConfirmDelete handler deletes that row through the content resolver. The scan menu
 * item starts BleScanActivity. Calls must follow the fragment lifecycle: onAttach stores the
 * activity and onViewCreated builds the adapter before starting the loader, since both are used by
 * the later callbacks.
 */
package eu.soltara.mediacast.fragment.ble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bs.core.handler.v4.FragmentHandler;

import eu.soltara.mediacast.BleScanActivity;
import eu.soltara.mediacast.MainActivity;
import eu.soltara.mediacast.ble.BLEDevice;
import eu.soltara.mediacast.dialog.generic.ChoiceDialogFragment;
import eu.soltara.mediacast.fragment.StyledHolder;
import eu.soltara.mediacast.providers.BleDeviceProvider;
import eu.soltara.musicmind.R;

@SuppressLint("NewApi")
public class BLEConfigurationFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	public final static String TAG = BLEConfigurationFragment.class
			.getCanonicalName();

	/**
	 * Created in onViewCreated with no cursor; onLoadFinished supplies the cursor and
	 * onLoaderReset clears it.
	 */
	DeviceAdapter adapter;
	/**
	 * Row layout inflated by DeviceAdapter; getHolder looks up the title, subtitle, duration,
	 * image and action_more views inside it.
	 */
	private final int CHILD_RES = R.layout.song_grid_item;
	/**
	 * Set in onAttach and used by the click, menu, loader and delete paths.
	 */
	private MainActivity myActivity;

	public static BLEConfigurationFragment getInstance() {
		BLEConfigurationFragment frag = new BLEConfigurationFragment();
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_listview, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast makes MainActivity a required host; any other activity throws
		// ClassCastException here.
		myActivity = (MainActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the scan item does not appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		// Starts with a null cursor, so the list stays empty until the loader delivers rows.
		adapter = new DeviceAdapter(view.getContext(), null);
		ListView listView = (ListView) view.findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View arg1,
					int position, long id) {
				// For a CursorAdapter the item at a position is the shared cursor moved to that
				// row, so getObject reads the tapped row's columns.
				Cursor cursor = (Cursor) adapterView
						.getItemAtPosition(position);
				BLEDevice device = BleDeviceProvider.getObject(cursor);
				myActivity.editDevice(device);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> adapterView,
					View arg1, int position, long id) {
				Cursor cursor = (Cursor) adapterView
						.getItemAtPosition(position);
				BLEDevice device = BleDeviceProvider.getObject(cursor);
				BLEConfigurationFragment.this.onItemLongClick(device);
				return true;

			}
		});
		// Loader id 0 with this fragment as callbacks; initLoader reuses an existing loader and
		// redelivers its last cursor. It must run after the adapter exists, because onLoadFinished
		// writes into it.
		getLoaderManager().initLoader(0, getArguments(), this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.ble_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any other item goes straight to the superclass; the scan item is also passed on after
		// the activity is started.
		if (item.getItemId() == R.id.action_scan){
        	Intent intent = new Intent(getActivity(), BleScanActivity.class);
        	// FLAG_ACTIVITY_NO_USER_ACTION stops the current activity from getting onUserLeaveHint
        	// for this switch.
        	intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        	// Passes the host's theme id to the scan screen under the "theme" extra.
        	intent.putExtra("theme", myActivity.getThemeId());
        	startActivity(intent);
		}
        return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Queries every row, with no selection and no sort order, using the provider's projection. It
	 * needs getView() to be non-null, which holds because the loader is started from
	 * onViewCreated.
	 */
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		Uri baseUri = BleDeviceProvider.CONTENT_URI;
		String selection = null; 
		String[] selectionArgs = null; 
		String sortOrder = null; 
		  
		String[] projection = BleDeviceProvider.getProjection(); 
		  
		return new CursorLoader(getView().getContext(), baseUri, 
		   projection, selection, selectionArgs, sortOrder); 
	}
	
	public void onLoadFinished(Loader<Cursor> objectLoader, Cursor objectCursor) {
		// Registers the cursor for change notifications on the provider URI. If the provider
		// notifies that URI after a delete, the loader reloads and the list refreshes.
		objectCursor.setNotificationUri(myActivity.getContentResolver(), BleDeviceProvider.CONTENT_URI);
		// The empty view is only set up when a load returns zero rows. Once attached, the ListView
		// shows or hides it by itself as the adapter's row count changes.
		if (objectCursor.getCount() == 0){
			initEmptyView();
		}
		adapter.swapCursor(objectCursor);
	}
	
	
	 /**
	  * Shared by the long-press listener and each row's more icon. It puts the device id into the
	  * bundle under "id", which ConfirmDelete reads when the user confirms.
	  */
	 private void onItemLongClick(BLEDevice device) {
		Bundle bundle = new Bundle();
		bundle.putLong("id", device.getId());
		String msg = getString(R.string.confirmDelete, device.getName());
		ChoiceDialogFragment dialog = ChoiceDialogFragment.getInstance(msg, new ConfirmDelete(this), bundle,
				getString(R.string.delete), android.R.drawable.ic_menu_delete);
		dialog.show(getFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");
	}

	/**
	 * Static nested class that reaches the fragment only through the instance passed to the
	 * handler method.
	 */
	private static class ConfirmDelete extends FragmentHandler<BLEConfigurationFragment> {

		public ConfirmDelete(BLEConfigurationFragment fragment) {
			super(fragment);
		}

		@Override
		public void handleOnFragmentActiveMessage(Message msg, BLEConfigurationFragment fragment) {
			// Appends the id to the provider URI, so id 7 targets CONTENT_URI/7. A missing "id"
			// key reads as 0.
			Uri uri = ContentUris.withAppendedId(BleDeviceProvider.CONTENT_URI, msg.getData().getLong("id"));
			fragment.myActivity.getContentResolver().delete(uri, null, null);
		}
	}
	
	/**
	 * Looks up the android.R.id.empty view and, if it is a ViewStub, inflates it and uses the
	 * result. It then sets the icon and message and hides the action button. If no empty view is
	 * found, setEmptyView receives null.
	 */
	private void initEmptyView(){
		View view = getView();
		ListView gridView = (ListView) view.findViewById(R.id.listview);
		View emptyView = view.findViewById(android.R.id.empty);
		if (emptyView != null) {
			if (emptyView instanceof ViewStub) {
				ViewStub emptyViewStub = (ViewStub) emptyView;
				emptyView = emptyViewStub.inflate();
			}
	    	ImageView empty_image = (ImageView) view.findViewById(R.id.emptyViewCategoryIconIdentifier);
	    	empty_image.setImageResource(R.drawable.empty_music);
	    	TextView empty_message = (TextView)view.findViewById(R.id.emptyViewCategoryLabel);
	    	empty_message.setText(R.string.emptySongMessage);
	    	Button empty_button  = (Button) view.findViewById(R.id.emptyViewActionButton);
	    	empty_button.setVisibility(View.GONE);
	    }
	    gridView.setEmptyView(emptyView);

	}

	/**
	 * Drops the cursor so the adapter holds no reference to the loader's data after a reset.
	 */
	public void onLoaderReset(Loader<Cursor> arg0) {
		adapter.swapCursor(null);
	}
	
	/**
	 * Inner class so it can use CHILD_RES and call the fragment's onItemLongClick.
	 */
	private class DeviceAdapter extends CursorAdapter {
		public DeviceAdapter(Context context, Cursor c) {
			super(context, c, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflated with a null parent, so the row root's layout_ attributes are not applied.
			View view = LayoutInflater.from(context).inflate(CHILD_RES, null);
			StyledHolder holder = getHolder(view);
			view.setTag(holder);
			return view;
		}

		@Override
		public void bindView(View convertView, Context context, Cursor cursor) {
			// Fallback inflation for when no view is supplied; it builds and tags the holder the
			// same way newView does.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(CHILD_RES, null, false);
				StyledHolder holder = getHolder(convertView);
				convertView.setTag(holder);
			}
			final BLEDevice device = BleDeviceProvider.getObject(cursor);
			StyledHolder holder = (StyledHolder) convertView.getTag();
			holder.titleView.setText(device.getName());
			holder.subtitleView.setText(device.getOutputName());
			holder.durationView.setVisibility(View.GONE);
			// A new listener is set on each bind so the captured device always matches this row,
			// even when the view is recycled.
			holder.actionMore.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					onItemLongClick(device);
				}
				
			});
		}
		
		/**
		 * Subtitle and duration are assigned only when found. Title, image and action_more are
		 * assigned even if the lookup returns null.
		 */
		protected StyledHolder getHolder(View convertView) {
			StyledHolder holder = new StyledHolder();
			TextView textView = (TextView) convertView.findViewById(R.id.title);
			holder.titleView = textView;
			textView = (TextView) convertView.findViewById(R.id.subtitle);
			if (textView != null) {
				holder.subtitleView = textView;
			}
			textView = (TextView) convertView.findViewById(R.id.duration);
			if (textView != null) {
				holder.durationView = textView;
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.imageView = imageView;

			imageView = (ImageView) convertView.findViewById(R.id.action_more);
			holder.actionMore = imageView;
			return holder;
		}

	}

}
