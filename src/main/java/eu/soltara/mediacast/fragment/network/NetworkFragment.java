/*
 * Browses a UPnP media server's ContentDirectory and shows each folder's subfolders and audio or
 * video items in a grid, with a go-up row first. The device comes from the parent
 * NetworkPagerFragment. The bound UpnpService runs each Browse, and its callbacks rebuild the list
 * on the UI thread. A stack of containers holds the path: the go-up target is derived from it, a
 * failed browse rolls it back, and a local broadcast can replace it to jump into a folder. Taps
 * navigate or play, long taps open an action dialog answered through handleAction, and SRT
 * subtitle links from the raw XML follow items to playback.
 */
package eu.soltara.mediacast.fragment.network;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bs.core.handler.v4.FragmentHandler;

import eu.soltara.mediacast.MainActivity;
import eu.soltara.mediacast.adapters.RecyclerOnItemClickListener;
import eu.soltara.mediacast.adapters.RecyclerOnItemLongClickListener;
import eu.soltara.mediacast.dialog.network.NetworkDialogFragment;
import eu.soltara.mediacast.model.dlna.DidlItem;
import eu.soltara.mediacast.model.dlna.DidlLiteResponse;
import eu.soltara.mediacast.services.UpnpService;
import eu.soltara.mediacast.util.LayoutUtil;
import eu.soltara.mediacast.util.ThemeUtil;
import eu.soltara.musicmind.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.simpleframework.xml.core.Persister;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceId;
import org.teleal.cling.support.contentdirectory.callback.Browse;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.BrowseResult;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.AudioItem;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.VideoItem;

public class NetworkFragment extends Fragment {

	private final String TAG = getClass().getSimpleName();

	/**
	 * Row layout passed to the adapter for every entry.
	 */
	private final int CHILD_RES = R.layout.folders_list_item;

	
	/**
	 * Set on attach; all playback, queue, download and quick-access requests go through it.
	 */
	private MainActivity myActivity;

	/**
	 * Set when UpnpService binds and cleared when it disconnects; browseDevice runs every request
	 * through its control point.
	 */
	private AndroidUpnpService upnpService;

	RecyclerNetworkAdapter adapter;
	/**
	 * Only the audio and video items of the last successful browse, in server order, handed along
	 * with the chosen item to playback, queue and download calls. Each browse assigns a new list
	 * rather than clearing this one.
	 */
	List<Item> lastItems;
	/**
	 * Target of the placeholder row at position 0; rebuilt from the top of navigationStack after
	 * each browse.
	 */
	Container navigationUp;

	/**
	 * Maps an item id to the URI of its SRT subtitle; replaced by a new map at the start of every
	 * raw browse response.
	 */
	Map<String, String> subtitlesMap;

	/**
	 * Action of the local broadcast that makes this fragment browse a given folder of a given
	 * device, using the three extras below.
	 */
	public static final String BROWSE_MESSAGE = "eu.soltara.mediacast.fragment.network.BROWSE_MESSAGE";
	public static final String FOLDER_ID_EXTRA = "folderId";
	public static final String PARENT_ID_EXTRA = "parentId";
	public static final String DEVICE_UDN_EXTRA = "deviceUDN";
	private IntentFilter browseFilter = new IntentFilter(BROWSE_MESSAGE);
	/**
	 * "0" is the ContentDirectory root object id, and also the default for missing folder and
	 * parent extras.
	 */
	private final String ROOT_ID = "0";
	
	@Override
	public void onAttach(Activity activity) {
		// A host that isn't a MainActivity makes this cast throw.
		myActivity = ((MainActivity) activity);
		super.onAttach(activity);
	}

