/*
 * Binds recently played media from a cursor into recycler rows, each showing the title, the
 * duration with the last-played date, artwork and a seek bar for how far playback got.
 * getObjectFromCursor turns each cursor row into a RecentMedia, and onBindViewHolder fills the row
 * from it. The image loader's completion callback can recolor the row's bottom background with a
 * color passed in as its parameter. Click and long-click listeners are kept by the setters and
 * attached at bind time, so they only reach rows bound after they are set.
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
import android.widget.SeekBar;
import android.widget.TextView;

import bs.core.util.DateUtil;

import eu.soltara.loader.core.ImageLoader;
import eu.soltara.loader.core.listener.SimpleImageLoadingListener;
import eu.soltara.loader.display.DisplayOptions;
import eu.soltara.mediacast.adapters.RecyclerCursorAdapter;
import eu.soltara.mediacast.adapters.RecyclerOnItemClickListener;
import eu.soltara.mediacast.adapters.RecyclerOnItemLongClickListener;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.model.RecentMedia;
import eu.soltara.mediacast.providers.RecentMediaProvider;
import eu.soltara.musicmind.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The caller supplies the display options, title color and date format, unlike the song adapters,
 * which build their own options.
 */
public class RecyclerRecentAdapter extends RecyclerCursorAdapter {

    private DisplayOptions options;
    private Context mContext;
    private int layoutResId;
    /**
     * Zero means no default color, and the bottom layout background is left untouched.
     */
    private int defaultTitleColor;
    /**
     * Passed to DateUtil to format the last-played part of the subtitle.
     */
    private SimpleDateFormat df;
    private RecyclerOnItemClickListener mClickListener;
    private RecyclerOnItemLongClickListener mLongClickListener;

    /**
     * Looks up the row's child views once per inflated layout so that binding does not search the
     * view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageView actionMore;
        public SeekBar seekBar;
        public TextView titleView;
        public TextView durationView;
        public TextView subtitleView;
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
            seekBar = (SeekBar) v.findViewById(R.id.seek);
        }
    }

    public RecyclerRecentAdapter(Context context, Cursor cursor, int layoutResId, DisplayOptions options, int defaultTitleColor, SimpleDateFormat df) {
        super(cursor);
        this.mContext = context;
        this.layoutResId = layoutResId;
        this.options = options;
        this.defaultTitleColor = defaultTitleColor;
        this.df = df;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the layout params resolve, but the view is not attached, because
        // RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder parentHolder, final int position) {
        // getItem yields the object built by getObjectFromCursor, which is why the cast to
        // RecentMedia holds.
        final RecentMedia media = (RecentMedia) getItem(position);
        final ViewHolder holder = (ViewHolder) parentHolder;
        TextView titleView = holder.titleView;
        titleView.setText(media.getTitle());

        // The current time goes to DateUtil along with the last-played stamp, giving a subtitle
        // such as the formatted duration, then " - ", then the formatted date.
        long currentStamp = new Date().getTime();
        String subTitleDescription = new StringBuilder()
                .append(MediaUtils.formatTime(media.getDuration()))
                .append(" - ")
                .append(DateUtil.formatDate(mContext, df, media.getLastPlayed(), currentStamp)).toString();
        TextView subtitleView = holder.subtitleView;
        subtitleView.setText(subTitleDescription);

        final ImageView imageView = holder.imageView;
        final View titleParent = holder.bottomLayout;
        // The background must be a GradientDrawable or the cast throws. It is not mutated here, so
        // the color goes to the drawable the background shares its state with.
        if (defaultTitleColor != 0) {
            GradientDrawable d = (GradientDrawable) titleParent.getBackground();
            d.setColor(defaultTitleColor);
        }
        ImageLoader.getInstance().displayImage(media.getArt(), imageView, options, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, Object parameter) {
                // The loader may pass a color as an Integer parameter. When it is null or 0, the
                // row keeps whatever color it already has.
                if (parameter != null) {
                    Integer color = (Integer) parameter;
                    if (color != 0) {
                        // mutate() gives this row its own drawable state, so the color taken from
                        // the artwork does not spread to other rows that use the same background
                        // resource.
                        GradientDrawable d = (GradientDrawable) titleParent.getBackground().mutate();
                        d.setColor(color);
                    }
                }
            }
        });

        int duration = media.getDuration();
        // A zero duration would divide by zero, so the progress is set to 0 instead. That also
        // clears progress left over from a recycled row.
        if (duration > 0) {
            // Multiplying by 100L makes the arithmetic long, so large positions do not overflow. A
            // last position of 90000 with a duration of 180000 gives 9000000 / 180000 = 50.
            int progress = (int) (media.getLastPosition() * 100L / duration);
            holder.seekBar.setProgress(progress);
        } else {
            holder.seekBar.setProgress(0);
        }
        ImageView moreButton = holder.actionMore;
        // The more button reports through the long-click listener, the same callback as a long
        // press on the row.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLongClickListener.onItemLongClick(RecyclerRecentAdapter.this, media, holder.itemView, position, media.getId());
            }
        });
        // Click listener
        if (mClickListener != null) {
            // The listener captures the media and position at bind time, so a click reports the
            // row as it was when it was last bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mClickListener.onItemClick(RecyclerRecentAdapter.this, media, holder.itemView, position, media.getId());
                }
            });
        }
        if (mLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The listener's result tells the view whether the long press was consumed.
                    return mLongClickListener.onItemLongClick(RecyclerRecentAdapter.this, media, holder.itemView, position, media.getId());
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
        // Builds a RecentMedia from the row the cursor currently points at.
        RecentMedia object = RecentMediaProvider.getObject(cursor);
        return object;
    }
}
