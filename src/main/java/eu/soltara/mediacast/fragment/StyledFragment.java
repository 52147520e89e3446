package eu.soltara.mediacast.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.soltara.mediacast.preference.PreferenceUtil;
import eu.soltara.mediacast.ui.RippleView;
import eu.soltara.musicmind.R;

/**
 * Base for fragments whose list rows share title, subtitle, duration, image and overflow views.
 */
public class StyledFragment extends Fragment {

    // Header height the detail lists and backgrounds slide by, and the icon that pulses during
    // the detail transitions.
    protected float listHeader;
    protected RippleView mRippleIcon;

    /**
     * For a detail screen: takes the header's height and ripple icon and, with screen transitions
     * on, puts the list and its background out of sight for the enter transition to bring in.
     * Returns the background, or null when there is no transition.
     */
    protected View hideForEnterTransition(View list) {
        listHeader = getResources().getDimensionPixelSize(R.dimen.detail_image_height);
        mRippleIcon = (RippleView) getActivity().findViewById(R.id.actionIcon);
        if (!PreferenceUtil.isActivityTransitionEnabled(getActivity())) {
            return null;
        }
        View background = getActivity().findViewById(R.id.listBackground);
        list.setTranslationY(listHeader);
        list.setAlpha(0);
        background.setAlpha(0);
        return background;
    }

    /**
     * Builds a holder for one row. Any view whose id is absent from the row layout stays null, so
     * callers must null-check before use.
     */
    protected StyledHolder getHolder(View convertView) {

        StyledHolder holder = new StyledHolder();

        TextView titleView = (TextView) convertView
                .findViewById(R.id.title);
        holder.titleView = titleView;

        TextView subtitleView = (TextView) convertView
                .findViewById(R.id.subtitle);
        if (subtitleView != null) {
            holder.subtitleView = subtitleView;
        }

        TextView durationView = (TextView) convertView
                .findViewById(R.id.duration);
        if (durationView != null) {
            holder.durationView = durationView;
        }

        ImageView imageView = (ImageView) convertView
                .findViewById(R.id.image);
        holder.imageView = imageView;

        ImageView action_more = (ImageView) convertView
                .findViewById(R.id.action_more);
        holder.actionMore = action_more;

        return holder;
    }
}