	public static NetworkFragment getInstance(){
		NetworkFragment fragment = new NetworkFragment();
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recylerview, container,
				false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try{			
			RecyclerView mRecyclerView = (RecyclerView) view
					.findViewById(R.id.recycler);
			mRecyclerView.setHasFixedSize(true);
		
			int spanCount = LayoutUtil.getListSpanCount(getResources(), getActivity().getWindowManager());

			GridLayoutManager mLayoutManager = new GridLayoutManager(view.getContext(),spanCount);
			mRecyclerView.setLayoutManager(mLayoutManager);
			
			
			List<DIDLObject> list = new ArrayList<DIDLObject>();
			
			// Shows the empty-state layout and hides the grid until a browse result arrives.
			initEmptyView(true);
			
			int accentColor = ThemeUtil.getAccentColor(getActivity().getTheme());			
			// The adapter starts with only the placeholder row that wrapDidlObjects puts at index
			// 0.
			adapter = new RecyclerNetworkAdapter(view.getContext(), CHILD_RES,wrapDidlObjects(list), accentColor);
			adapter.setOnItemClickListener(new RecyclerOnItemClickListener() {
				
				@Override
				public void onItemClick(RecyclerView.Adapter adapter, Object object, View view, int position,
						long id) {
					try{
					// Row 0 is the placeholder, so it stands for navigationUp, the parent of the
					// current folder; other rows carry their own object.
					DIDLObject didl = navigationUp;
					if (position != 0)
						didl = (DIDLObject) object;
					navigateDidle(didl);
					}catch(Exception e){
						Log.d(TAG, "onItemClick", e);
					}
				}
			});
			adapter.setOnBookmarkClickListener(new RecyclerOnItemClickListener() {

				@Override
				public void onItemClick(RecyclerView.Adapter adapter, Object object,
						View view, int position, long id) {
					try{
						DIDLObject didl = (DIDLObject) object;
						// The bookmark is saved with the title of the folder on top of the stack,
						// or "/" when the stack is empty.
						String parentTitle = "/";
						if(navigationStack.size() > 0){
							DIDLObject parent = navigationStack.elementAt(navigationStack.size()-1);							
							parentTitle = parent.getTitle();
						}
						myActivity.addToQuickAccess(getCurrentDevice(), didl,parentTitle);						
					}catch(Exception e){
						Log.d(TAG, "onItemClick", e);
					}
					
				}
			});
			adapter.setOnItemLongClickListener(new RecyclerOnItemLongClickListener() {
				
				@Override
				public boolean onItemLongClick(RecyclerView.Adapter adapter, Object object, View view,
						int position, long id) {
					try{
						DIDLObject didl = navigationUp;
						if (position != 0)
							didl = (DIDLObject) object;
						// Subtracting one gives the index without the placeholder row.
						NetworkFragment.this.onItemLongClick(didl,position-1);	
					}catch(Exception e){
						Log.d(TAG, "onItemClick", e);
					}
					return true;
				}
			});
			
			mRecyclerView.setAdapter(adapter);
			
			// Binding completes asynchronously; upnpService stays null until onServiceConnected
			// runs.
			getActivity().bindService(new Intent(getActivity(), UpnpService.class),
							serviceConnection, Context.BIND_AUTO_CREATE);
			LocalBroadcastManager bm = LocalBroadcastManager
					.getInstance(getContext());
			// From here on a BROWSE_MESSAGE broadcast can redirect this fragment; onDestroy
			// removes the receiver again.
			bm.registerReceiver(browseReceiver, browseFilter);
		}catch(Exception e){
			Log.d(TAG,"onViewCreated",e);
		}		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Undoes the binding and receiver registration made in onViewCreated; any failure here
			// is only logged.
			getActivity().unbindService(serviceConnection);
			LocalBroadcastManager bm = LocalBroadcastManager
					.getInstance(getContext());
			bm.unregisterReceiver(browseReceiver);
		} catch (Exception e) {
			Log.e(TAG, "onDestroy", e);
		}
	}
	
	/**
	 * Inserts a new, empty Container at index 0 as the go-up placeholder and returns the same
	 * list, now one longer, so it is never empty afterwards.
	 */
	private List<DIDLObject> wrapDidlObjects(List<DIDLObject> list) {
		Container parentDir = new Container();
		list.add(0, parentDir);
		return list;
	}
	
	/**
	 * Switches between the grid and the empty-state layout behind the ViewStub with id
	 * android.R.id.empty; the icon, message and action button are set up only while the stub is
	 * still found.
	 */
	private void initEmptyView(boolean isEmpty) {
		View view = getView();
		RecyclerView mRecyclerView = (RecyclerView) view
				.findViewById(R.id.recycler);

		if (isEmpty) {
			ViewStub emptyStub = (ViewStub) view.findViewById(android.R.id.empty);
			if (emptyStub != null) {
				emptyStub.inflate();
			
				ImageView image = (ImageView) view
						.findViewById(R.id.emptyViewCategoryIconIdentifier);		
				image.setImageResource(R.drawable.empty_network);
				
				TextView messageView = (TextView) view
						.findViewById(R.id.emptyViewCategoryLabel);		
				messageView.setText(R.string.emptyNetworkMessage);
				
				Button button = (Button) view
						.findViewById(R.id.emptyViewActionButton);
				button.setText(R.string.emptyNetworkAction);		
				Drawable addDrawable = ThemeUtil.getAccentDrawable(getActivity(),
						R.drawable.ic_server_white_24dp,
						getActivity().getTheme());
				button.setCompoundDrawablesWithIntrinsicBounds(null, null,addDrawable, null);
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						openDeviceDialog();						
					}
				});
			}
			mRecyclerView.setVisibility(View.GONE);
		} else {
			View emptyStub = view.findViewById(android.R.id.empty);
			if (emptyStub != null)
				emptyStub.setVisibility(View.GONE);
			mRecyclerView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Requires the parent fragment to be a NetworkPagerFragment and returns whatever device it has
	 * selected.
	 */
	private Device getCurrentDevice() {
		NetworkPagerFragment parentFragment = (NetworkPagerFragment) getParentFragment();
		Device deviceSelected = parentFragment.getSelectedDevice();
		return deviceSelected;
	}

	/**
	 * Does nothing when there is no parent fragment.
	 */
	private void openDeviceDialog() {
		NetworkPagerFragment parentFragment = (NetworkPagerFragment) getParentFragment();
		if (parentFragment != null) {
			parentFragment.openDeviceDialog();
		}
	}

	/**
	 * Path from the root down to the folder on screen, with the current folder on top; each
	 * entry's id and parent id drive the go-up row and up-navigation.
	 */
	Stack<DIDLObject> navigationStack = new Stack<DIDLObject>();

	/**
	 * The stack as it was before the last browse, put back if that browse fails.
	 */
	Stack<DIDLObject> previousStack;

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			try {
				// If the binder is of another type, the failed cast is swallowed and upnpService
				// keeps its old value.
				upnpService = (AndroidUpnpService) service;
			} catch (Exception ex) {

			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			upnpService = null;
		}
	};

	private BroadcastReceiver browseReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Bundle data = intent.getExtras();
				// Missing folder and parent ids fall back to the root; a missing extras bundle
				// throws and is only logged.
				String folderId = data.getString(FOLDER_ID_EXTRA, ROOT_ID);
				String parentId = data.getString(PARENT_ID_EXTRA, ROOT_ID);
				String deviceUDN = data.getString(DEVICE_UDN_EXTRA, null);
				
				// The path is rebuilt as two entries, parent then folder. Example: folderId "12"
				// and parentId "7" give [7 under 0, 12 under 7], so the go-up row then browses
				// "7".
				navigationStack.clear();
				
				Container container = new Container();
				container.setParentID(ROOT_ID);
				container.setId(parentId);
				navigationStack.push(container);
				
				container = new Container();
				container.setParentID(parentId);
				container.setId(folderId);
				navigationStack.push(container);
				
				NetworkPagerFragment parentFragment = (NetworkPagerFragment)getParentFragment();
				// If no device matches the UDN, the stack has already been replaced and only a
				// toast is shown.
				Device device = parentFragment.getDevice(deviceUDN);
				
				if( device != null ){
					parentFragment.setSelectedDevice(device);
					browseDevice(device, folderId);
				}else{
					Toast.makeText(getContext(), R.string.notConnectedOrMissingDevice, Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Log.e(TAG, "onReceive", e);
			}
		}
	};

	/**
	 * Only non-container items get the action dialog. The handler keeps the lastItems list current
	 * at this moment, which a later browse does not alter.
	 */
	private void onItemLongClick(final DIDLObject didl,final int position) {
		if (!(didl instanceof Container)) {
			DidlHandler handler = new DidlHandler(this, didl, lastItems);
			DialogFragment fragment = NetworkDialogFragment.getInstance(didl.getTitle(),handler); 
			fragment.show(getFragmentManager(),TAG);
		}
	}
	/**
	 * Dispatches on msg.what: 0 queues the item with its subtitle, 1 queues it with the item list
	 * and whole subtitle map, 2 opens it with its subtitle, 3 downloads it; other values do
	 * nothing. A missing subtitle entry yields null.
	 */
	public void handleAction(Message msg,DIDLObject didl, List<Item>lastItems){
		try{
			int what = msg.what;
			if (what == 1) {			
				myActivity.addDidlsToQueue(didl, lastItems,subtitlesMap);
			} else if (what == 0) {
				String subtitleURI = null;
				if (subtitlesMap.containsKey(didl.getId())) {
					subtitleURI = subtitlesMap.get(didl.getId());
				}
				myActivity.addDidlToQueue(didl, subtitleURI);
			} else if(what == 3){
				myActivity.downloadDidlFile(didl, lastItems);
			} else if (what == 2) {
				String subtitleURI = null;
				if (subtitlesMap.containsKey(didl.getId())) {
					subtitleURI = subtitlesMap.get(didl.getId());
				}
				myActivity.openDidl(didl, subtitleURI);						
			}
		}catch(Exception e ){
			Log.e(TAG, "handleAction", e);
		}
	}

	private void navigateDidle(DIDLObject didl) {
		try {
			if (didl instanceof Container) {
				DIDLObject last = navigationStack.lastElement();
				// Snapshot taken before the change so failure() can restore it; received()
				// discards it on success.
				previousStack = new Stack<DIDLObject>();
				previousStack.addAll(navigationStack);
				// Going up is recognised when the target id equals the current folder's parent id.
				// Example: stack [0 under 0, 5 under 0]; the go-up row has id "0", which matches
				// 5's parent, so 5 is popped and "0" is browsed. Any other container is pushed.
				if (didl.getId().equals(last.getParentID())) {
					navigationStack.pop();
				} else {
					navigationStack.push(didl);
				}
				browseDevice(getCurrentDevice(), didl.getId());
			} else {
				String subtitleURI = null;
				if (subtitlesMap.containsKey(didl.getId())) {
					subtitleURI = subtitlesMap.get(didl.getId());
				}
				openItem(didl, subtitleURI);
			}
		} catch (Exception e) {
			Log.e(TAG, "navigateDidle",e);
		}
	}

	private void openItem(final DIDLObject didl,final String subtitleURI) {
		MainActivity mainActivity = myActivity;
		// A video plays alone with its subtitle; any other item is played together with the
		// folder's item list and no subtitle.
		if (didl instanceof VideoItem) {
			mainActivity.playNetworkVideo(didl, subtitleURI);
		} else {
			mainActivity.playNetworkItems(didl, lastItems,null);
		}
	}

	/**
	 * Runs a DIRECT_CHILDREN Browse of objectId on the device's ContentDirectory service; its
	 * callbacks arrive off the UI thread, so list and stack updates are posted with runOnUiThread.
	 */
	private void browseDevice(Device selectedDevice, final String objectId) {

		UDAServiceId serviceId = new UDAServiceId("ContentDirectory");
		Service device = selectedDevice.findService(serviceId);

		Browse st = new Browse(device, objectId, BrowseFlag.DIRECT_CHILDREN) {

			@Override
			public boolean receivedRaw(ActionInvocation actionInvocation,
					BrowseResult browseResult) {
				// A new map for each response, created before parsing, so a parse failure leaves
				// no entries from the previous folder.
				subtitlesMap = new HashMap<String, String>();
				try {
					String result = browseResult.getResult();
					Persister ser = new Persister();
					// The raw DIDL-Lite XML is read into the DidlItem model, whose desc and res
					// entries carry the subtitle data used below.
					DidlLiteResponse root = ser.read(DidlLiteResponse.class,
							result);
					if (root != null && root.getFileList() != null
							&& root.getFileList().size() > 0) {
						for (DidlItem item : root.getFileList()) {
							// Only an exact "object.item.videoItem" type matches; longer class
							// strings such as "object.item.videoItem.movie" are skipped.
							if ("object.item.videoItem".equals(item.getType())) {
								// When a desc is present, the res entries are not examined, even
								// if desc holds no SRT subtitle.
								if (item.getDesc() != null) {
									// Caso sottotitoli nel desc
									List<DidlItem.Desc.Subtitle> subtitles = item.getDesc()
											.getSubtitle();
									for (DidlItem.Desc.Subtitle subtitle : subtitles) {
										if ("srt".equals(subtitle
												.getSubtitleFileType())) {
											subtitlesMap.put(item.getId(),
													subtitle.getValue());
											break;
										}
									}
								} else {
									// Caso protocol info
									List<DidlItem.Path> resList = item.getRes();
									for (DidlItem.Path res : resList) {
										// Without a desc, the first resource whose protocolInfo
										// names an SRT MIME type becomes the subtitle link.
										if (res.getProtocolInfo().contains(
												"text/srt")
												|| res.getProtocolInfo()
														.contains(
																"application/x-subrip")) {
											String value = res.getValue();
											subtitlesMap.put(item.getId(),
													value);
											break;
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
					// A parse error keeps the entries added so far, and the browse still goes on.
					e.printStackTrace();
				}
				// The superclass result decides whether the parsed DIDLContent is then delivered
				// to received.
				return super.receivedRaw(actionInvocation, browseResult);
			}

			@Override
			public void received(ActionInvocation actionInvocation,
					final DIDLContent didl) {

				myActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						previousStack = null;
						List<Container> containers = didl.getContainers();
						List<Item> items = didl.getItems();

						List<DIDLObject> adapterListItems = new ArrayList<DIDLObject>();
						lastItems = new ArrayList<Item>();

						// Derived from the stack as navigateDidle or the broadcast left it; an
						// empty stack gets the root pushed here.
						navigationUp = getNavigationUpElement();
						for (Container container : containers) {
							adapterListItems.add(container);
						}
						for (Item item : items) {
							// Items that are neither audio nor video are left out of both the grid
							// and lastItems.
							if (!(item instanceof AudioItem || item instanceof VideoItem))
								continue;
							adapterListItems.add(item);
							lastItems.add(item);
						}

						adapterListItems = wrapDidlObjects(adapterListItems);
						// The list holds at least the placeholder here, so this hides the empty
						// view and shows the grid.
						initEmptyView(adapterListItems.isEmpty());

						adapter.switchDataSet(adapterListItems);

					}
				});
			}

			@Override
			public void updateStatus(Browse.Status status) {

			}

			@Override
			public void failure(ActionInvocation invocation,
					UpnpResponse operation, String defaultMsg) {
				Log.d(TAG, defaultMsg);
				myActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Restores the path saved in navigateDidle; browses started by the
						// broadcast save no snapshot, so their path stays as built.
						if (previousStack != null) {
							navigationStack = previousStack;
							previousStack = null;
						}
					}
				});
			}
		};
		// Needs the service to be bound already; the request runs asynchronously and reports back
		// through the callbacks above.
		upnpService.getControlPoint().execute(st);
	}

	/**
	 * With an empty stack it pushes and returns the root, with id and parent "0". Otherwise it
	 * returns a new ".." container whose id is the top entry's parent id, e.g. "5 under 0" gives
	 * "0". At the root, "0 under 0" gives "0" again; tapping it pops the root, and the next result
	 * pushes it back.
	 */
	private Container getNavigationUpElement() {

		Container navigationUp = null;

		if (navigationStack.isEmpty()) {
			navigationUp = new Container();
			navigationUp.setId(ROOT_ID);
			navigationUp.setParentID(ROOT_ID);
			navigationStack.push(navigationUp);
		} else {
			DIDLObject lastNavigated = navigationStack.lastElement();
			navigationUp = new Container();
			navigationUp.setId(lastNavigated.getParentID());
			navigationUp.setTitle("..");
		}

		return navigationUp;
	}

	/**
	 * Holds the item and item list chosen at long-tap time and forwards each message, together
	 * with them, to the fragment's handleAction.
	 */
	private static class DidlHandler extends FragmentHandler<NetworkFragment> {

		DIDLObject didl;
		List<Item> lastItems;
		
		public DidlHandler(NetworkFragment fragment,DIDLObject didl, List<Item> lastItems) {
			super(fragment);
			this.didl = didl;
			this.lastItems = lastItems;
		}

		@Override
		public void handleOnFragmentActiveMessage(Message msg,
				NetworkFragment fragment) {
			fragment.handleAction(msg, didl, lastItems);			
		}
	}
}
