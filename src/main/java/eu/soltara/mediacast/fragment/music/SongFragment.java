/*
 * Lists every music track from the songs content provider in a grid, with a side letter index for
 * jumping through the list. onViewCreated wires the grid, a RecyclerSongAdapter that shares the
 * FastSearchView, the item handlers and the index listener, then starts loader 0. onLoadFinished
 * passes the cursor to the adapter and switches between the list and an empty panel. Picking a
 * letter scrolls to that section and shows the letter in an overlay, which a Handler hides 300 ms
 * after the selection ends, and onPause or setUserVisibleHint hide it at once. A tap asks
 * MainActivity to play the song at that position, and a long press opens one song dialog at a
 * time.
 */
package eu.soltara.mediacast.fragment.music;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.dialog.music.SongDialogFragment;
import eu.soltara.mediacast.fragment.music.adapters.RecyclerSongAdapter;
import eu.soltara.mediacast.model.Song;
import eu.soltara.mediacast.ui.FastSearchView;
import eu.soltara.mediacast.util.LayoutUtil;
import eu.soltara.musicmind.R;

public class SongFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{

    /**
     * Set in onAttach, and playback goes through it, so the host must be a MainActivity or the
     * cast throws ClassCastException.
     */
    private MainActivity myActivity;
    private final String TAG = getClass().getSimpleName();
    private final int CHILD_RES = R.layout.song_grid_item;
    RecyclerSongAdapter adapter;
    int actionBarHeight = 0;
    /**
     * Overlay that shows the current index letter; onLetterSelected shows it, and
     * hideLetterRunnable, onPause or setUserVisibleHint hide it.
     */
    TextView letterView;
    FastSearchView fastSearch;
    /**
     * Created along with the fragment, so it posts to the looper of the thread that built the
     * fragment; both the posting and the cancelling of the hide go through this one instance.
     */
    private Handler hideHandler = new Handler();
    /**
     * Reads letterView when it runs, so it must only be posted after onViewCreated has assigned
     * that field.
     */
    private Runnable hideLetterRunnable = new Runnable() {

        @Override
        public void run() {
            letterView.setVisibility(View.GONE);
        }
    };
    GridLayoutManager mLayoutManager;
    public static SongFragment getInstance() {
        SongFragment f = new SongFragment();
        return f;
    }


