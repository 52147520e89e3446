/*
 * Binds a list of DIDL-Lite objects, modelled with the Cling UPnP classes, into browse rows. Each
 * bind picks an icon and a subtitle by object kind: folders show a child count, audio shows a
 * duration, and video shows its duration and resolution. Non-folder items then load artwork
 * through the shared ImageLoader. Position 0 is always drawn as a ". ." folder row and never gets
 * a bookmark button. Listeners are stored through setters. The more and bookmark buttons read them
 * at tap time, while the row click and long press are attached only if a listener was already set
 * when the row was bound.
 */
package eu.soltara.mediacast.fragment.network;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import eu.soltara.loader.core.ImageLoader;
import eu.soltara.mediacast.adapters.RecyclerOnItemClickListener;
import eu.soltara.mediacast.adapters.RecyclerOnItemLongClickListener;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.util.ThemeUtil;
import eu.soltara.musicmind.R;

import java.util.List;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.AudioItem;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.cling.support.model.item.VideoItem;

public class RecyclerNetworkAdapter extends RecyclerView.Adapter {

    /**
     * Row tap handler. Binding attaches it only when it is non-null at that moment.
     */
    private RecyclerOnItemClickListener mClickListener;
    /**
     * Used only by the bookmark button, which appears on folder rows after position 0.
     */
    private RecyclerOnItemClickListener mBookmarkListener;
    /**
     * Serves both a long press on the row and a tap on the more button. In both cases the id
     * argument passed is 0.
     */
    private RecyclerOnItemLongClickListener mLongClickListener;

    private Context mContext;
    /**
     * The caller's list object itself is kept, and adapter positions index straight into it.
     */
    private List<DIDLObject> list;

    private int layoutResId;
    /**
     * Tint applied to every icon this adapter draws: folders, songs, videos and images.
     */
    private int accentColor;

