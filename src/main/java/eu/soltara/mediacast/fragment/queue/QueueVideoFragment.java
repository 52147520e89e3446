/*
 * Shows the video entries of the play queue in a grid and tracks the player's current queue
 * position and state, so a long-press can open a queue dialog with a remove position and a playing
 * flag. A CursorLoader on QueueProvider, filtered to the video mime, supplies the rows; each
 * result fills the adapter and switches between the grid and an empty-state view. Thumbnails use
 * options built locally from a video loading image. Player state comes from three local broadcast
 * receivers: a one-shot reply to a GET_CURRENT_SONG request sent to MediaService, acknowledgement
 * broadcasts, and status or item-change broadcasts. All three are registered from onViewCreated
 * and unregistered in onDestroy.
 */
package eu.soltara.mediacast.fragment.queue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import eu.soltara.mediacast.media.Player;
import eu.soltara.musicmind.R;

import java.util.Date;

public class QueueVideoFragment extends StyledFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private final String TAG = getClass().getSimpleName();

    private MainActivity myActivity;

    private final int CHILD_RES = R.layout.song_grid_item;

    /**
     * Holds the same action string as QueueSongFragment.ACK_MESSAGE, so both fragments' update
     * receivers get each acknowledgement.
     */
    public static final String ACK_MESSAGE = "eu.soltara.mediacast.fragment.player.ACK_MESSAGE";

    /**
     * Position the player last reported; it is 0 until a broadcast arrives and is read only when
     * building the long-press dialog.
     */
    private int currentSongPosition=0;
    private int currentState= Player.STATE_IDLE;

    RecyclerQueueAdapter adapter;
    /**
     * Mime of the last reported item; it starts as the video type, so the dialog arguments are not
     * neutralised before the first report.
     */
    String mimeType= "video/*";

    public static QueueVideoFragment getInstance() {
        QueueVideoFragment currentVideoFragment = new QueueVideoFragment();
        return currentVideoFragment;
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

            // Grid column count comes from LayoutUtil, based on the resources and the window size.
            int columnNumber = LayoutUtil.getListSpanCount(getResources(),getActivity().getWindowManager());
            GridLayoutManager mLayoutManager = new GridLayoutManager(view.getContext(), columnNumber);
            mRecyclerView.setLayoutManager(mLayoutManager);

            // Uses this fragment's own options, with a video loading image, in place of the
            // LoaderUtil defaults that the audio grid uses.
            DisplayOptions options = getDisplayOptions(view.getContext());
            // No cursor yet; onLoadFinished supplies one.
            adapter = new RecyclerQueueAdapter(view.getContext(), null, CHILD_RES, options);
            adapter.setOnItemClickListener(new RecyclerOnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.Adapter parent, Object currentView, View viewHolder, int position, long id) {
                    try {
                        // The clicked item arrives as the adapter's second argument and is passed
                        // on to playByType together with its position; failures are only logged.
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
                        QueueVideoFragment.this.onItemLongClick(music, position);
                    } catch (Exception e) {
                        Log.d(TAG, "onItemClick", e);
                    }
                    // The long-press is consumed even when the handler threw.
                    return true;
                }
            });

            mRecyclerView.setAdapter(adapter);
            // Loader id 0. onCreateLoader reads getView(), which is why this call comes after the
            // view is created.
            getLoaderManager().initLoader(0, bundle, this);
            initUIBroadcasts();
        } catch (Exception e) {
            Log.d(TAG, "onViewCreated", e);
        }
    }

    /**
     * Decodes the loading_video drawable on each call and returns options that show it while an
     * item's image loads, with memory caching turned on.
     */
    private DisplayOptions getDisplayOptions(Context context){
        Bitmap bLoading = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.loading_video);
        DisplayOptions options = new DisplayOptions();
        options.setLoadingImage(bLoading);
        options.setMemCache(true);
        return options;
    }

    /**
     * Sets the dialog's playing flag only when the pressed position equals the tracked position
     * and the state is STATE_PLAYING. When the last report was not a video item, it sends false
     * and -1 instead. Any dialog already under the shared tag is dismissed first.
     */
    private void onItemLongClick(QueueMedia music, int position) {
        int removePosition=getRemovePosition(position);
        boolean isPlayed=(position==currentSongPosition && currentState==Player.STATE_PLAYING);
        if (!mimeType.equals("video/*")) {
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
     * Result depends on the tracked position: a press at or before it returns one less, and a
     * later press returns it unchanged. With currentSongPosition 2, pressing 0 gives 1 and
     * pressing 4 gives 2; with currentSongPosition 0, pressing 0 gives -1.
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
        // Stored before super; an activity that is not a MainActivity fails the cast here.
        myActivity = (MainActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri baseUri = QueueProvider.CONTENT_URI;
        // Show only videos
        String selection = "mime=?";
        String[] selectionArgs = new String[] { "video/*" };
        String[] projection = QueueProvider.getFullProjection();

        String orderBy = null;

        return new CursorLoader(getView().getContext(), baseUri, projection,
                selection, selectionArgs, orderBy);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The notification URI makes the loader reload whenever the queue URI reports a change.
        // The empty view is settled before the adapter gets the cursor.
        data.setNotificationUri(myActivity.getContentResolver(), QueueProvider.CONTENT_URI);
        showEmptyView(data.getCount()==0);
        adapter.swapCursor(data);
    }

    /**
     * The empty case inflates a still-pending ViewStub, or shows the existing empty view, then
     * sets the video icon and empty-queue label, hides the action button and hides the grid. The
     * non-empty case leaves an uninflated stub alone, hides an inflated empty view and shows the
     * grid.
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
                iw.setImageResource(R.drawable.empty_video);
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
        // Clears the adapter's cursor when the loader resets, so no rows are read from it
        // afterwards.
        adapter.swapCursor(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getActivity());
        // mUIInitReceiver removes itself after the first reply, but is also removed here in
        // case no reply has arrived yet.
        bm.unregisterReceiver(mUIInitReceiver);
        bm.unregisterReceiver(mUIUpdateReceiver);
        bm.unregisterReceiver(mUpdateStatusReceiver);
    }

    /**
     * Takes the mime from every report, but updates the position, and the state when EXTRA_STATE
     * is present, only for video items. A missing bundle or item leads to an exception that is
     * caught and logged.
     */
    private void uiUpdate(Bundle extras) {
        try {
            PlayerQueryItem item=extras.getParcelable("eu.soltara.mediacast.action.extra.EXTRA_PLAYER_QUERY_ITEM");
            mimeType =item.getMime();
            if (mimeType.equals("video/*")) {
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
            // Removing itself first limits this receiver to a single reply.
            LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getActivity());
            bm.unregisterReceiver(mUIInitReceiver);

            Bundle extras = intent.getExtras();
            if (extras != null) {
                // The reply's extras are turned into a PlayerQueryItem and put back under the key
                // that uiUpdate expects.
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
     * Both status callbacks copy the new state. onItemChanged updates the position from the
     * query-position extra for any item, with no mime check.
     */
    private PlayerBroadCastReceiver mUpdateStatusReceiver=new PlayerBroadCastReceiver () {

        @Override
        public void onStatusChanged(int currentState, boolean shuffleMode, int repeatMode) {
            QueueVideoFragment.this.currentState=currentState;
        }

        @Override
        public void onUpdateStatus(int currentState,boolean shuffleMode,  int repeatMode) {
            QueueVideoFragment.this.currentState=currentState;
        }

        @Override
        public void onItemChanged(Bundle bundle) {
            QueueVideoFragment.this.currentSongPosition = bundle.getInt(PlayerBroadCastReceiver.Extras.EXTRA_QUERY_POSITION);
            if (bundle.containsKey("eu.soltara.mediacast.broadcast.EXTRA_STATE")) {
                QueueVideoFragment.this.currentState = bundle.getInt("eu.soltara.mediacast.broadcast.EXTRA_STATE");
            }
        }
    };

    /**
     * Field-initialised from ACK_MESSAGE.
     */
    private IntentFilter ackFilter = new IntentFilter(QueueVideoFragment.ACK_MESSAGE);

    private void initUIBroadcasts() {
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getActivity());

        // One filter carries all three status actions for mUpdateStatusReceiver.
        IntentFilter filter = new IntentFilter("eu.soltara.mediacast.broadcast.ACTION_UPDATE_STATUS");
        filter.addAction("eu.soltara.mediacast.broadcast.ACTION_STATUS_CHANGED");
        filter.addAction("eu.soltara.mediacast.broadcast.ACTION_ON_ITEM_CHANGED");
        bm.registerReceiver(mUpdateStatusReceiver, filter);

        bm.registerReceiver(mUIUpdateReceiver, ackFilter);

        // get current item on service
        String uniqueCurrentSongMessage = generateInitMessage();
        // Registering on the generated action before startService keeps an immediate reply from
        // being lost. MediaService gets the same name through the unique_message extra.
        IntentFilter currentSongMessageFilter = new IntentFilter(uniqueCurrentSongMessage);
        bm.registerReceiver(mUIInitReceiver, currentSongMessageFilter);

        // request for current item on service
        Intent currentSongRequestIntent = new Intent(getActivity(), MediaService.class);
        currentSongRequestIntent.setAction("eu.soltara.mediacast.action.GET_CURRENT_SONG");
        currentSongRequestIntent.putExtra("unique_message", uniqueCurrentSongMessage);

        getActivity().startService(currentSongRequestIntent);
    }

    /**
     * The name is the canonical class name, a dot, and the current time in milliseconds; a time
     * value of 678 gives the canonical name followed by .678. Calls within the same millisecond
     * return equal names.
     */
    private synchronized String generateInitMessage() {
        return getClass().getCanonicalName() + "." + new Date().getTime();
    }
}
