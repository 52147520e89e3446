/*
 * Shows a palette of colour swatches built from the colours passed in, lets the user move the
 * selection, and on Confirm hands the uri and the selected colour to the host's setColorUri.
 * getInstance packs everything into the arguments, onAttach keeps the host, onCreateDialog builds
 * the palette from those arguments, and onColorSelected redraws it on each tap. Cancel discards
 * the choice. The host must be a GenericActivity, since onAttach casts to it.
 */
package eu.soltara.mediacast.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import java.util.Arrays;

import com.android.colorpicker.ColorPickerPalette;
import com.android.colorpicker.ColorPickerSwatch;

import eu.soltara.mediacast.GenericActivity;
import eu.soltara.musicmind.R;

/**
 * Lets the user pick one of an image's dominant colours for an album or artist; the choice is
 * kept for the image's cache uri through the host GenericActivity.
 */
public class ChangeColorDialogFragment extends DialogFragment implements ColorPickerSwatch.OnColorSelectedListener {

    private static final String URI_EXTRA = "uri";
    private static final String COLORS_EXTRA = "colors";
    private static final String SELECTED_EXTRA = "selectedColor";
    private static final String COLUMNS_EXTRA = "columns";
    private static final String SIZE_EXTRA = "size";

    /**
     * Host set in onAttach; the Confirm click calls back into it.
     */
    private GenericActivity myActivity;
    private ColorPickerPalette mPalette;
    /**
     * Selection drawn in the palette and sent on Confirm; it starts from the argument and changes
     * with each tap.
     */
    private int mSelectedColor;

    public static ChangeColorDialogFragment getInstance(String uri, int[] colors, Integer selectedColor, int columns, int size) {
        ChangeColorDialogFragment dialog = new ChangeColorDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(URI_EXTRA, uri);
        // Places of the palette where no colour was found hold 0: only the colours found are shown.
        int[] found = new int[colors.length];
        int count = 0;
        for (int color : colors) {
            if (color != 0) {
                found[count++] = color;
            }
        }
        // Trims to the colours kept, so {red, 0, blue} gives a two-entry array.
        bundle.putIntArray(COLORS_EXTRA, Arrays.copyOf(found, count));
        // selectedColor is unboxed here, so it must not be null.
        bundle.putInt(SELECTED_EXTRA, selectedColor);
        bundle.putInt(COLUMNS_EXTRA, columns);
        bundle.putInt(SIZE_EXTRA, size);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        myActivity = (GenericActivity) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        mSelectedColor = args.getInt(SELECTED_EXTRA);
        View view = LayoutInflater.from(myActivity).inflate(R.layout.change_color_dialog, null);
        mPalette = (ColorPickerPalette) view.findViewById(R.id.color_picker);
        mPalette.init(args.getInt(SIZE_EXTRA), args.getInt(COLUMNS_EXTRA), this);
        mPalette.drawPalette(args.getIntArray(COLORS_EXTRA), mSelectedColor);
        return new AlertDialog.Builder(myActivity)
                .setView(view)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        myActivity.setColorUri(args.getString(URI_EXTRA), mSelectedColor);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    @Override
    public void onColorSelected(int color) {
        mSelectedColor = color;
        // Redrawing with the same colours and the new selection marks the tapped swatch as
        // selected.
        mPalette.drawPalette(getArguments().getIntArray(COLORS_EXTRA), mSelectedColor);
    }
}
