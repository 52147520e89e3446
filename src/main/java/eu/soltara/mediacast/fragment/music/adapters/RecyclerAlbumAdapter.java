/*
 * Binds album rows from a cursor into items with the album name, the artist name, a cover image
 * and a tinted bottom strip. getObjectFromCursor turns each cursor row into an Album,
 * onCreateViewHolder inflates the layout given to the constructor, and onBindViewHolder fills the
 * views and wires the clicks. The bottom strip starts with defaultTitleColor. Once a cover has
 * loaded, a color the image loader hands back can retint the strip. The click and long-click
 * listeners are plain fields read at click time, but each is attached to a row only if it was set
 * when that row bound.
 */
package eu.soltara.mediacast.fragment.music.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import eu.soltara.loader.core.ImageLoader;
import eu.soltara.loader.core.listener.SimpleImageLoadingListener;
import eu.soltara.loader.display.DisplayOptions;
import eu.soltara.mediacast.adapters.RecyclerCursorAdapter;
import eu.soltara.mediacast.adapters.RecyclerOnItemClickListener;
import eu.soltara.mediacast.adapters.RecyclerOnItemLongClickListener;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.model.Album;
import eu.soltara.musicmind.R;

public class RecyclerAlbumAdapter extends RecyclerCursorAdapter {

    private Context mContext;
    private int layoutResId;
    /**
     * Display settings passed to the image loader for every cover load. The completion listener
     * below treats any extra value the loader delivers as an Integer color.
     */
    private DisplayOptions options;
    /**
     * Tint applied to the bottom strip on every bind. A value of 0 keeps the layout's own
     * background color.
     */
    private int defaultTitleColor;
    private RecyclerOnItemClickListener mClickListener;
    private RecyclerOnItemLongClickListener mLongClickListener;

    public RecyclerAlbumAdapter(Context context, Cursor cursor, int layoutResId, DisplayOptions options, int defaultTitleColor) {
        super(cursor);
        mContext = context;
        this.layoutResId = layoutResId;
        this.options = options;
        this.defaultTitleColor = defaultTitleColor;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView adds item views itself. The
        // layout must contain every id that ViewHolder looks up.
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder parentHolder, final int position) {
        // The cast holds because getObjectFromCursor builds Album objects.
        final Album album = (Album) getItem(position);
        final ViewHolder holder = (ViewHolder) parentHolder;

        TextView titleView = holder.titleView;
        titleView.setText(album.getAlbumName());
        TextView subTitleView = holder.subtitleView;
        subTitleView.setText(album.getArtistName());

        final ImageView imageView = holder.imageView;

        final View titleParent = holder.bottomLayout;
        // The bottom_layout background must be a GradientDrawable, or this cast throws
        // ClassCastException.
        if (defaultTitleColor != 0) {
            GradientDrawable d = (GradientDrawable) titleParent.getBackground();
            d.setColor(defaultTitleColor);
        }
        // With no image URL no load starts, and the ImageView is left as it is.
        if (album.getImageUrl() != null) {
            ImageLoader.getInstance().displayImage(album.getImageUrl(), imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String uri, View imageView, Bitmap bitmap, Object extra) {
                    if (extra != null) {
                        Integer color = (Integer) extra;
                        if (color != 0) {
                            // mutate() gives this row's background its own drawable state, so the
                            // color taken from one cover does not spread to other views built from
                            // the same resource. An extra of 0 skips this and keeps the default
                            // tint.
                            GradientDrawable d = (GradientDrawable) titleParent.getBackground().mutate();
                            d.setColor(color);
                        }
                    }
                }
            });
        }
        ImageView moreButton = holder.actionMore;
        // The more button reuses the long-click listener. It passes the same album, item view,
        // position and id as a long press, and drops the returned flag.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLongClickListener.onItemLongClick(RecyclerAlbumAdapter.this, album, holder.itemView, position, album.getId());
            }
        });
        // The anonymous listeners read the field when clicked. A later setter call therefore
        // changes what rows that are already bound invoke.
        if (mClickListener != null)
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onItemClick(RecyclerAlbumAdapter.this, album, holder.itemView, position, album.getId());
                }
            });
        if (mLongClickListener != null)
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The returned boolean tells Android whether the long press was consumed.
                    return mLongClickListener.onItemLongClick(RecyclerAlbumAdapter.this, album, holder.itemView, position, album.getId());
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
     * Looks up the row's child views once per inflated layout, including the strip that binding
     * tints, so rebinding does not search the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView subtitleView;
        public TextView durationView;
        public ImageView imageView;
        public ImageView actionMore;
        public int position;
        public ViewGroup bottomLayout;

        public ViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.title);
            subtitleView = (TextView) v.findViewById(R.id.subtitle);
            durationView = (TextView) v.findViewById(R.id.duration);
            imageView = (ImageView) v.findViewById(R.id.image);
            actionMore = (ImageView) v.findViewById(R.id.action_more);
            bottomLayout = (ViewGroup) v.findViewById(R.id.bottom_layout);
        }
    }

    @Override
    public Object getObjectFromCursor(Cursor cursor) {
        // Converts the given cursor into an Album through MediaUtils.AlbumProvider. The cast in
        // onBindViewHolder relies on this type.
        Album album = MediaUtils.AlbumProvider.getObject(cursor);
        return album;
    }
}
