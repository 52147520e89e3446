/*
 * Binds image rows from a cursor into grid cells. Each bind turns the row into an Image, fills in
 * the title and a formatted file size, and asks the shared ImageLoader to draw the art. The title
 * strip's background starts at defaultTitleColor when that is non-zero. It may be recolored after
 * loading, using an Integer color that arrives as the extra. Click and long-click listeners are
 * read from fields at bind time, so they must be set before binding; the more button forwards to
 * the long-click listener.
 */
package eu.soltara.mediacast.fragment.images;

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
import eu.soltara.mediacast.model.Image;
import eu.soltara.musicmind.R;

public class RecyclerImageAdapter extends RecyclerCursorAdapter {
    private Context mContext;
    private int layoutResId;
    private DisplayOptions options;
    /**
     * Zero means no default: the title strip keeps the background color its layout gives it.
     */
    private int defaultTitleColor;
    private RecyclerOnItemClickListener mClickListener;
    private RecyclerOnItemLongClickListener mLongClickListener;

    public RecyclerImageAdapter(Context context, Cursor c, int layoutResId, DisplayOptions options, int defaultTitleColor) {
        super(c);

        mContext = context;
        this.layoutResId = layoutResId;
        // The same options instance is passed to every displayImage call, so all cells share one
        // configuration.
        this.options = options;
        this.defaultTitleColor = defaultTitleColor;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(layoutResId, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder parentHolder,
                                 final int position) {
        // Holders are recycled, so every text, color and listener below is set again on each bind;
        // skipping one would leave the previous row's value in place.
        final Image image = (Image) getItem(position);
        final ViewHolder holder = (ViewHolder) parentHolder;

        final TextView titleView = (TextView) holder.titleView;
        titleView.setText(image.getTitle());


        final TextView subtitleView = (TextView) holder.subtitleView;
        subtitleView.setText(MediaUtils.formatSize(image.getSize()));

        final ImageView imageView = holder.imageView;
        final View titleParent = holder.bottomLayout;

        // Assumes the bottom layout's background is a GradientDrawable; any other drawable type
        // fails this cast.
        if (defaultTitleColor != 0) {
            GradientDrawable d = (GradientDrawable) titleParent.getBackground();
            d.setColor(defaultTitleColor);
        }
        // Loading is asynchronous; the callback below only touches the title strip captured from
        // this bind.
        ImageLoader.getInstance().displayImage(image.getArt(), imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String uri, View imageView, Bitmap bitmap, Object extra) {

                // the extra carries the title background color computed for the image
                if (extra != null) {
                    Integer color = (Integer) extra;
                    // A color of 0 is treated as none and leaves the current background color
                    // alone.
                    if (color != 0) {
                        // mutate() gives this drawable its own state, so the new color does not
                        // spread to other cells whose backgrounds share the same constant state.
                        GradientDrawable d = (GradientDrawable) titleParent.getBackground().mutate();
                        d.setColor(color);
                    }
                }
            }
        });


        // The more button reuses the long-click listener, so tapping it triggers the same action
        // as a long press.
        ImageView moreButton = holder.actionMore;
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RecyclerImageAdapter.this.mLongClickListener.onItemLongClick(RecyclerImageAdapter.this, image, holder.itemView, position, image.getId());
            }
        });


        // The image, position and holder captured at this bind are what the listener receives,
        // with the image id passed as the item id.
        if(mClickListener != null)
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    RecyclerImageAdapter.this.mClickListener.onItemClick(RecyclerImageAdapter.this, image, holder.itemView, position, image.getId());
                }
            });
        if(mLongClickListener != null)
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    // The listener's return value decides whether the long press is consumed.
                    return RecyclerImageAdapter.this.mLongClickListener.onItemLongClick(RecyclerImageAdapter.this, image, holder.itemView, position, image.getId());
                }
            });


    }

    /**
     * Looks up each child view once per inflated cell, so binds can reuse the references instead
     * of searching the tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public TextView durationView;
        public ImageView imageView;
        public ImageView actionMore;
        public ViewGroup bottomLayout;
        public int position;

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

    public void setOnItemClickListener(RecyclerOnItemClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    public void setOnItemLongClickListener(RecyclerOnItemLongClickListener mLongClickListener) {
        this.mLongClickListener = mLongClickListener;
    }

    /**
     * Maps the cursor's current row to an Image through MediaUtils.ImagesProvider;
     * onBindViewHolder casts each item to Image, which matches what this returns.
     */
    @Override
    public Object getObjectFromCursor(Cursor cursor) {
        Image image = MediaUtils.ImagesProvider.getObject(cursor);
        return image;
    }
}