    /**
     * The context is kept for string lookups and tinted drawables, and the list is held as given.
     */
    public RecyclerNetworkAdapter(Context c, int layoutResId, List<DIDLObject> list, int color) {
        mContext = c;
        this.accentColor = color;
        this.layoutResId = layoutResId;
        this.list = list;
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

        final DIDLObject didl = getItem(position);

        final ViewHolder holder = (ViewHolder)parentHolder;
        final TextView titleView = holder.titleView;
        titleView.setText(didl.getTitle());

        final TextView subTitleView = holder.subtitleView;
        // Cleared first because holders are recycled. Several branches below never set a subtitle
        // (position 0, audio with no resource, images, other items), so they would otherwise show
        // the previous row's text.
        subTitleView.setText("");

        // Position 0 is treated as the "up" entry whatever object it holds. Its real title is
        // overwritten, its subtitle stays empty, and no artwork is loaded.
        if(position == 0) {

            final Drawable folderDrawable = ThemeUtil.getTintDrawable(mContext, R.drawable.ic_collections_collection, accentColor);
            holder.imageView.setImageDrawable(folderDrawable);
            holder.titleView.setText(". .");

        } else {

            final ImageView imageView = holder.imageView;
            // Every type-specific step sits inside this check, so a layout without an image view
            // also gets no folder count or duration subtitle.
            if (imageView != null) {

                // Drops the bitmap left by a recycled row before a new icon or artwork is applied.
                imageView.setImageBitmap(null);
                if (didl instanceof Container) {

                    Drawable folderDrawable = ThemeUtil.getTintDrawable(mContext, R.drawable.ic_collections_collection, accentColor);
                    imageView.setImageDrawable(folderDrawable);

                    // Inserts the container's child count into the folderElements format string.
                    // For example, a folder with 12 children gets that template with 12 filled in.
                    final String description = String.format(mContext.getString(R.string.folderElements), ((Container)didl).getChildCount());
                    holder.subtitleView.setText(description);

                } else {

                    // Items that are not audio, video or image keep a blank image here. Only the
                    // loader call further down can give them a picture.
                    if (didl instanceof AudioItem) {

                        if (didl.getFirstResource() != null) {

                            // The resource's duration string is shown as-is, with no reformatting.
                            subTitleView.setText(didl.getFirstResource().getDuration());
                        }
                        Drawable drawable = ThemeUtil.getTintDrawable(mContext, R.drawable.folders_song, accentColor);
                        imageView.setImageDrawable(drawable);

                    } else if (didl instanceof VideoItem) {

                        Res resource = didl.getFirstResource();
                        if (resource != null) {
                            // Builds the subtitle from whichever parts exist. A duration "0:42:10"
                            // and resolution "1920x1080" give "0:42:10 - 1920x1080", a single
                            // value is shown alone, and with neither the cleared subtitle stays
                            // empty.
                            if(resource.getDuration() != null && resource.getResolution() != null) {
                                subTitleView.setText(resource.getDuration()+" - "+resource.getResolution());
                            } else if(resource.getDuration() != null) {
                                subTitleView.setText(resource.getDuration());
                            } else if(resource.getResolution() != null) {
                                subTitleView.setText(resource.getResolution());
                            }
                        }
                        Drawable drawable = ThemeUtil.getTintDrawable(mContext, R.drawable.folders_video, accentColor);
                        imageView.setImageDrawable(drawable);

                    } else if (didl instanceof ImageItem) {

                        Drawable drawable = ThemeUtil.getTintDrawable(mContext, R.drawable.folders_image, accentColor);
                        imageView.setImageDrawable(drawable);
                    }

                    // Looked up for every non-folder item, even music tracks that may end up using
                    // the remote URL instead.
                    String imageUri = getImageUri(didl);

                    if(didl instanceof MusicTrack){

                        // When the flag is on, music tracks fetch art from the remote service,
                        // keyed on the normalized album and the first artist's name. The local
                        // albumArtURI is used only when the track has no first artist.
                        if(MediaUtils.LASTFM_ENABLED && ((MusicTrack)didl).getFirstArtist() != null) {
                            // The base address comes from the musicmind.services system property
                            // when it is set, otherwise from the built-in default. The size
                            // parameter is always "large".
                            String imageUrl = System.getProperty("musicmind.services", "https://203.0.113.10:8447") + "/musicmind/services/album/getArt?album=" +
                                    MediaUtils.normalize(((MusicTrack)didl).getAlbum()) + "&artist=" +
                                    MediaUtils.normalize(((MusicTrack)didl).getFirstArtist().getName()) + "&size=" + "large";

                            ImageLoader.getInstance().displayImage(imageUrl, imageView);
                        } else {
                            ImageLoader.getInstance().displayImage(imageUri, imageView);
                        }
                    } else {
                        ImageLoader.getInstance().displayImage(imageUri, imageView);
                    }
                }
            }
        }

        final ImageView moreButton = holder.actionMore;
        // Folders hide the more button, including a folder at position 0. Every other row shows it
        // again, undoing any hiding left on a recycled holder.
        if(didl instanceof Container) {
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.VISIBLE);

            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on more is routed to the long-click listener, as if the row were
                    // long-pressed. The listener field is read at tap time.
                    mLongClickListener.onItemLongClick(RecyclerNetworkAdapter.this, didl, holder.itemView, position, 0);
                }
            });
        }

        // bookmark
        final ImageView bookmarkButton = holder.actionBookmark;
        // Only folders after the ". ." row can be bookmarked. All other rows hide the button.
        if(didl instanceof Container && position > 0) {
            bookmarkButton.setVisibility(View.VISIBLE);
            bookmarkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBookmarkListener.onItemClick(RecyclerNetworkAdapter.this, didl, holder.itemView, position, 0);
                }
            });
        } else {
            bookmarkButton.setVisibility(View.GONE);
        }

        // When no listener is set, nothing is attached here, so a recycled row keeps whatever
        // click handler it already had.
        if (mClickListener != null) {
            holder.itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                    mClickListener.onItemClick(RecyclerNetworkAdapter.this, didl, holder.itemView, position,0);
                }
            });
        }

        // The long press passes the bound object and position with id 0, and the listener's result
        // decides whether the press is consumed.
        if (mLongClickListener!= null) {
            holder.itemView.setOnLongClickListener(
                    new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                    return mLongClickListener.onItemLongClick(RecyclerNetworkAdapter.this, didl, holder.itemView, position,0);
                }
            });
        }

        if (mLongClickListener!= null) {
            holder.itemView.setOnLongClickListener(
                    new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            return mLongClickListener.onItemLongClick(RecyclerNetworkAdapter.this, didl, holder.itemView, position, 0);
                        }
                    });
        }
    }

    /**
     * Returns the entry at this adapter position from the held list. The position must be between
     * 0 and getItemCount() - 1.
     */
    public DIDLObject getItem(int position) {
        return list.get(position);
    }

    /**
     * Scans the object's properties in order and returns the value of the first whose descriptor
     * name equals "albumArtURI", ignoring case. It returns null when no such property exists, and
     * the loop stops at the first match.
     */
    private String getImageUri(DIDLObject didl){

        String result = null;
        // This local list holds the object's metadata properties and hides the adapter's field of
        // the same name.
        List<DIDLObject.Property> list = didl.getProperties();
        for(DIDLObject.Property prop : list){
            if ("albumArtURI".equalsIgnoreCase(prop.getDescriptorName())) {
                result = prop.getValue().toString();
                break;
            }
        }
        return result;
    }

    public void setOnItemClickListener(RecyclerOnItemClickListener listener) {
        this.mClickListener = listener;
    }

    public void setOnBookmarkClickListener(RecyclerOnItemClickListener listener) {
        this.mBookmarkListener = listener;
    }

    public void setOnItemLongClickListener(RecyclerOnItemLongClickListener listener) {
        this.mLongClickListener = listener;
    }

    /**
     * Looks up the row's child views once per inflated row. An id missing from the layout leaves
     * its field null, and of these fields only imageView is null-checked during binding.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public int position;
        public TextView titleView;
        public TextView subtitleView;
        public TextView durationView;
        public ImageView imageView;
        public ImageView actionMore;
        public ImageView actionBookmark;

        public ViewHolder(View v) {
            super(v);
            titleView = (TextView)v.findViewById(R.id.title);
            subtitleView = (TextView)v.findViewById(R.id.subtitle);
            durationView = (TextView)v.findViewById(R.id.duration);
            imageView = (ImageView) v.findViewById(R.id.image);
            actionMore = (ImageView) v.findViewById(R.id.action_more);
            actionBookmark = (ImageView) v.findViewById(R.id.action_bookmark);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Replaces the held list and redraws every row. Later changes to the new list show up only
     * after another notify.
     */
    public void switchDataSet(List<DIDLObject> l) {
        this.list = l;
        notifyDataSetChanged();
    }
}
