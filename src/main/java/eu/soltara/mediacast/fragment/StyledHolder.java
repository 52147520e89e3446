/*
 * Caches one row's views, filled by getHolder, plus a position, so rebinding skips lookups.
 */
package eu.soltara.mediacast.fragment;

import android.widget.ImageView;
import android.widget.TextView;

public class StyledHolder {
    public TextView titleView;
    public TextView subtitleView;
    public TextView durationView;
    public ImageView imageView;
    public ImageView actionMore;
    public int position;
}
