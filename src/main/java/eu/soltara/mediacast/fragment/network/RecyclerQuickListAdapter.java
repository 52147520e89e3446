/*
 * Shows quick-access network shortcuts as one flat list in which header entries and shortcut
 * entries are interleaved. Each position's view type is the element's own type: 0 inflates a
 * shortcut row, and anything else inflates a header. Header rows show only the parent name, with
 * their switch hidden. Shortcut rows show a description, a path and a tinted folder icon, and
 * route the delete icon to the secondary listener and the row tap to the main listener. Theme
 * colors are read once, in the constructor.
 */
package eu.soltara.mediacast.fragment.network;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import eu.soltara.mediacast.adapters.RecyclerOnItemClickListener;
import eu.soltara.mediacast.model.QuickAccessNetwork;
import eu.soltara.mediacast.util.ThemeUtil;
import eu.soltara.musicmind.R;

import java.util.List;

public class RecyclerQuickListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private RecyclerOnItemClickListener mClickListener;
    /**
     * Receives taps on a shortcut's delete icon. It is read only when tapped, so it must be set
     * before any delete tap.
     */
    private RecyclerOnItemClickListener mSecondaryClickListener;

    private int layoutResId;
    /**
     * Layout for header rows; layoutResId is the layout for shortcut rows.
     */
    private int parentResId;
    private int accentColor;
    private int primaryColor;

    /**
     * May be null, which the adapter treats as an empty list.
     */
    List<QuickNetworkFragment.ActionElement> list;

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so the adapter can be attached before data arrives.
        return (list == null ? 0 : list.size());
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView asks only for positions below getItemCount, so the list is never null when
        // this runs.
        QuickNetworkFragment.ActionElement actionElement = list.get(position);
        return actionElement.getType();
    }

    public RecyclerQuickListAdapter(Context context, List<QuickNetworkFragment.ActionElement> list, int parentResId, int layoutResId, Resources.Theme theme) {
        this.mContext = context;
        this.layoutResId = layoutResId;
        this.parentResId = parentResId;

        this.list = list;

        // The returned array follows the order of the attribute array: index 0 is colorPrimary and
        // index 1 is colorAccent.
        TypedArray styledAttributes = theme.obtainStyledAttributes(new int[]{
                R.attr.colorPrimary,
                R.attr.colorAccent
        });

        // getColor falls back to 0 when the theme does not define that attribute.
        primaryColor = styledAttributes.getColor(0, 0);
        accentColor = styledAttributes.getColor(1, 0);
        // The TypedArray must be recycled once the colors are copied out. After this call it
        // cannot be read again.
        styledAttributes.recycle();
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // type 0: element row, otherwise a parent header
        if(viewType == 0) {
            // Any viewType other than 0 falls through to the header layout.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(layoutResId, parent, false);
            vh = new ViewHolder(v);

        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(parentResId, parent, false);
            vh = new ViewHolderParent(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderParent, final int position) {

        final QuickNetworkFragment.ActionElement actionElement = (QuickNetworkFragment.ActionElement) getItem(position);

        // The casts below depend on this test matching the viewType check in onCreateViewHolder.
        // The element type must be 0 and TYPE_PARENT must be non-zero, or a holder of the wrong
        // class arrives here.
        if(actionElement.getType() == QuickNetworkFragment.ActionElement.TYPE_PARENT) {

            ViewHolderParent holder = (ViewHolderParent) holderParent;

            // Header rows never show the switch in this adapter.
            holder.aSwitch.setVisibility(View.GONE);

            final TextView titleView = holder.titleView;
            titleView.setText(actionElement.getParentName());

            final ImageView imageView = holder.imageView;

        } else {

            final QuickAccessNetwork action = actionElement.getElement();

            final ViewHolder holder = (ViewHolder) holderParent;

            final TextView titleView = holder.titleView;
            // Shortcut rows show the description as the title and the stored path as the subtitle.
            titleView.setText(action.getDescription());

            final TextView subTitleView = holder.subtitleView;

            final ImageView imageView = holder.imageView;
            subTitleView.setText(action.getPath());
            Drawable drawable = ThemeUtil.getTintDrawable(mContext, R.drawable.ic_collections_collection, accentColor);
            imageView.setImageDrawable(drawable);

            final ImageView delete = holder.delete;
            // The delete tap sends the shortcut object and its id rather than the ActionElement
            // wrapper.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSecondaryClickListener.onItemClick(
                            RecyclerQuickListAdapter.this,
                            action,
                            holder.itemView,
                            position,
                            action.getId());
                }
            });

            // Attached only when a listener exists at bind time, with the same arguments as the
            // delete tap.
            if (mClickListener != null) {
                holder.itemView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mClickListener.onItemClick(
                                        RecyclerQuickListAdapter.this,
                                        action,
                                        holder.itemView,
                                        position,
                                        action.getId());
                            }
                        });
            }


            // hide last divider
            if(position == this.getItemCount() -1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                // Set back to visible because a recycled holder may last have been the final row.
                // With 5 items, only position 4 hides its divider.
                holder.divider.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setOnItemClickListener(RecyclerOnItemClickListener listener) {
        this.mClickListener = listener;
    }

    public void setOnSecondaryItemClickListener(RecyclerOnItemClickListener listener) {
        this.mSecondaryClickListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView subtitleView;
        public ImageView imageView;
        public ImageView delete;
        public View divider;

        public ViewHolder(View v) {
            super(v);
            titleView = (TextView)v.findViewById(R.id.title);
            subtitleView = (TextView)v.findViewById(R.id.subtitle);
            imageView = (ImageView) v.findViewById(R.id.image);
            delete = (ImageView) v.findViewById(R.id.delete);
            divider = v.findViewById(R.id.divider);
        }
    }

    public static class ViewHolderParent extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView imageView;
        public Switch aSwitch;

        public ViewHolderParent(View v) {
            super(v);
            titleView = (TextView)v.findViewById(R.id.title);
            imageView = (ImageView) v.findViewById(R.id.image);
            aSwitch = (Switch) v.findViewById(R.id.enableSwitch);
        }
    }

    /**
     * Returns the raw ActionElement as Object, so callers must cast it.
     */
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Swaps in a new list, which may be null, and redraws all rows.
     */
    public void setSource(List<QuickNetworkFragment.ActionElement> source) {
        this.list = source;
        notifyDataSetChanged();
    }
}
