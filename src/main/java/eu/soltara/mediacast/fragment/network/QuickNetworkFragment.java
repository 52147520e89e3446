/*
 * Shows saved quick-access network folders in one column, grouped under a header row per device,
 * loaded from QuickAccessProvider through a CursorLoader sorted by deviceUdn. onLoadFinished
 * flattens the cursor with wrapList into header and child ActionElements, and wrapList also
 * rebuilds udnList; updateRecyclerHeight then reads udnList to size the RecyclerView, so it has to
 * run after wrapList. Tapping an entry switches the parent NetworkPagerFragment to its browser
 * page and sends a local BROWSE_MESSAGE broadcast with the folder, parent and device ids, while
 * the secondary action deletes the entry through MediaCastDao. onAttach stores the MainActivity
 * that onViewCreated and onLoadFinished later use.
 */
package eu.soltara.mediacast.fragment.network;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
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

import eu.soltara.mediacast.MainActivity;
import eu.soltara.mediacast.adapters.RecyclerOnItemClickListener;
import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.model.QuickAccessNetwork;
import eu.soltara.mediacast.providers.QuickAccessProvider;
import eu.soltara.mediacast.util.ThemeUtil;
import eu.soltara.musicmind.R;

import java.util.ArrayList;
import java.util.List;

public class QuickNetworkFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * The adapter inflates this layout for entry rows and PARENT_RESID for device header rows.
     */
    private final int CHILD_RESID = R.layout.network_quick_child_item;
    private final int PARENT_RESID = R.layout.network_quick_parent_item;

    RecyclerQuickListAdapter adapter;
    RecyclerView mRecyclerView;
    private MainActivity myActivity;
    /**
     * Pixel heights of header and entry rows, read from the theme in onViewCreated and used only
     * to compute the list height.
     */
    int parentHeight;
    int childHeight;
    /**
     * Distinct device UDNs in cursor order, rebuilt on every load; its size equals the number of
     * header rows in the adapter.
     */
    List<String> udnList;


    public static QuickNetworkFragment getInstance() {
        QuickNetworkFragment fragment = new QuickNetworkFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.network_quick_recyclerview, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            Bundle args = this.getArguments();
            // Both indices read listPreferredItemHeight, so header and entry rows get the same
            // height; a missing attribute yields 0 and so a list height of 0.
            TypedArray a = myActivity.obtainStyledAttributes(new int[]{
                    android.R.attr.listPreferredItemHeight,
                    android.R.attr.listPreferredItemHeight});
            parentHeight = a.getDimensionPixelSize(0, 0);
            childHeight = a.getDimensionPixelSize(1, 0);
            a.recycle();

            mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler);
            mRecyclerView.setHasFixedSize(true);
            // One span gives a plain single-column list.
            int format = 1;
            GridLayoutManager mLayoutManager = new GridLayoutManager(view.getContext(), format);
            mRecyclerView.setLayoutManager(mLayoutManager);

            ThemeUtil.getAccentColor(getActivity().getTheme());

            // The adapter starts with no source; rows arrive only when the loader delivers its
            // first cursor.
            adapter = new RecyclerQuickListAdapter(view.getContext(), null, PARENT_RESID, CHILD_RESID, getActivity().getTheme());
            adapter.setOnItemClickListener(new RecyclerOnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.Adapter adapter, Object object, View dropDownMenu, int position, long id) {
                    try {
                        QuickAccessNetwork media = (QuickAccessNetwork) object;
                        openQuickAccess(media);
                    } catch (Exception e) {
                        Log.d(TAG, "onItemClick", e);
                    }
                }
            });
            adapter.setOnSecondaryItemClickListener(new RecyclerOnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.Adapter adapter, Object object, View toggle, int position, long id) {
                    try {
                        QuickAccessNetwork quick = (QuickAccessNetwork) object;
                        // No refresh is done here; the list reloads only if the deletion notifies
                        // QuickAccessProvider.CONTENT_URI, which the loaded cursor watches.
                        MediaCastDao.deleteQuickAccess(getActivity(), quick.getId());
                    } catch (Exception e) {
                        Log.d(TAG, "onItemClick", e);
                    }
                }
            });
            mRecyclerView.setAdapter(adapter);
            LoaderManager loaderManager = getLoaderManager();
            // Loader id 0 is reused across configuration changes, so a restored fragment gets the
            // existing cursor instead of a new query.
            loaderManager.initLoader(0, args, this);
        } catch (Exception e) {
            Log.d(TAG, "onViewCreated", e);
        }
    }

    private void openQuickAccess(QuickAccessNetwork media) {
        // The cast requires this fragment to be a child of NetworkPagerFragment; hosted anywhere
        // else, the click throws and the listener only logs it.
        NetworkPagerFragment parentFragment = (NetworkPagerFragment) getParentFragment();
        parentFragment.selectBrowserPage();
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getContext());
        // The pager is switched first; the browse request itself reaches whatever receiver is
        // registered for this action on the local broadcast manager.
        Intent i = new Intent("eu.soltara.mediacast.fragment.network.BROWSE_MESSAGE");
        i.putExtra("folderId", media.getRemoteId());
        i.putExtra("parentId", media.getParentId());
        i.putExtra("deviceUDN", media.getDeviceUdn());

        bm.sendBroadcast(i);
    }


    @Override
    public void onAttach(Activity activity) {
        // The host must be a MainActivity, otherwise attaching throws ClassCastException.
        myActivity = (MainActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri baseUri;
        baseUri = QuickAccessProvider.CONTENT_URI;

        String select = null;
        String[] selectArgs = null;
        // Without a selection every entry is returned; sorting by deviceUdn keeps each device's
        // entries adjacent, so each header directly precedes all of its entries.
        return new CursorLoader(getView().getContext(), baseUri,
                QuickAccessProvider.getProjection(), select, selectArgs, "deviceUdn ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Registering the notification URI makes the loader reload whenever a change on
        // CONTENT_URI is notified.
        cursor.setNotificationUri(myActivity.getContentResolver(), QuickAccessProvider.CONTENT_URI);
        showEmptyView(cursor.getCount() == 0);
        List<ActionElement> listSource = wrapList(cursor);
        adapter.setSource(listSource);
        // The count includes header rows, which updateRecyclerHeight subtracts back out through
        // udnList.
        updateRecyclerHeight(listSource.size());
    }

    private List<ActionElement> wrapList(Cursor cursor) {
        List<ActionElement> listSource = new ArrayList<>();
        try {
            udnList = new ArrayList<>();
            // Rewinding matters because a cursor delivered again after a configuration change may
            // already sit at its end.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                ActionElement element = new ActionElement();

                QuickAccessNetwork quickAcces = QuickAccessProvider.getObject(cursor);
                element.setElement(quickAcces);
                // Rows A1, A2, B1 become header A, A1, A2, header B, B1, leaving udnList as [A,
                // B].
                if (!udnList.contains(quickAcces.getDeviceUdn())) {
                    udnList.add(quickAcces.getDeviceUdn());
                    ActionElement e = new ActionElement();
                    e.setParentName(quickAcces.getDeviceDescription());
                    e.setType(ActionElement.TYPE_PARENT);
                    listSource.add(e);

                    listSource.add(element);
                } else {
                    listSource.add(element);
                }
            }
            return listSource;
        } catch (Exception e) {
            Log.e(TAG, "wrapList", e);
        }
        return listSource;
    }

    private void updateRecyclerHeight(int totalSize) {
        ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();

        int deviceSize = udnList.size();
        // The list is sized to show every row at once; with 2 devices, 5 elements, parentHeight 40
        // and childHeight 56 the height is 2*40 + 3*56 = 248 pixels.
        params.height = (deviceSize * parentHeight) + ((totalSize - deviceSize) * childHeight);
        mRecyclerView.setLayoutParams(params);
    }

    private void showEmptyView(boolean show) {
        View rootView = getView();
        View recyclerContainer = rootView.findViewById(R.id.recyclerContainer);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        if (show) {
            View newEmptyView = rootView.findViewById(android.R.id.empty);
            if (newEmptyView != null) {
                // The placeholder is inflated on first use so the icon, label and button looked up
                // below exist.
                if (newEmptyView instanceof ViewStub) {
                    ((ViewStub) newEmptyView).inflate();
                }
                ImageView iconCat = (ImageView) rootView.findViewById(R.id.emptyViewCategoryIconIdentifier);
                iconCat.setImageResource(R.drawable.bookmark_outline);
                TextView labelCat = (TextView) rootView.findViewById((R.id.emptyViewCategoryLabel));
                labelCat.setText(R.string.emptyBookmarkNetworkMessage);
                Button buttonCat = (Button) rootView.findViewById(R.id.emptyViewActionButton);
                buttonCat.setVisibility(View.GONE);
                // The whole container is hidden here, not just the RecyclerView, unlike the
                // recent-media fragment.
                recyclerContainer.setVisibility(View.GONE);
                newEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            View oldEmptyView = rootView.findViewById(android.R.id.empty);
            if (oldEmptyView != null) {
                oldEmptyView.setVisibility(View.GONE);
            }
            recyclerContainer.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the source empties the list when the loader's data is released.
        adapter.setSource(null);
    }


    /**
     * One row of the flattened list: a TYPE_PARENT row carries only the device description as
     * parentName, a TYPE_CHILD row carries its QuickAccessNetwork.
     */
    public class ActionElement {

        public static final int TYPE_CHILD = 0;
        public static final int TYPE_PARENT = 1;
        private QuickAccessNetwork element;
        /**
         * Defaulting to child means wrapList only has to set the type on header rows.
         */
        private int type = TYPE_CHILD;
        private String parentName;
        private int parentResId;

        private boolean actionsEnabled = true;


        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getParentName() {
            return parentName;
        }

        public void setParentName(String parentName) {
            this.parentName = parentName;
        }

        public int getParentResId() {
            return parentResId;
        }

        public void setParentResId(int parentResId) {
            this.parentResId = parentResId;
        }

        public boolean isActionsEnabled() {
            return actionsEnabled;
        }

        public void setActionsEnabled(boolean actionsEnabled) {
            this.actionsEnabled = actionsEnabled;
        }

        public QuickAccessNetwork getElement() {
            return element;
        }

        public void setElement(QuickAccessNetwork element) {
            this.element = element;
        }
    }

}