    @Override
    public void onAttach(Activity activity) {
        myActivity = (MainActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.song_gridview,container,false);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            Bundle args = getArguments();
            letterView = (TextView)view.findViewById(R.id.letter);
            fastSearch = (FastSearchView)view.findViewById(R.id.fastSearch);
            final RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler);
            mRecyclerView.setHasFixedSize(true);
            // LayoutUtil supplies the list-style span count from the resources and the window.
            int spanCount = LayoutUtil.getListSpanCount(getResources(), getActivity().getWindowManager());
            mLayoutManager = new GridLayoutManager(view.getContext(), spanCount);
            mRecyclerView.setLayoutManager(mLayoutManager);
            // The adapter receives the FastSearchView, and its getPositionForSection maps index
            // sections to rows for the listener below.
            adapter = new RecyclerSongAdapter(view.getContext(), null, CHILD_RES, fastSearch);
            adapter.setOnItemClickListener(new RecyclerOnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.Adapter adapter, Object item, View v, int pos, long id) {
                    try {
                        Song song = (Song) item;
                        // The adapter position is passed along with the song.
                        myActivity.playSong(song, pos);
                    } catch (Exception e) {
                        Log.d(TAG, "onItemClick", e);
                    }
                }
            });
            adapter.setOnItemLongClickListener(new RecyclerOnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(RecyclerView.Adapter adapter, Object item, View v, int pos, long id) {
                    try {
                        Song song = (Song) item;
                        SongFragment.this.onItemLongClick(song);
                    } catch (Exception e) {
                        Log.d(TAG, "onItemClick", e);
                    }
                    // Returning true consumes the long press even if showing the dialog threw, so
                    // no ordinary click follows.
                    return true;
                }
            });
            mRecyclerView.setAdapter(adapter);
            fastSearch.setListener(new FastSearchView.onLetterSelectedListener() {
                @Override
                public void onLetterSelected(String section, int currentPosition) {
                    // currentPosition is a section index, not a row, so the adapter turns it into
                    // that section's row before the smooth scroll.
                    mRecyclerView.smoothScrollToPosition(adapter.getPositionForSection(currentPosition));
                    letterView.setText(section);
                    letterView.setVisibility(View.VISIBLE);
                }
                @Override
                public void onSelectionTerminated() {
                    // Cancelling any pending hide first leaves only one queued, so the overlay
                    // disappears 300 ms after the latest end of selection.
                    hideHandler.removeCallbacks(hideLetterRunnable);
                    hideHandler.postDelayed(hideLetterRunnable, 300);

                }
            });
            // Started only after the adapter and the index listener exist, since onLoadFinished
            // can arrive at once with cached data and it uses the adapter.
            getLoaderManager().initLoader(0, args, this);
        } catch (Exception e) {
            // Setup failures are only logged at debug level, which leaves the grid without an
            // adapter or loader.
            Log.d(TAG, "onViewCreated",e);
        }
    }

    private void onItemLongClick(Song song) {
        FragmentManager fm = getFragmentManager();
        // Finds any song dialog already showing under the shared tag and dismisses it, so a second
        // long press replaces the dialog instead of stacking another.
        DialogFragment songDialog = (DialogFragment)fm.findFragmentByTag("eu.soltara.mediacast.DIALOG_TAG");
        if(songDialog != null){
            songDialog.dismiss();
        }
        songDialog = SongDialogFragment.getInstance(song.getId());
        // Shown under the same tag so that the next long press can find and dismiss it.
        songDialog.show(fm, "eu.soltara.mediacast.DIALOG_TAG");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri contentUri = MediaUtils.SongsProvider.CONTENT_URI;
        // Rows arrive in the provider's default sort order.
        String sord = MediaUtils.SongsProvider.DEF_SORT_ORDER;
        // Keeps only the rows that MediaStore marks with IS_MUSIC=1 and leaves out other audio
        // entries.
        String selection = MediaStore.Audio.Media.IS_MUSIC + "=1";
        String[] proj = MediaUtils.SongsProvider.getProjection();
        CursorLoader cursorLoader = new CursorLoader(getView()
                .getContext(), contentUri, proj, selection, null, sord);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor data) {
        // Registers for change notifications on the songs URI, so the loader reloads when that
        // content changes.
        data.setNotificationUri(myActivity.getContentResolver(), MediaUtils.SongsProvider.CONTENT_URI);
        // A cursor with zero rows switches to the empty panel before the cursor reaches the
        // adapter.
        showEmptyView(data.getCount() == 0);
        adapter.swapCursor(data);
    }

    private void showEmptyView(boolean show){
        View view = getView();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        if(show){
            View empty = view.findViewById(android.R.id.empty);
            if(empty != null){
                // On first use the empty layout is a ViewStub to inflate; afterwards it is an
                // ordinary view whose visibility is toggled.
                if(empty instanceof ViewStub){
                    ViewStub stub = (ViewStub) empty;
                    stub.inflate();
                } else {
                    empty.setVisibility(View.VISIBLE);
                }
                ImageView iv = (ImageView) view.findViewById(R.id.emptyViewCategoryIconIdentifier);
                iv.setImageResource(R.drawable.empty_music);
                TextView tv = (TextView) view.findViewById(R.id.emptyViewCategoryLabel);
                tv.setText(R.string.emptySongMessage);
                Button btn = (Button) view.findViewById(R.id.emptyViewActionButton);
                // The song panel offers no action, so its button is hidden, and the letter index
                // is hidden together with the grid.
                btn.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                fastSearch.setVisibility(View.GONE);

            }
        }else{
            // Hides the panel if one exists and brings back both the grid and the letter index.
            View empty = view.findViewById(android.R.id.empty);
            if(empty != null){
                empty.setVisibility(View.GONE);
            }
            recyclerView.setVisibility(View.VISIBLE);
            fastSearch.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the adapter's cursor before the loader closes it.
        adapter.swapCursor(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the overlay at once on pause instead of waiting for the delayed runnable; the null
        // check covers a pause before the view was set up.
        if(letterView != null && letterView.getVisibility() == View.VISIBLE)
            letterView.setVisibility(View.GONE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Runs when the fragment is marked as not visible to the user, which can happen before
        // onViewCreated, hence the null check on letterView.
        if(!isVisibleToUser && letterView != null && letterView.getVisibility() == View.VISIBLE)
            letterView.setVisibility(View.GONE);
        super.setUserVisibleHint(isVisibleToUser);
    }
}
