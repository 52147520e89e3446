/*
 * Widget provider variant that redraws with the base class's 3x3 layout instead of 4x2.
 */
package eu.soltara.mediacast.widget;

import android.content.Context;
import android.widget.RemoteViews;

public class MediaCastWidgetProviderLarge extends MediaCastWidgetProvider{

	@Override
	protected RemoteViews getWidgetViews(Context context) {
		return draw3x3Widget(context);
	}
}
