/*
 * Binds genre rows from a cursor, showing the genre name or a placeholder string, optional artwork
 * and click handling. getObjectFromCursor maps each cursor row to a Genre, onCreateViewHolder
 * inflates the layout passed in, and onBindViewHolder fills the title, starts the art load and
 * attaches the listeners. Artwork loads only when there is both an art URI and a set of display
 * options, so passing null options turns image loading off. The listeners are read from fields at
 * click time, but each is attached only if it was present during binding.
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
import eu.soltara.mediacast.model.Genre;
import eu.soltara.musicmind.R;

public class RecyclerGenreAdapter extends RecyclerCursorAdapter {

    private Context mContext;
    private int layoutResId;
    /**
     * May be null. In that case binding skips all artwork loading.
     */
    private DisplayOptions options;
    private RecyclerOnItemClickListener mClickListener;
    private RecyclerOnItemLongClickListener mLongClickListener;

    public RecyclerGenreAdapter(Context context, Cursor cursor, int layoutResId, DisplayOptions options) {
        super(cursor);
        mContext = context;
        this.layoutResId = layoutResId;
        this.options = options;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds item views itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder parentHolder, final int position) {
        // The cast relies on getObjectFromCursor returning Genre objects.
        final Genre genre = (Genre) getItem(position);
        final ViewHolder holder = (ViewHolder) parentHolder;

        TextView titleView = holder.titleView;
        // A name that is empty or a single space falls back to the no_name_genre resource, while a
        // name of two spaces is shown as is. getName() must not be null, since isEmpty() is called
        // on it.
        if (genre.getName().isEmpty() || genre.getName().equals(" ")) {
            titleView.setText(mContext.getString(R.string.no_name_genre));
        } else {
            titleView.setText(genre.getName());
        }
        final ImageView imageView = holder.imageView;

        // Both checks must pass. If either value is null, the ImageView is left unchanged.
        if (genre.getArt() != null && options != null) {
            ImageLoader.getInstance().displayImage(genre.getArt(), imageView, options);
        }
        ImageView moreButton = holder.actionMore;
        // The more button forwards to the long-click listener with the long-press arguments, and
        // ignores its result.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLongClickListener.onItemLongClick(RecyclerGenreAdapter.this, genre, holder.itemView, position, genre.getId());
            }
        });
        // Attached only when a listener exists at bind time. Replacing the field later changes the
        // behavior of rows that are already bound.
        if (mClickListener != null)
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onItemClick(RecyclerGenreAdapter.this, genre, holder.itemView, position, genre.getId());
                }
            });
        if (mLongClickListener != null)
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true marks the long press as consumed.
                    return mLongClickListener.onItemLongClick(RecyclerGenreAdapter.this, genre, holder.itemView, position, genre.getId());
                }
            });
    }

    public void setOnItemClickListener(RecyclerOnItemClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    public void setOnItemLongClickListener(RecyclerOnItemLongClickListener mLongClickListener) {
        this.mLongClickListener = mLongClickListener;
    }


    /**
     * Caches the child view lookups once per inflated row, so rebinding skips findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView subtitleView;
        public TextView durationView;
        public ImageView imageView;
        public ImageView actionMore;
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

    @Override
    public Object getObjectFromCursor(Cursor cursor) {
        // Converts the given cursor to a Genre via MediaUtils.GenreProvider.
        Genre genre = MediaUtils.GenreProvider.getObject(cursor);
        return genre;
    }
}
