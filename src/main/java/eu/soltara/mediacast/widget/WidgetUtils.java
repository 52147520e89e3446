/*
 * Maps a widget's reported maximum size to one of the WIDGET_SIZE_ codes. A lazily created single
 * instance loads four cell-height thresholds from dimension resources and converts them to dp.
 * calculateWidgetCells buckets a width or a height against those thresholds into 1 to 4 cells, and
 * defineWidgetSize turns the pair of counts into a size code.
 */
package eu.soltara.mediacast.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import eu.soltara.musicmind.R;

@SuppressLint("InlinedApi") public class WidgetUtils {
	/**
	 * Created on the first getInstance call; the thresholds come from that first caller's context
	 * and are not reloaded for later contexts.
	 */
	private static WidgetUtils instance;
	private static final String TAG = WidgetUtils.class.getCanonicalName();

	/**
	 * Codes returned by defineWidgetSize; they are plain indices, not cell counts.
	 */
	public static final int WIDGET_SIZE_1_X_1 = 0;
	public static final int WIDGET_SIZE_2_X_1 = 1;
	public static final int WIDGET_SIZE_3_X_1 = 2;
	public static final int WIDGET_SIZE_4_X_1 = 3;
	public static final int WIDGET_SIZE_2_X_2 = 4;
	public static final int WIDGET_SIZE_3_X_2 = 5;
	public static final int WIDGET_SIZE_4_X_2 = 6;
	public static final int WIDGET_SIZE_3_X_3 = 7;
	public static final int WIDGET_SIZE_4_X_3 = 8;
	public static final int WIDGET_SIZE_4_X_4 = 9;
	public static final int WIDGET_SIZE_3_X_4 = 10;

	/**
	 * Fallback thresholds in dp, replaced by resource values in initWidgetUtils; a size is checked
	 * against them from four cells downward.
	 */
	private int MIN_HEIGHT_ONE_CELL = 40;
	private int MIN_HEIGHT_TWO_CELLS = 110;
	private int MIN_HEIGHT_THREE_CELLS = 180;
	private int MIN_HEIGHT_FOUR_CELLS = 250;

	public static WidgetUtils getInstance(Context context) {
		if (instance == null) {
			instance = new WidgetUtils();
			instance.initWidgetUtils(context);
		}
		return instance;
	}

	/**
	 * getDimension returns pixels, so dividing by density yields dp: a 220 px dimension at density
	 * 2.0 becomes 110. The int cast truncates, so 110.9 becomes 110.
	 */
	public void initWidgetUtils(Context context) {
		Resources resources = context.getResources();
		float logicalDensity = resources.getDisplayMetrics().density;

		// cell thresholds are kept in dp
		MIN_HEIGHT_ONE_CELL = (int) (resources
				.getDimension(R.dimen.min_height_one_cell) / logicalDensity);
		MIN_HEIGHT_TWO_CELLS = (int) (resources
				.getDimension(R.dimen.min_height_two_cell) / logicalDensity);
		MIN_HEIGHT_THREE_CELLS = (int) (resources
				.getDimension(R.dimen.min_height_three_cell) / logicalDensity);
		MIN_HEIGHT_FOUR_CELLS = (int) (resources
				.getDimension(R.dimen.min_height_four_cell) / logicalDensity);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public int defineWidgetSize(Bundle options) {
		// Starts as 3 (WIDGET_SIZE_4_X_1), which is returned for any pair with no branch below,
		// such as 1 wide by 2 high, or 2 wide by 4 high.
		int WIDGET_SIZE = 3;

		// The options bundle reports sizes in dp, which matches the thresholds; a missing key
		// reads as 0, which counts as one cell.
		int MAX_HEIGHT = options
				.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
		int MAX_WIDTH = options.getInt(
				AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);

		// The width is bucketed with the same height thresholds as the height.
		int horizontalCells = calculateWidgetCells(MAX_WIDTH);
		int verticalCells = calculateWidgetCells(MAX_HEIGHT);

		if (horizontalCells == 1 && verticalCells == 1) {
			WIDGET_SIZE = WIDGET_SIZE_1_X_1;
		} else if (horizontalCells == 2 && verticalCells == 1) {
			WIDGET_SIZE = WIDGET_SIZE_2_X_1;
		} else if (horizontalCells == 3 && verticalCells == 1) {
			WIDGET_SIZE = WIDGET_SIZE_3_X_1;
		} else if (horizontalCells == 4 && verticalCells == 1) {
			WIDGET_SIZE = WIDGET_SIZE_4_X_1;
		} else if (horizontalCells == 2 && verticalCells == 2) {
			WIDGET_SIZE = WIDGET_SIZE_2_X_2;
		} else if (horizontalCells == 3 && verticalCells == 2) {
			WIDGET_SIZE = WIDGET_SIZE_3_X_2;
		} else if (verticalCells == 2 && horizontalCells == 4) {
			WIDGET_SIZE = WIDGET_SIZE_4_X_2;
		} else if (verticalCells == 3 && horizontalCells == 3) {
			WIDGET_SIZE = WIDGET_SIZE_3_X_3;
		} else if (horizontalCells == 4 && verticalCells == 3) {
			WIDGET_SIZE = WIDGET_SIZE_4_X_3;
		}
		else if (horizontalCells == 3 && verticalCells == 4) {
			WIDGET_SIZE = WIDGET_SIZE_3_X_4;
		}
		else if (horizontalCells == 4 && verticalCells == 4) {
			WIDGET_SIZE = WIDGET_SIZE_4_X_4;
		}

		return WIDGET_SIZE;
	}

	/**
	 * Counts cells from the largest threshold down. With the fallback values, 120 gives 2 cells
	 * and 300 gives 4; anything under the one-cell threshold, including 0 or a negative value,
	 * still gives 1.
	 */
	private int calculateWidgetCells(int height) {
		int calculatedNumberOfCells = 1;

		if (height >= MIN_HEIGHT_FOUR_CELLS) {
			calculatedNumberOfCells = 4;
		} else if (height < MIN_HEIGHT_FOUR_CELLS
				&& height >= MIN_HEIGHT_THREE_CELLS) {
			calculatedNumberOfCells = 3;
		} else if (height < MIN_HEIGHT_THREE_CELLS
				&& height >= MIN_HEIGHT_TWO_CELLS) {
			calculatedNumberOfCells = 2;
		} else if (height < MIN_HEIGHT_TWO_CELLS
				&& height >= MIN_HEIGHT_ONE_CELL) {
			calculatedNumberOfCells = 1;
		}
		return calculatedNumberOfCells;
	}
}
