package eu.soltara.mediacast.fragment.player;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.content.IntentFilter;

import eu.soltara.mediacast.GenericActivity;
import eu.soltara.mediacast.adapters.RecyclerOnItemClickListener;
import eu.soltara.mediacast.adapters.RecyclerOnItemLongClickListener;
import eu.soltara.mediacast.broadcasts.PlayerBroadCastReceiver;
import eu.soltara.mediacast.dialog.QueueDialogFragment;
import eu.soltara.mediacast.fragment.StyledFragment;
import eu.soltara.mediacast.fragment.queue.adapters.RecyclerQueueAdapter;
import eu.soltara.mediacast.model.QueueMedia;
import eu.soltara.mediacast.providers.QueueProvider;
import eu.soltara.mediacast.util.LoaderUtil;
import eu.soltara.musicmind.R;

/**
 * The play queue's songs in the sliding panel of every player screen: a tap plays the entry, a
 * long press opens its queue dialog, and the list follows the entry the player is on.
 */
public class SongQueueFragment extends StyledFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private final String TAG = getClass().getSimpleName();

    private RecyclerQueueAdapter adapter;
    private RecyclerView mRecyclerView;
    /**
     * Stays 0 until the first item-changed broadcast arrives.
     */
    private int currentSongPosition = 0;

    private PlayerBroadCastReceiver mItemChangedReceiver = new PlayerBroadCastReceiver() {
        @Override
        public void onItemChanged(Bundle bundle) {
            // Only the field changes; the list is not scrolled here.
            currentSongPosition = bundle.getInt(PlayerBroadCastReceiver.Extras.EXTRA_QUERY_POSITION);
        }
    };

    public static SongQueueFragment getInstance() {
        return new SongQueueFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recylerview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // The adapter starts with no cursor; onLoadFinished swaps one in.
        adapter = new RecyclerQueueAdapter(view.getContext(), null, R.layout.padded_list_item,
                LoaderUtil.getDefaultDisplayOptions(view.getContext(), true));
        adapter.setOnItemClickListener(new RecyclerOnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter parent, Object item, View view, int position, long id) {
                // Any failure, such as a host that is not a GenericActivity, is logged and the tap
                // is ignored.
                try {
                    ((GenericActivity) getActivity()).playByType((QueueMedia) item, position, 4);
                } catch (Exception e) {
                    Log.d(TAG, "onItemClick", e);
                }
            }
        });
        adapter.setOnItemLongClickListener(new RecyclerOnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView.Adapter parent, Object item, View view, int position, long id) {
                // The dialog gets the current position as it will be once the pressed entry is
                // removed. With the player on 5, pressing 3 or 5 gives 4 because the entries
                // before it shift down, and pressing 7 gives 5. Pressing entry 0 while on 0 gives
                // -1.
                int removePosition = position <= currentSongPosition ? currentSongPosition - 1 : currentSongPosition;
                // The third argument marks the pressed entry as the one playing, which the dialog
                // shows as its subtitle.
                QueueDialogFragment.getInstance(((QueueMedia) item).getId(), removePosition, position == currentSongPosition)
                        .show(getFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");
                return true;
            }
        });
        mRecyclerView.setAdapter(adapter);
        // Loader id 0 is this fragment's only loader; initLoader reuses an existing one across
        // recreation.
        getLoaderManager().initLoader(0, null, this);
        // Registered here and unregistered in onDestroyView, so the receiver lives as long as the
        // view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mItemChangedReceiver,
                new IntentFilter("eu.soltara.mediacast.broadcast.ACTION_ON_ITEM_CHANGED"));
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemChangedReceiver);
        super.onDestroyView();
    }

    /**
     * After an undo puts a removed entry back, the list shows the entry the player is on again.
     */
    public void restoreQueuePosition() {
        // Does nothing if called before onViewCreated has set the list.
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(currentSongPosition);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), QueueProvider.CONTENT_URI, QueueProvider.getFullProjection(),
                "mime=?", new String[]{"audio/*"}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Ties the cursor to the queue URI, so a change notified on that URI makes the loader
        // deliver a fresh cursor.
        data.setNotificationUri(getActivity().getContentResolver(), QueueProvider.CONTENT_URI);
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the old cursor before the loader closes it.
        adapter.swapCursor(null);
    }
}
