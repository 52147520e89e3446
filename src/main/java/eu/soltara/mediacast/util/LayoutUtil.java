/*
 * Computes how many fixed-width cards fit across the default display's width for grid and song
 * layouts.
 */
package eu.soltara.mediacast.util;

import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import eu.soltara.musicmind.R;

public class LayoutUtil {
    /**
     * Integer division already floors. Example: a 1080 px screen with 300 px cards and 16 px
     * margins gives 1080 / 316 = 3. A screen narrower than one card plus margin gives 0.
     */
    public static int getSpanCount(WindowManager windowManager, int cardSize, int marginSize){
        int spanCount;
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int screenWidth = size.x;

        spanCount = (int)Math.floor(screenWidth / (cardSize + marginSize));
        return spanCount;
    }

    public static int getGridSpanCount(Resources resource, WindowManager windowManager) {
        int cardSize = resource.getDimensionPixelSize(R.dimen.grid_width);
        int marginSize = resource.getDimensionPixelSize(R.dimen.cardMargin);
        return getSpanCount(windowManager, cardSize, marginSize);
    }

    /**
     * Same calculation as the grid, using the song card width.
     */
    public static int getListSpanCount(Resources resource, WindowManager windowManager) {
        int cardSize = resource.getDimensionPixelSize(R.dimen.song_grid_width);
        int marginSize = resource.getDimensionPixelSize(R.dimen.cardMargin);
        return getSpanCount(windowManager, cardSize, marginSize);
    }
}
