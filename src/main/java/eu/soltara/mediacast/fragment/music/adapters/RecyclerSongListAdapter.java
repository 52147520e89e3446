/*
 * Binds song rows from a cursor into recycler rows with the title, album name, formatted duration
 * and artwork loaded with default display options. getObjectFromCursor turns each cursor row into
 * a Song, and onBindViewHolder casts the item back to Song, so subclasses that change how the
 * object is read must still return a Song. Click and long-click listeners are kept by the setters
 * and attached at bind time, and the more button always reports through the long-click listener.
 */
package eu.soltara.mediacast.fragment.music.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import eu.soltara.loader.core.ImageLoader;
import eu.soltara.loader.display.DisplayOptions;
import eu.soltara.mediacast.adapters.RecyclerCursorAdapter;
import eu.soltara.mediacast.adapters.RecyclerOnItemClickListener;
import eu.soltara.mediacast.adapters.RecyclerOnItemLongClickListener;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.model.Song;
import eu.soltara.mediacast.util.LoaderUtil;
import eu.soltara.musicmind.R;

public class RecyclerSongListAdapter extends RecyclerCursorAdapter {

    /**
     * The constructor calls this to build the options, so an override runs before any subclass
     * fields are set.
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
     * Context, cursor and layout come from the caller, and the display options are built here.
     */
    public RecyclerSongListAdapter(Context context, Cursor cursor, int layoutResId) {
        super(cursor);
        this.mContext = context;
        this.layoutResId = layoutResId;
        this.options = getDisplayOptions(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without attaching it, because RecyclerView adds each row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder parentHolder, final int position) {
        // The cast relies on getObjectFromCursor returning a Song for every row.
        final Song song = (Song) getItem(position);
        final ViewHolder holder = (ViewHolder) parentHolder;
        TextView titleView = holder.titleView;
        titleView.setText(song.getTitle());
        TextView subtitleView = holder.subtitleView;
        subtitleView.setText(song.getAlbumName());
        TextView durationView = holder.durationView;
        durationView.setText(MediaUtils.formatTime(song.getDuration()));
        ImageView imageView = holder.imageView;
        // The artwork loads asynchronously into the recycled image view with the shared options.
        ImageLoader.getInstance().displayImage(song.getArt(), imageView, options);
        ImageView moreButton = holder.actionMore;
        // The more button reports through the long-click listener, the same callback as a long
        // press on the row.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLongClickListener.onItemLongClick(RecyclerSongListAdapter.this, song, holder.itemView, position, song.getId());
            }
        });
        // Click listener
        if (mClickListener != null) {
            // Attached only when a click listener is set. The song and position are captured at
            // this bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mClickListener.onItemClick(RecyclerSongListAdapter.this, song, holder.itemView, position, song.getId());
                }
            });
        }
        if (mLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The listener's result decides whether the long press counts as consumed.
                    return mLongClickListener.onItemLongClick(RecyclerSongListAdapter.this, song, holder.itemView, position, song.getId());
                }
            });
        }
    }

    /**
     * Takes effect for rows bound after this call.
     */
    public void setOnItemClickListener(RecyclerOnItemClickListener listener) {
        mClickListener = listener;
    }

    public void setOnItemLongClickListener(RecyclerOnItemLongClickListener listener) {
        mLongClickListener = listener;
    }

    @Override
    public Object getObjectFromCursor(Cursor cursor) {
        // Reads a Song from the cursor's current row with the songs reader.
        Song object = MediaUtils.SongsProvider.getObject(cursor);
        return object;
    }
}
