/*
 * Loads an image record by id, shows its current title in an editable field, and on Confirm stores
 * the new title through the host's saveImage. The record is read in onCreateDialog from the id in
 * the arguments. The same object is edited and passed on, so the host receives the image with its
 * other fields unchanged. The host must be a GenericActivity.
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
import android.widget.EditText;
import android.widget.Toast;

import eu.soltara.mediacast.GenericActivity;
import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.model.Image;
import eu.soltara.musicmind.R;

/**
 * Dialog for renaming an image. The new title is saved through the host GenericActivity.
 */
public class EditImageDialogFragment extends DialogFragment {

    private static final String IMAGEID_EXTRA = "imageId";

    private GenericActivity myActivity;

    public static EditImageDialogFragment getInstance(Long imageId) {
        EditImageDialogFragment dialog = new EditImageDialogFragment();
        Bundle bundle = new Bundle();
        // The Long is unboxed here, so a null id throws.
        bundle.putLong(IMAGEID_EXTRA, imageId);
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
        // The image is fetched again from the argument id each time the dialog is built, for
        // example after rotation.
        final Image image = MediaCastDao.getImage(getActivity(), getArguments().getLong(IMAGEID_EXTRA));

        View view = LayoutInflater.from(myActivity).inflate(R.layout.edit_name_dialog, null);
        final EditText titleView = (EditText) view.findViewById(R.id.title);
        // A null title leaves the field as inflated.
        if (image.getTitle() != null)
            titleView.setText(image.getTitle());

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setTitle(R.string.edit)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String title = titleView.getText().toString();
                        // Titles need at least 3 characters, as for videos.
                        if (title.length() < 3) {
                            Toast.makeText(myActivity, R.string.tooShort, Toast.LENGTH_SHORT).show();
                        } else {
                            image.setTitle(title);
                            myActivity.saveImage(image);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
