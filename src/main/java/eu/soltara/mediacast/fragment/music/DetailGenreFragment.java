/*
 * Shows the songs of one genre, identified by the id in the fragment arguments, in a grid fed by a
 * CursorLoader over that genre's content URI. The host must be a GenreActivity: onAttach stores
 * it, and playback, the song-count text and the header image are all reached through it. On entry,
 * a non-null view from hideForEnterTransition makes TransitionEndListener run the entry animation
 * when the window's enter transition ends. exit() starts the reverse chain and passes the caller's
 * callback to the listeners that animate the list out.
 */
package eu.soltara.mediacast.fragment.music;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.soltara.loader.core.ImageLoader;
import eu.soltara.mediacast.GenreActivity;
import eu.soltara.mediacast.TransitionCallback;
import eu.soltara.mediacast.adapters.RecyclerOnItemClickListener;
import eu.soltara.mediacast.adapters.RecyclerOnItemLongClickListener;
import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.dialog.music.SongDialogFragment;
import eu.soltara.mediacast.fragment.StyledFragment;
import eu.soltara.mediacast.fragment.StyledHolder;
import eu.soltara.mediacast.fragment.music.adapters.RecyclerGenreSongAdapter;
import eu.soltara.mediacast.model.ISong;
import eu.soltara.mediacast.util.LayoutUtil;
import eu.soltara.mediacast.ui.RippleView;
import eu.soltara.musicmind.R;

/**
 * Shows the songs of a single genre in a grid.
 */
