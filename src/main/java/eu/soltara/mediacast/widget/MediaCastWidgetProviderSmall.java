/*
 * Widget provider variant that redraws with the base class's 4x1 layout instead of 4x2.
 */
package eu.soltara.mediacast.widget;

import android.content.Context;
import android.widget.RemoteViews;

public class MediaCastWidgetProviderSmall extends MediaCastWidgetProvider{

	@Override
	protected RemoteViews getWidgetViews(Context context) {
		return draw4x1Widget(context);
	}
}
