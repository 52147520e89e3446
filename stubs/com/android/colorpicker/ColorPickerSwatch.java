/*
 * Stand-in for the colour picker library's ColorPickerSwatch (no registry serves it here): a round
 * swatch of one colour, ringed when it is the chosen one, that reports its colour when tapped.
 */
package com.android.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class ColorPickerSwatch extends View implements View.OnClickListener {
	private final int mColor;
	private final OnColorSelectedListener mListener;

	public interface OnColorSelectedListener {
		void onColorSelected(int color);
	}

	public ColorPickerSwatch(Context context, int color, boolean checked, OnColorSelectedListener listener) {
		super(context);
		mColor = color;
		mListener = listener;
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(color);
		if (checked) {
			// A ring that stands out from the swatch: dark on light colours, white on dark ones.
			boolean light = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 > 160;
			circle.setStroke(Math.round(4 * getResources().getDisplayMetrics().density), light ? Color.DKGRAY : Color.WHITE);
		}
		setBackground(circle);
		setSelected(checked);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			mListener.onColorSelected(mColor);
		}
	}
}
