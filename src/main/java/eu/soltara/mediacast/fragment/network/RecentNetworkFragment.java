/*
 * Lists recently played network media, the RecentMediaProvider rows with recentType 1, in a grid
 * whose span count comes from LayoutUtil, with a cursor adapter fed by a CursorLoader. Tapping a
 * row plays it through MainActivity.playRecentNetworkMedia, and a long press deletes it through
 * MediaCastDao. onActivityResult handles results for request code DIALOG_VIDEO_RQ: it reads the
 * list position from the result intent, reads that row from the adapter's current cursor, looks up
 * the matching Video by media URI and either plays it or adds it to the queue. onAttach stores the
 * MainActivity used by the click handlers, the result handling and onLoadFinished.
 */
package eu.soltara.mediacast.fragment.network;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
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
import eu.soltara.mediacast.adapters.RecyclerOnItemLongClickListener;
import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.model.RecentMedia;
import eu.soltara.mediacast.model.Video;
import eu.soltara.mediacast.providers.RecentMediaProvider;
import eu.soltara.mediacast.util.LayoutUtil;
import eu.soltara.musicmind.R;

import java.text.SimpleDateFormat;

public class RecentNetworkFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Extra key under which the result intent carries the list position of the chosen row.
     */
    private static final String DIALOG_POSITION_EX = "DIALOG_POSITION_EX";
    private static final int DIALOG_VIDEO_RQ = 1;
    /**
     * Result codes compared against resultCode for the DIALOG_VIDEO_RQ request: play now, or add
     * to the queue.
     */
    private static final int DIALOG_PLAY_RS = 2;
    private static final int DIALOG_QUEUE_RS = 3;

    private final String TAG = this.getClass().getSimpleName();
    private final int CHILD_RES = R.layout.recent_network_item;

    RecyclerRecentNetworkAdapter adapter;
    private MainActivity myActivity;


    public static RecentNetworkFragment getInstance() {
        RecentNetworkFragment fragment = new RecentNetworkFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recylerview, container, false);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == DIALOG_VIDEO_RQ) {
            if (resultCode == DIALOG_PLAY_RS) {
                if (data != null) {
                    // A missing extra falls back to position 0; the position indexes the adapter's
                    // current cursor, so it refers to whichever row sits there when the result
                    // arrives.
                    int position = data.getIntExtra(DIALOG_POSITION_EX, 0);
                    Cursor cursor = adapter.getCursor();
                    cursor.moveToPosition(position);
                    RecentMedia obj = RecentMediaProvider.getObject(cursor);
                    // The recent entry holds only a media URI, so the full Video record is looked
                    // up by it before playback.
                    Video video = MediaCastDao.getVideoByUri(myActivity, obj.getMediaUri());
                    myActivity.playVideoInQueue(video);
                }
            } else if (resultCode == DIALOG_QUEUE_RS) {
                if (data != null) {
                    int position = data.getIntExtra(DIALOG_POSITION_EX, 0);
                    Cursor cursor = adapter.getCursor();
                    cursor.moveToPosition(position);
                    RecentMedia obj = RecentMediaProvider.getObject(cursor);
                    Video video = MediaCastDao.getVideoByUri(myActivity, obj.getMediaUri());
                    // Queuing needs only the video's id and title, unlike the play branch, which
                    // passes the whole Video.
                    myActivity.addVideoToQueue(video.getId(), video.getTitle());
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            Bundle args = this.getArguments();
            RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler);
            mRecyclerView.setHasFixedSize(true);
            // Span count depends on resources and the window, so the grid can show several columns
            // on wider screens.
            int format = LayoutUtil.getListSpanCount(getResources(), getActivity().getWindowManager());
            GridLayoutManager mLayoutManager = new GridLayoutManager(view.getContext(), format);
            mRecyclerView.setLayoutManager(mLayoutManager);

            String datePattern = getString(R.string.datePattern);
            // The formatter is built once from the localized pattern and handed to the adapter for
            // the rows' dates.
            SimpleDateFormat format1 = new SimpleDateFormat(datePattern);

            adapter = new RecyclerRecentNetworkAdapter(view.getContext(), null, CHILD_RES, format1);
            adapter.setOnItemClickListener(new RecyclerOnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.Adapter adapter, Object object, View dropDownMenu, int position, long id) {
                    try {
                        RecentMedia media = (RecentMedia) object;
                        myActivity.playRecentNetworkMedia(media);
                    } catch (Exception e) {
                        Log.d(TAG, "onItemClick", e);
                    }
                }
            });
            adapter.setOnItemLongClickListener(new RecyclerOnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(RecyclerView.Adapter adapter, Object object, View dropDownMenu, int position, long id) {
                    try {
                        RecentMedia media = (RecentMedia) object;
                        // The row disappears only when the deletion notifies
                        // RecentMediaProvider.CONTENT_URI, which the loaded cursor watches.
                        MediaCastDao.deleteRecentMedia(getContext(), media.getId());
                    } catch (Exception e) {
                        Log.d(TAG, "onItemClick", e);
                    }
                    // The long press is always reported as consumed, even when the deletion threw
                    // and was only logged.
                    return true;
                }
            });
            mRecyclerView.setAdapter(adapter);

            LoaderManager loaderManager = getLoaderManager();
            loaderManager.initLoader(0, args, this);
        } catch (Exception e) {
            Log.d(TAG, "onViewCreated", e);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        myActivity = (MainActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri baseUri;
        baseUri = RecentMediaProvider.CONTENT_URI;

        String select = "recentType=?";
        // Only rows whose recentType is 1 are loaded; a null sort order leaves row order to the
        // provider.
        String[] selectArgs = new String[]{String.valueOf(1)};
        return new CursorLoader(getView().getContext(), baseUri,
                RecentMediaProvider.getFullProjection(), select, selectArgs, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Watching CONTENT_URI makes the loader requery after any notified change, including the
        // deletions made on long press.
        cursor.setNotificationUri(myActivity.getContentResolver(), RecentMediaProvider.CONTENT_URI);
        showEmptyView(cursor.getCount() == 0);
        // The empty view is chosen before the cursor is handed over; the loader, not the adapter,
        // manages the cursor's lifetime.
        adapter.swapCursor(cursor);
    }

    private void showEmptyView(boolean show) {
        View rootView = getView();
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        if (show) {
            View newEmptyView = rootView.findViewById(android.R.id.empty);
            if (newEmptyView != null) {
                if (newEmptyView instanceof ViewStub) {
                    ((ViewStub) newEmptyView).inflate();
                }
                ImageView iconCat = (ImageView) rootView.findViewById(R.id.emptyViewCategoryIconIdentifier);
                iconCat.setImageResource(R.drawable.clock_fast);
                TextView labelCat = (TextView) rootView.findViewById((R.id.emptyViewCategoryLabel));
                labelCat.setText(R.string.emptyRecentNetworkMessage);
                Button buttonCat = (Button) rootView.findViewById(R.id.emptyViewActionButton);
                buttonCat.setVisibility(View.GONE);
                // Here the RecyclerView itself is hidden, since this layout has no separate
                // container.
                recyclerView.setVisibility(View.GONE);
                newEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            View oldEmptyView = rootView.findViewById(android.R.id.empty);
            if (oldEmptyView != null) {
                oldEmptyView.setVisibility(View.GONE);
            }
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaching the cursor before the loader releases it keeps the adapter from reading a
        // closed cursor.
        adapter.swapCursor(null);
    }


}
