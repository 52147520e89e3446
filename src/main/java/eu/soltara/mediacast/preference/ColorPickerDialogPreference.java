/*
 * Lets the user pick the app colour from a nine-swatch palette shown in a dialog, storing the
 * choice under the "color" preference as the swatch's index written as a string. Binding the
 * dialog builds the colour array, marks the swatch for the stored index and draws the palette.
 * Clicks only move the selection in memory, and the index is looked up and committed only when the
 * dialog closes positively.
 */
package eu.soltara.mediacast.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.android.colorpicker.ColorPickerPalette;
import com.android.colorpicker.ColorPickerSwatch;

import eu.soltara.musicmind.R;

public class ColorPickerDialogPreference extends DialogPreference implements
		ColorPickerSwatch.OnColorSelectedListener {

	private int mSelectedColor;
	private int[] mColors;
	/**
	 * Nine swatches in three columns give a three-by-three grid.
	 */
	private int mColumns = 3;
	private int mSize = 1;
	private ColorPickerPalette mPalette;

	public ColorPickerDialogPreference(final Context context,
			final AttributeSet attrs) {
		super(context, attrs);
		setPersistent(true);
	}

	public ColorPickerDialogPreference(final Context context,
			final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setPersistent(true);
	}

	@Override
	protected void onBindDialogView(final View view) {
		super.onBindDialogView(view);
		final Resources resource = getContext().getResources();
		// The array order is the stored index: "3" selects purple and "5" teal, so reordering
		// these lines changes the colour that every saved index means.
		mColors = new int[9];
		mColors[0] = resource.getColor(R.color.actionbar_background_blue);
		mColors[1] = resource.getColor(R.color.actionbar_background_green);
		mColors[2] = resource.getColor(R.color.actionbar_background_red);
		mColors[3] = resource.getColor(R.color.actionbar_background_purple);
		mColors[4] = resource
				.getColor(R.color.actionbar_background_deep_purple);
		mColors[5] = resource.getColor(R.color.actionbar_background_teal);
		mColors[6] = resource.getColor(R.color.actionbar_background_pink);
		mColors[7] = resource.getColor(R.color.actionbar_background_grey);
		mColors[8] = resource.getColor(R.color.actionbar_background_dark_grey);
		// Reads the index from preferences, "2" (red) when unset; the stored value must parse as
		// an integer from 0 to 8.
		mSelectedColor = mColors[getPreferenceColor()];
		mPalette = (ColorPickerPalette) view.findViewById(R.id.color_picker);
		mPalette.init(mSize, mColumns, this);
		if (mColors != null) {
			showPaletteView();
		}
	}

	private int getPreferenceColor() {
		final String mainColor = PreferenceManager
				.getDefaultSharedPreferences(getContext()).getString("color",
						"2");
		return Integer.parseInt(mainColor);
	}

	/**
	 * Linear search from a colour int back to its index; a colour not in the array maps to 0, and
	 * if two resources resolve to the same value the first index wins.
	 */
	private int getPaletteColorPosition(final int selectedColor) {
		for (int i = 0; i < mColors.length; i++) {
			if (selectedColor == mColors[i]) {
				return i;
			}
		}
		return 0;
	}

	@Override
	protected void onDialogClosed(final boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// Cancelling discards any swatch clicked since the dialog opened.
		if (positiveResult) {
			final int mainColor = getPaletteColorPosition(mSelectedColor);
			final SharedPreferences.Editor editor = getEditor();
			editor.putString("color", String.valueOf(mainColor));
			editor.commit();

		}
	}

	@Override
	protected View onCreateDialogView() {
		final View view = LayoutInflater.from(getContext()).inflate(
				R.layout.change_color_dialog, null);
		return view;
	}

	@Override
	public void onColorSelected(final int color) {
		// Redraws only on a real change so the check mark moves to the new swatch; nothing is
		// saved here.
		if (color != mSelectedColor) {
			mSelectedColor = color;
			mPalette.drawPalette(mColors, mSelectedColor);
		}
	}

	public void showPaletteView() {
		if (mPalette != null) {
			refreshPalette();
			mPalette.setVisibility(View.VISIBLE);
		}
	}

	private void refreshPalette() {
		if (mPalette != null && mColors != null) {
			mPalette.drawPalette(mColors, mSelectedColor);
		}
	}
}
