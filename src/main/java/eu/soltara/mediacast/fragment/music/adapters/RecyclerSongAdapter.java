/*
 * Binds song rows from a cursor into recycler rows with the title, album name, formatted duration
 * and artwork, and also acts as a SectionIndexer over song titles for a FastSearchView. Each
 * non-null cursor handed to swapCursor rebuilds an AlphabetIndexer on the title column. The new
 * sections are pushed to the fast search view before the base adapter takes the cursor. The three
 * SectionIndexer methods delegate to that indexer, so they work only after a non-null cursor has
 * been swapped in. Listeners are set before binding, and the more button goes to the long-click
 * listener.
 */
package eu.soltara.mediacast.fragment.music.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import eu.soltara.loader.core.ImageLoader;
import eu.soltara.loader.display.DisplayOptions;
import eu.soltara.mediacast.adapters.RecyclerCursorAdapter;
import eu.soltara.mediacast.adapters.RecyclerOnItemClickListener;
import eu.soltara.mediacast.adapters.RecyclerOnItemLongClickListener;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.model.Song;
import eu.soltara.mediacast.ui.FastSearchView;
import eu.soltara.mediacast.util.LoaderUtil;
import eu.soltara.musicmind.R;

public class RecyclerSongAdapter extends RecyclerCursorAdapter implements SectionIndexer {

    /**
     * The constructor calls this, so an override runs before the subclass's own fields are
     * initialised.
     */
    public DisplayOptions getDisplayOptions(Context context) {
        DisplayOptions options = LoaderUtil.getDefaultDisplayOptions(context, true);
        return options;
    }

    private DisplayOptions options;
    private Context mContext;
    private int layoutResId;
    private RecyclerOnItemClickListener mClickListener;
    private RecyclerOnItemLongClickListener mLongClickListener;
    /**
     * Receives the section labels on every non-null swap, so it must not be null once a cursor
     * arrives.
     */
    private FastSearchView fastSearch;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageView actionMore;
        public TextView titleView;
        public TextView durationView;
        public TextView subtitleView;
        public int position;

        public ViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.title);
            subtitleView = (TextView) v.findViewById(R.id.subtitle);
            durationView = (TextView) v.findViewById(R.id.duration);
            imageView = (ImageView) v.findViewById(R.id.image);
            actionMore = (ImageView) v.findViewById(R.id.action_more);
        }
    }

    /**
     * The display options come from getDisplayOptions rather than from the caller.
     */
    public RecyclerSongAdapter(Context context, Cursor cursor, int layoutResId, FastSearchView fastSearchView) {
        super(cursor);
        this.mContext = context;
        this.layoutResId = layoutResId;
        this.options = getDisplayOptions(context);
        fastSearch = fastSearchView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder parentHolder, final int position) {
        final Song song = (Song) getItem(position);
        final ViewHolder holder = (ViewHolder) parentHolder;
        TextView titleView = holder.titleView;
        titleView.setText(song.getTitle());
        TextView subtitleView = holder.subtitleView;
        // The subtitle shows the album name, and the duration has its own view.
        subtitleView.setText(song.getAlbumName());
        TextView durationView = holder.durationView;
        durationView.setText(MediaUtils.formatTime(song.getDuration()));
        ImageView imageView = holder.imageView;
        // No loading listener is given here, so the artwork never recolors the row.
        ImageLoader.getInstance().displayImage(song.getArt(), imageView, options);
        ImageView moreButton = holder.actionMore;
        // A tap on the more button goes to the long-click listener with the same arguments as a
        // long press on the row.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLongClickListener.onItemLongClick(RecyclerSongAdapter.this, song, holder.itemView, position, song.getId());
            }
        });
        // Click listener
        if (mClickListener != null) {
            // Attached only when a listener is set. The song and position captured here are the
            // ones reported on click.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mClickListener.onItemClick(RecyclerSongAdapter.this, song, holder.itemView, position, song.getId());
                }
            });
        }
        if (mLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning the listener's result lets the view know whether the long press
                    // was consumed.
                    return mLongClickListener.onItemLongClick(RecyclerSongAdapter.this, song, holder.itemView, position, song.getId());
                }
            });
        }
    }

    public void setOnItemClickListener(RecyclerOnItemClickListener listener) {
        mClickListener = listener;
    }

    public void setOnItemLongClickListener(RecyclerOnItemLongClickListener listener) {
        mLongClickListener = listener;
    }

    @Override
    public Object getObjectFromCursor(Cursor cursor) {
        // Builds a Song from the cursor's current row.
        Song object = MediaUtils.SongsProvider.getObject(cursor);
        return object;
    }


    /* The following code is for indexing of the songs */
    AlphabetIndexer mAlphabetIndexer;

    /**
     * The indexer stays null until a non-null cursor is swapped in, and calling any of these
     * methods before then throws a NullPointerException.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        // Sections follow the alphabet string, where index 0 is the space, 1 is A, 2 is B and 3 is
        // C. So 3 gives the first row whose title starts with C.
        return mAlphabetIndexer.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Maps a row back to the section index of its title's first letter.
        return mAlphabetIndexer.getSectionForPosition(position);
    }

    @Override
    public Object[] getSections() {
        return mAlphabetIndexer.getSections();
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor != null) {
            // AlphabetIndexer assumes the cursor is sorted by this column. A missing "title"
            // column gives index -1.
            mAlphabetIndexer = new AlphabetIndexer(newCursor, newCursor.getColumnIndex("title"), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        }
        // When the new cursor is null, the previous indexer is kept but detached from its old
        // cursor.
        if (mAlphabetIndexer != null) {
            mAlphabetIndexer.setCursor(newCursor);
        }
        if (newCursor != null) {
            // The sections are always the 27 labels of the alphabet string, whatever titles the
            // cursor holds.
            fastSearch.setSections(getSections());
        }

        // The indexer and sections are updated before the base adapter takes the cursor, and the
        // base adapter's return value is passed back.
        return super.swapCursor(newCursor);
    }
}
