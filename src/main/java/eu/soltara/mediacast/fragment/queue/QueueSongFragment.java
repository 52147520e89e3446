/*
 * Shows the audio entries of the play queue in a grid and tracks which queue position the player
 * is on and whether it is playing, so a long-press can open a queue dialog with the right
 * arguments. Rows come from a CursorLoader on QueueProvider filtered by mime, and each load result
 * both fills the adapter and toggles an empty-state view. Player state arrives through three local
 * broadcast receivers registered from onViewCreated: a one-shot reply to a current-song request
 * sent to MediaService, acknowledgement broadcasts, and status or item-change broadcasts;
 * onDestroy unregisters all three. The tracked position and state are read only when building the
 * long-press dialog.
 */
package eu.soltara.mediacast.fragment.queue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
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

import eu.soltara.loader.display.DisplayOptions;
import eu.soltara.mediacast.MainActivity;
import eu.soltara.mediacast.adapters.RecyclerOnItemClickListener;
import eu.soltara.mediacast.adapters.RecyclerOnItemLongClickListener;
import eu.soltara.mediacast.broadcasts.PlayerBroadCastReceiver;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.dialog.QueueDialogFragment;
import eu.soltara.mediacast.fragment.StyledFragment;
import eu.soltara.mediacast.fragment.queue.adapters.RecyclerQueueAdapter;
import eu.soltara.mediacast.model.PlayerQueryItem;
import eu.soltara.mediacast.model.QueueMedia;
import eu.soltara.mediacast.providers.QueueProvider;
import eu.soltara.mediacast.services.MediaService;
import eu.soltara.mediacast.util.LayoutUtil;
import eu.soltara.mediacast.util.LoaderUtil;
import eu.soltara.mediacast.media.Player;
import eu.soltara.musicmind.R;

import java.util.Date;

