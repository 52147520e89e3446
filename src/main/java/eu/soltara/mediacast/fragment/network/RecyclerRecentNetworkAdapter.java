/*
 * Shows recently played media from a cursor. Each cursor row becomes a RecentMedia through the
 * provider, and binding shows its title, a subtitle of formatted duration plus last-played date,
 * its artwork, and a progress bar for how far it was played. The more button and a long press both
 * go to the long-click listener with the entry's id, and a row tap goes to the click listener. The
 * long press is handled by a separate listener class that reads the package-visible listener
 * field.
 */
package eu.soltara.mediacast.fragment.network;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import bs.core.util.DateUtil;

import eu.soltara.loader.core.ImageLoader;
import eu.soltara.mediacast.adapters.RecyclerCursorAdapter;
import eu.soltara.mediacast.adapters.RecyclerOnItemClickListener;
import eu.soltara.mediacast.adapters.RecyclerOnItemLongClickListener;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.model.RecentMedia;
import eu.soltara.mediacast.providers.RecentMediaProvider;
import eu.soltara.musicmind.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RecyclerRecentNetworkAdapter extends RecyclerCursorAdapter {


    /**
     * Package-visible so RecentLongClickListener can call it when a press happens.
     */
    RecyclerOnItemLongClickListener mLongClickListener;

    private RecyclerOnItemClickListener mClickListener;
    /**
     * Date format handed to DateUtil, together with the current time, for the last-played part of
     * the subtitle.
     */
    private SimpleDateFormat df;
    private int layoutResId;
    private Context mContext;

    /**
     * The cursor goes to the base class, which owns the row data.
     */
    public RecyclerRecentNetworkAdapter(Context c, Cursor cursor, int layoutResId, SimpleDateFormat df) {

        super(cursor);

        this.mContext = c;
        this.layoutResId = layoutResId;
        this.df = df;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(layoutResId, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder parentHolder, final int position) {

        // The cast requires getItem to yield RecentMedia. getObjectFromCursor is the converter
        // this adapter gives its base class.
        final RecentMedia media = (RecentMedia)getItem(position);

        final ViewHolder holder = (ViewHolder)parentHolder;
        final TextView titleView = holder.titleView;
        titleView.setText(media.getTitle());

        // The current time is taken once per bind as the reference point for formatting the
        // last-played date.
        long currentStamp = new Date().getTime();

        // Gives "formatted duration - formatted last-played date".
        String subTitleDescription = MediaUtils.formatTime(media.getDuration())
                + " - "+DateUtil.formatDate(mContext, df, media.getLastPlayed(), currentStamp);

        final TextView subtitleView = holder.subtitleView;
        subtitleView.setText(subTitleDescription);

        final ImageView imageView = holder.imageView;
        // Artwork is loaded from the entry's stored art value on every bind.
        ImageLoader.getInstance().displayImage(media.getArt(), imageView);

        int duration = media.getDuration();

        // The multiply is done in long so large positions cannot overflow int. For example,
        // position 90000 with duration 180000 gives 50. A zero duration is skipped, which avoids
        // dividing by zero and resets the bar to zero.
        if(duration > 0) {
            int percent = (int) ((media.getLastPosition() * 100L) / duration);
            holder.seekBar.setProgress(percent);
        } else {
            holder.seekBar.setProgress(0);
        }

        final ImageView moreButton = holder.actionMore;
        // Set on every bind with no null check. A tap forwards to the long-click listener read at
        // tap time, along with the media id.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLongClickListener.onItemLongClick(RecyclerRecentNetworkAdapter.this, media, holder.itemView, position, media.getId());
            }
        });


        // When no click listener is set, nothing is attached, so a recycled row keeps any handler
        // it already had.
        if (mClickListener != null) {
            holder.itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mClickListener.onItemClick(RecyclerRecentNetworkAdapter.this, media, holder.itemView, position, media.getId());
                        }
                    });
        }
        // A new handler is created per bind so it captures this row's media and position.
        holder.itemView.setOnLongClickListener(new RecentLongClickListener(this, media, holder, position));
    }

    public void setOnItemClickListener(RecyclerOnItemClickListener listener) {
        this.mClickListener = listener;
    }

    public void setOnItemLongClickListener(RecyclerOnItemLongClickListener listener) {
        this.mLongClickListener = listener;
    }

    @Override
    public Object getObjectFromCursor(Cursor cursor) {

        // Converts the current cursor row into a RecentMedia through the provider's column
        // mapping.
        RecentMedia media =  RecentMediaProvider.getObject(cursor);
        return media;
    }

    /**
     * Looks up the row's child views once per inflated row, including the progress bar set during
     * binding.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public int position;
        public TextView titleView;
        public TextView subtitleView;
        public ImageView imageView;
        public ImageView actionMore;
        public SeekBar seekBar;

        public ViewHolder(View v) {
            super(v);
            titleView = (TextView)v.findViewById(R.id.title);
            subtitleView = (TextView)v.findViewById(R.id.subtitle);
            imageView = (ImageView) v.findViewById(R.id.image);
            actionMore = (ImageView) v.findViewById(R.id.action_more);
            seekBar = (SeekBar)v.findViewById(R.id.seek);
        }
    }
}
