/*
 * Stand-in for the colour picker library's ColorPickerPalette (no registry serves it here): a
 * table of colour swatches, a given number per row, that reports the tapped colour to its listener.
 * Size 1 gives large swatches, 2 small ones.
 */
package com.android.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;
import android.widget.TableRow;

public class ColorPickerPalette extends TableLayout {
	private ColorPickerSwatch.OnColorSelectedListener mListener;
	private int mColumns = 1;
	private int mSwatchSize;
	private int mMargin;

	public ColorPickerPalette(Context context) {
		super(context);
	}

	public ColorPickerPalette(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(int size, int columns, ColorPickerSwatch.OnColorSelectedListener listener) {
		float density = getResources().getDisplayMetrics().density;
		mColumns = Math.max(1, columns);
		mListener = listener;
		mSwatchSize = Math.round((size == 2 ? 48 : 64) * density);
		mMargin = Math.round((size == 2 ? 2 : 4) * density);
	}

	public void drawPalette(int[] colors, int selectedColor) {
		removeAllViews();
		if (colors == null) {
			return;
		}
		TableRow row = null;
		for (int i = 0; i < colors.length; i++) {
			if (i % mColumns == 0) {
				row = new TableRow(getContext());
				addView(row);
			}
			ColorPickerSwatch swatch = new ColorPickerSwatch(getContext(), colors[i], colors[i] == selectedColor, mListener);
			TableRow.LayoutParams params = new TableRow.LayoutParams(mSwatchSize, mSwatchSize);
			params.setMargins(mMargin, mMargin, mMargin, mMargin);
			row.addView(swatch, params);
		}
	}
}