public class QueueSongFragment extends StyledFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private final String TAG = getClass().getSimpleName();

    private MainActivity myActivity;

    private final int CHILD_RES = R.layout.song_grid_item;

    /**
     * Action of the acknowledgement broadcasts handled by mUIUpdateReceiver; QueueVideoFragment
     * declares the same string, so one acknowledgement reaches both fragments.
     */
    public static final String ACK_MESSAGE = "eu.soltara.mediacast.fragment.player.ACK_MESSAGE";

    /**
     * Queue position last reported by the player; it starts at 0 and, like currentState, changes
     * only through the broadcast receivers below.
     */
    private int currentSongPosition=0;
    private int currentState= Player.STATE_IDLE;

    RecyclerQueueAdapter adapter;
    /**
     * Mime of the item the player last reported; it starts as the audio type, so long-presses
     * before any report are treated as audio, and uiUpdate overwrites it on every report,
     * including non-audio ones.
     */
    String mimeType= "audio/*";

    public static QueueSongFragment getInstance() {
        QueueSongFragment currentQueueAlbumFragment = new QueueSongFragment();
        return currentQueueAlbumFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.queue_gridview, container, false);
        return viewRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            Bundle bundle = getArguments();

            RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler);
            mRecyclerView.setHasFixedSize(true);

            // Column count comes from LayoutUtil, based on the resources and the window size.
            int columnNumber = LayoutUtil.getListSpanCount(getResources(),getActivity().getWindowManager());
            GridLayoutManager mLayoutManager = new GridLayoutManager(view.getContext(), columnNumber);
            mRecyclerView.setLayoutManager(mLayoutManager);

            DisplayOptions options = LoaderUtil.getDefaultDisplayOptions(view.getContext(), true);
            // Created without a cursor; rows appear only once onLoadFinished swaps in the loader's
            // cursor.
            adapter = new RecyclerQueueAdapter(view.getContext(), null, CHILD_RES, options);
            adapter.setOnItemClickListener(new RecyclerOnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.Adapter parent, Object currentView, View viewHolder, int position, long id) {
                    try {
                        // The adapter passes the clicked QueueMedia as the second argument; a
                        // wrong type or a missing activity is only logged.
                        QueueMedia music = (QueueMedia) currentView;
                        myActivity.playByType(music, position, 4);
                    } catch (Exception e) {
                        Log.d(TAG, "onItemClick", e);
                    }
                }
            });
            adapter.setOnItemLongClickListener(new RecyclerOnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(RecyclerView.Adapter parent, Object viewHolder,
                                               View view, int position, long id) {
                    try {
                        QueueMedia music = (QueueMedia) viewHolder;
                        QueueSongFragment.this.onItemLongClick(music, position);
                    } catch (Exception e) {
                        Log.d(TAG, "onItemClick", e);
                    }
                    // Returns true to consume the long-press even when opening the dialog failed.
                    return true;
                }
            });

            mRecyclerView.setAdapter(adapter);
            // Loader id 0; onCreateLoader ignores the arguments bundle. This has to run once the
            // view exists, because onCreateLoader reads getView().
            getLoaderManager().initLoader(0, bundle, this);
            initUIBroadcasts();
        } catch (Exception e) {
            Log.d(TAG, "onViewCreated", e);
        }
    }

    /**
     * Builds the QueueDialogFragment arguments: a remove position from getRemovePosition, and a
     * flag that is true only when the pressed position is the tracked one and the player is
     * playing. If the last reported item was not audio, both are forced to false and -1. Any
     * dialog already showing under the shared tag is dismissed first, so only one is ever shown.
     */
    private void onItemLongClick(QueueMedia music, int position) {
        int removePosition=getRemovePosition(position);
        boolean isPlayed=(position==currentSongPosition && currentState==Player.STATE_PLAYING);
        if (!mimeType.equals("audio/*")) {
            isPlayed=false;
            removePosition=-1;
        }
        FragmentManager fm = getFragmentManager();
        // Create and show the dialog.
        DialogFragment f = (DialogFragment) fm.findFragmentByTag( "eu.soltara.mediacast.DIALOG_TAG");
        if (f!=null){
            f.dismiss();
        }
        DialogFragment newFragment = QueueDialogFragment.getInstance(music.getId(),removePosition, isPlayed);
        newFragment.show(fm,  "eu.soltara.mediacast.DIALOG_TAG");
    }

    /**
     * Derives the value from the tracked position, not the pressed one: a press at or before the
     * tracked position yields one less, a press after it yields it unchanged. With
     * currentSongPosition 3, pressing 1 or 3 gives 2 and pressing 5 gives 3; with
     * currentSongPosition 0 and a press at 0, the result is -1.
     */
    private int getRemovePosition(int position){
        int returnPosition=currentSongPosition;
        if (position<=currentSongPosition){
            returnPosition=currentSongPosition-1;
        }
        return returnPosition;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast runs before super; a host that is not a MainActivity throws ClassCastException
        // here.
        myActivity = (MainActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri baseUri = QueueProvider.CONTENT_URI;
        // Show only music
        String selection = "mime=?";
        String[] selectionArgs = new String[] { "audio/*" };
        String[] projection = QueueProvider.getFullProjection();

        String orderBy = null;

        return new CursorLoader(getView().getContext(), baseUri, projection,
                selection, selectionArgs, orderBy);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Ties the cursor to change notifications on the queue URI, so the loader reloads when the
        // queue changes; the empty state is decided before the cursor reaches the adapter.
        data.setNotificationUri(myActivity.getContentResolver(), QueueProvider.CONTENT_URI);
        showEmptyView(data.getCount()==0);
        adapter.swapCursor(data);
    }

    /**
     * When empty, it inflates the ViewStub under android.R.id.empty on first use, or else shows
     * the view already there. It then sets the music icon and empty-queue text, hides the action
     * button and hides the grid. When not empty, it hides the empty view only if that view is no
     * longer a stub, since an uninflated stub draws nothing, and shows the grid.
     */
    private void showEmptyView(boolean empty){
        View view = getView();
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        if (empty){
            View emptyView = view.findViewById(android.R.id.empty);
            if (emptyView!=null){
                if (emptyView instanceof ViewStub) {
                    ViewStub vs=(ViewStub) emptyView;
                    vs.inflate();
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                ImageView iw=(ImageView) view.findViewById(R.id.emptyViewCategoryIconIdentifier);
                iw.setImageResource(R.drawable.empty_music);
                TextView tv=(TextView) view.findViewById(R.id.emptyViewCategoryLabel);
                tv.setText(R.string.emptyQueueMessage);
                Button bt=(Button)view.findViewById(R.id.emptyViewActionButton);
                bt.setVisibility(View.GONE);
            }
            mRecyclerView.setVisibility(View.GONE);
        } else {
            View emptyView = view.findViewById(android.R.id.empty);
            if (emptyView!=null && !(emptyView instanceof ViewStub)){
                emptyView.setVisibility(View.GONE);
            }
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // Removes the cursor from the adapter when the loader resets, so no rows are read from it
        // afterwards.
        adapter.swapCursor(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getActivity());
        // mUIInitReceiver removes itself when the service replies, but is also removed here in
        // case no reply has arrived yet.
        bm.unregisterReceiver(mUIInitReceiver);
        bm.unregisterReceiver(mUIUpdateReceiver);
        bm.unregisterReceiver(mUpdateStatusReceiver);
    }

    /**
     * Always records the reported mime, but takes the position and, when present, the state only
     * for audio items, so video playback leaves the audio position unchanged. A null bundle or
     * item throws inside the try and is only logged.
     */
    private void uiUpdate(Bundle extras) {
        try {
            PlayerQueryItem item=extras.getParcelable("eu.soltara.mediacast.action.extra.EXTRA_PLAYER_QUERY_ITEM");
            mimeType =item.getMime();
            if (mimeType.equals("audio/*")) {
                currentSongPosition = item.getPosition();
                if (extras.containsKey("eu.soltara.mediacast.broadcast.EXTRA_STATE")) {
                    currentState = extras.getInt("eu.soltara.mediacast.broadcast.EXTRA_STATE");
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "uiUpdate", ex);
        }
    }

    private BroadcastReceiver mUIInitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters itself before anything else, so only the first reply to the request is
            // handled.
            LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getActivity());
            bm.unregisterReceiver(mUIInitReceiver);

            Bundle extras = intent.getExtras();
            if (extras != null) {
                // MediaUtils builds a PlayerQueryItem from the reply's extras, and the item is
                // stored under the key that uiUpdate reads.
                PlayerQueryItem item= MediaUtils.getQueryItemFromBundle(extras);
                extras.putParcelable("eu.soltara.mediacast.action.extra.EXTRA_PLAYER_QUERY_ITEM", item);
                uiUpdate(extras);
            }
        }
    };


    private BroadcastReceiver mUIUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            uiUpdate(extras);
        }
    };

    /**
     * Status broadcasts overwrite the state directly. Item changes set the position from the
     * query-position extra without the mime check that uiUpdate applies.
     */
    private PlayerBroadCastReceiver mUpdateStatusReceiver=new PlayerBroadCastReceiver () {

        @Override
        public void onStatusChanged(int currentState, boolean shuffleMode, int repeatMode) {
            QueueSongFragment.this.currentState=currentState;
        }

        @Override
        public void onUpdateStatus(int currentState,boolean shuffleMode,  int repeatMode) {
            QueueSongFragment.this.currentState=currentState;
        }

        @Override
        public void onItemChanged(Bundle bundle) {
            QueueSongFragment.this.currentSongPosition = bundle.getInt(PlayerBroadCastReceiver.Extras.EXTRA_QUERY_POSITION);
            if (bundle.containsKey("eu.soltara.mediacast.broadcast.EXTRA_STATE")) {
                QueueSongFragment.this.currentState = bundle.getInt("eu.soltara.mediacast.broadcast.EXTRA_STATE");
            }
        }
    };

    /**
     * Built once, when the field is initialised, from ACK_MESSAGE.
     */
    private IntentFilter ackFilter = new IntentFilter(QueueSongFragment.ACK_MESSAGE);

    private void initUIBroadcasts() {
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getActivity());

        // All three status actions go to the one mUpdateStatusReceiver.
        IntentFilter filter = new IntentFilter("eu.soltara.mediacast.broadcast.ACTION_UPDATE_STATUS");
        filter.addAction("eu.soltara.mediacast.broadcast.ACTION_STATUS_CHANGED");
        filter.addAction("eu.soltara.mediacast.broadcast.ACTION_ON_ITEM_CHANGED");
        bm.registerReceiver(mUpdateStatusReceiver, filter);

        bm.registerReceiver(mUIUpdateReceiver, ackFilter);

        // get current item on service
        String uniqueCurrentSongMessage = generateInitMessage();
        // The reply receiver listens on a per-call action name and is registered before the
        // service is started, so a reply sent to that name at once is not missed. The name reaches
        // MediaService in the unique_message extra.
        IntentFilter currentSongMessageFilter = new IntentFilter(uniqueCurrentSongMessage);
        bm.registerReceiver(mUIInitReceiver, currentSongMessageFilter);

        // request for current item on service
        Intent currentSongRequestIntent = new Intent(getActivity(), MediaService.class);
        currentSongRequestIntent.setAction("eu.soltara.mediacast.action.GET_CURRENT_SONG");
        currentSongRequestIntent.putExtra("unique_message", uniqueCurrentSongMessage);

        getActivity().startService(currentSongRequestIntent);
    }

    /**
     * Joins the canonical class name, a dot and the current time in milliseconds; for a time value
     * of 12345, the result is the canonical name followed by .12345. Two calls in the same
     * millisecond give the same name.
     */
    private synchronized String generateInitMessage() {
        return getClass().getCanonicalName() + "." + new Date().getTime();
    }
}