public class DetailGenreFragment extends StyledFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Taken from the runtime class name, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();

    private RecyclerGenreSongAdapter adapter;

    public static final String GENRE_EXTRA = "genreId";

    public static final String TRANSITION_NAME = "genreTransition";

    /**
     * Row layout shared by the grid adapter and SongAdapter.
     */
    private final int CHILD_RES = R.layout.padded_list_item;


    /**
     * Read from the arguments in onViewCreated; the item click listener passes it to playByGenre.
     */
    private Long genreId;
    /**
     * Set in onAttach; the helper listener classes reach the activity's window and views through
     * this field.
     */
    GenreActivity myActivity;

    GridLayoutManager mLayoutManager;
    /**
     * Read from the smallRes boolean resource; when true, the entry and exit animations leave the
     * list background alone.
     */
    boolean isSmallRes;

    /**
     * Package-level accessors let the listener classes read the header offset and the ripple view;
     * the offset is the distance the list and background slide on entry and exit.
     */
    static float getTranslationOffset(DetailGenreFragment fragment) {
        return fragment.listHeader;
    }

    static RippleView getRippleView(DetailGenreFragment fragment) {
        return fragment.mRippleIcon;
    }
    /**
     * @param genreId The genre whose songs are shown
     * @return A new instance of fragment DetailGenreFragment
     */
    public static DetailGenreFragment getInstance(Long genreId) {
        // The id is stored with putLong, so a null genreId throws NullPointerException when it is
        // unboxed.
        DetailGenreFragment fragment = new DetailGenreFragment();
        Bundle b = new Bundle();
        b.putLong(GENRE_EXTRA, genreId);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recylerview, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any failure during setup is only logged, so the fragment keeps whatever part of the view
        // was configured before the exception.
        try {
            Context c = view.getContext();
            // Bundle.getLong returns 0 when the argument is absent.
            genreId = getArguments().getLong(GENRE_EXTRA);
            MediaCastDao.getGenre(c, genreId);
            RecyclerView mRecyclerView = view.findViewById(R.id.recycler);
            mRecyclerView.setHasFixedSize(true);

            // The column count is computed by LayoutUtil from the resources and the activity's
            // window manager.
            int numColumn = LayoutUtil.getListSpanCount(getResources(), getActivity().getWindowManager());
            mLayoutManager = new GridLayoutManager(view.getContext(), numColumn);
            mRecyclerView.setLayoutManager(mLayoutManager);

            // The adapter starts with no cursor; onLoadFinished swaps one in.
            adapter = new RecyclerGenreSongAdapter(view.getContext(), null, CHILD_RES);
            adapter.setOnItemClickListener(new RecyclerOnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.Adapter adapter, Object object, View view, int position, long id) {
                    try {
                        // The clicked object is cast to ISong; a wrong type or a failing
                        // playByGenre call is logged instead of crashing the list.
                        ISong song = (ISong) object;
                        myActivity.playByGenre(song, position, genreId);
                    } catch (Exception e) {
                        Log.d(TAG, "onItemClick", e);
                    }
                }
            });

            adapter.setOnItemLongClickListener(new RecyclerOnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(RecyclerView.Adapter adapter, Object object, View view, int position, long id) {
                    try {
                        ISong song = (ISong) object;
                        DetailGenreFragment.this.onItemLongClick(song);
                    } catch (Exception e) {
                        Log.d(TAG, "onItemLongClick", e);
                    }
                    // Returns true even when opening the dialog fails, so every long press is
                    // consumed.
                    return true;
                }
            });
            mRecyclerView.setAdapter(adapter);
            isSmallRes = getResources().getBoolean(R.bool.smallRes);
            View background = hideForEnterTransition(mRecyclerView);
            ImageView small = (ImageView) myActivity.findViewById(R.id.imageHeaderSmall);
            // A non-null background means the entry animation waits for the window's enter
            // transition; otherwise the ripple is tied to the small header image's animator.
            if (background != null) {
                // The listener removes itself from the enter transition when that transition ends.
                myActivity.getWindow().getEnterTransition().addListener(new TransitionEndListener(this,
                        mRecyclerView, background, small));
            } else {
                // Without a transition the ripple starts with the header's small image.
                small.animate().setListener(new RippleStartListener(this));
            }
            // Loader id 0 with the fragment arguments, which carry the genre id;
            // TransitionEndListener calls initLoader with the same id and arguments, and
            // initLoader reuses a loader that already exists with that id.
            getLoaderManager().initLoader(0, getArguments(), this);
        } catch (Exception e) {
            Log.d(TAG, "onViewCreated", e);
        }
    }

    /**
     * The exit transition: the header's small image shrinks, then the list leaves
     * (CircleAnimationListener); the callback runs at the end.
     */
    public void exit(TransitionCallback callback) {
        // The header image is part of the activity layout, not this fragment's view, so it is
        // looked up on the activity.
        ImageView circle = (ImageView) myActivity.findViewById(R.id.imageHeaderSmall);
        // Scaling to 0 on both axes shrinks the image away; CircleAnimationListener continues when
        // this animation ends and uses the decor view to find the list and its background.
        circle.animate().scaleX(0).scaleY(0).setListener(
                new CircleAnimationListener(this, circle, myActivity.getWindow().getDecorView(), callback));
    }

    protected void onItemLongClick(ISong song) {
        // The dialog is keyed by song id, and the tag string names it in the fragment manager.
        DialogFragment dialog = SongDialogFragment.getInstance(song.getId());
        dialog.show(getFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a GenreActivity.
        myActivity = (GenreActivity) activity;
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The args are the fragment arguments handed to initLoader, so this is the same genre id.
        Long genreId = args.getLong(GENRE_EXTRA);
        Uri uri = MediaUtils.GenreProvider.Songs.getContentUri(genreId);
        String sortOrder = "title ASC";
        // Selects music rows of this genre; the id is bound to the placeholder, and rows are
        // sorted by title ascending.
        String where = "genre_id=? AND is_music=1";
        String whereVal[] = {String.valueOf(genreId)};
        String projection[] = MediaUtils.GenreProvider.Songs.getProjection();
        // Uses the context of getView(), which exists once onCreateView has returned, as it has by
        // the time onViewCreated calls initLoader.
        return new CursorLoader(getView().getContext(), uri, projection, where, whereVal, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Long genreId = getArguments().getLong(GENRE_EXTRA);
        Uri uri = MediaUtils.GenreProvider.Songs.getContentUri(genreId);
        // Ties the cursor to the genre's song URI, so a change notified on that URI makes the
        // loader deliver a fresh cursor.
        cursor.setNotificationUri(myActivity.getContentResolver(),uri);
        // An empty genre shows a blank count instead of zero; for example, 12 rows give the
        // nr_songs string formatted with 12.
        String songCount = cursor.getCount() == 0 ? "" : getString(R.string.nr_songs, cursor.getCount());
        myActivity.updateSongCount(songCount);
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader's data is about to become unavailable.
        adapter.swapCursor(null);
    }

    // A CursorAdapter that binds the songs of the genre to styled rows
    private class SongAdapter extends CursorAdapter {
        /**
         * Flags 0 means no automatic requery and no content observer; the cursor is supplied from
         * outside.
         */
        public SongAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup group) {
            // Inflated with no parent, so no parent's layout params are applied to the row root.
            View v = LayoutInflater.from(context).inflate(CHILD_RES, null);

            //optimize the view by adding a holder
            StyledHolder holder = getHolder(v);
            // Keeping the holder in the tag lets bindView reuse the row's child views without
            // looking them up again.
            v.setTag(holder);

            return v;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            StyledHolder holder;

            // CursorAdapter normally passes the view that newView created, so this branch only
            // covers a null view.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(CHILD_RES, null, false);

                //optimize the view by adding a holder
                holder = getHolder(view);

                view.setTag(holder);
            } else {
                // Get the holder off the view's tag
                holder = (StyledHolder) view.getTag();
            }

            // Builds the song from the cursor's current row, which the adapter has already moved
            // to this position.
            final ISong song = MediaUtils.GenreProvider.Songs.getObject(cursor);

            //now that we have a view let's load the holder
            TextView text = holder.titleView;
            text.setText(song.getTitle());

            text = holder.subtitleView;
            text.setText(song.getAlbumName());

            TextView timeText = holder.durationView;
            timeText.setText(MediaUtils.formatTime(song.getDuration()));

            ImageView image = holder.imageView;
            if (song.getArt() != null)
                ImageLoader.getInstance().displayImage(song.getArt(), image);

            ImageView imageMore = holder.actionMore;
            // A new listener is set on each bind, so the more button opens the dialog for the song
            // now in this row, not one from an earlier bind.
            imageMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DetailGenreFragment.this.onItemLongClick(song);
                }
            });

        }

    }
}
