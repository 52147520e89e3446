/*
 * Binds artist rows from a cursor into items with the artist name, an album-count subtitle,
 * artwork and a tinted bottom strip. getObjectFromCursor maps each cursor row to an Artist, and
 * onCreateViewHolder inflates the given layout. onBindViewHolder fills the views, sets the default
 * strip color, loads the art and wires the clicks. When the art loads, a nonzero Integer color
 * delivered as the loader's extra value retints that row's strip. The listener fields are read at
 * click time, but each is attached only if it was set when a row binds.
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
import eu.soltara.mediacast.model.Artist;
import eu.soltara.musicmind.R;

public class RecyclerArtistAdapter extends RecyclerCursorAdapter {

    private Context mContext;
    private int layoutResId;
    /**
     * Image-loader settings used for each artwork load. They pair with the completion listener,
     * which reads the loader's extra value as an Integer.
     */
    private DisplayOptions options;
    /**
     * Default strip color set on every bind. A value of 0 leaves the layout's background color
     * untouched.
     */
    private int defaultTitleColor;
    private RecyclerOnItemClickListener mClickListener;
    private RecyclerOnItemLongClickListener mLongClickListener;

    public RecyclerArtistAdapter(Context context, Cursor cursor, int layoutResId, DisplayOptions options, int defaultTitleColor) {
        super(cursor);
        mContext = context;
        this.layoutResId = layoutResId;
        this.options = options;
        this.defaultTitleColor = defaultTitleColor;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder parentHolder, final int position) {
        // The cast matches getObjectFromCursor, which returns Artist objects.
        final Artist artist = (Artist) getItem(position);
        final ViewHolder holder = (ViewHolder) parentHolder;

        TextView titleView = holder.titleView;
        titleView.setText(artist.getName());
        TextView subTitleView = holder.subtitleView;
        // Formats the nr_albums string resource with the artist's album count as its argument; for
        // example, a getAlbums() result of 5 is passed in as 5. mContext must be non-null here,
        // because it resolves the string.
        subTitleView.setText(mContext.getString(R.string.nr_albums, artist.getAlbums()));

        final ImageView imageView = holder.imageView;

        final View titleParent = holder.bottomLayout;
        // bottom_layout's background must be a GradientDrawable, or this cast throws.
        if (defaultTitleColor != 0) {
            GradientDrawable d = (GradientDrawable) titleParent.getBackground();
            d.setColor(defaultTitleColor);
        }
        // Skipped when getArt() is null, which leaves the ImageView as it was.
        if (artist.getArt() != null) {
            ImageLoader.getInstance().displayImage(artist.getArt(), imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String uri, View imageView, Bitmap bitmap, Object extra) {
                    if (extra != null) {
                        Integer color = (Integer) extra;
                        if (color != 0) {
                            // mutate() separates this row's drawable from the shared resource
                            // state, so the color from one artist's art does not show up on other
                            // rows.
                            GradientDrawable d = (GradientDrawable) titleParent.getBackground().mutate();
                            d.setColor(color);
                        }
                    }
                }
            });
        }
        ImageView moreButton = holder.actionMore;
        // The more button calls the long-click listener with the same arguments a long press
        // would, and drops the returned flag.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLongClickListener.onItemLongClick(RecyclerArtistAdapter.this, artist, holder.itemView, position, artist.getId());
            }
        });
        // Attached only if a listener is registered when the row binds. A later setter call still
        // changes what rows that are already attached invoke.
        if (mClickListener != null)
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onItemClick(RecyclerArtistAdapter.this, artist, holder.itemView, position, artist.getId());
                }
            });
        if (mLongClickListener != null)
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true tells Android the long press was handled.
                    return mLongClickListener.onItemLongClick(RecyclerArtistAdapter.this, artist, holder.itemView, position, artist.getId());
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
     * Looks up the row's child views once per inflated layout, including the bottom strip that
     * binding tints.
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
        // Converts the given cursor to an Artist through MediaUtils.ArtistProvider.
        Artist artist = MediaUtils.ArtistProvider.getObject(cursor);
        return artist;
    }
}
