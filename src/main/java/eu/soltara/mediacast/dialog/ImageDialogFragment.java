/*
 * Options dialog for one stored image, loaded by id: open it with another app, add it to the
 * queue, delete it, or rename it from the floating button at the top. getInstance stores the id,
 * and onViewCreated fetches the Image before handing over to the base class. The getters supply
 * the image's title and art uri. Each action calls the host GenericActivity with the id, title or
 * record, then dismisses.
 */
package eu.soltara.mediacast.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import eu.soltara.mediacast.GenericActivity;
import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.dialog.generic.MediaItemOptionsDialogFragment;
import eu.soltara.mediacast.model.Image;
import eu.soltara.musicmind.R;

/**
 * Options dialog for one image. List positions map to actions on the host GenericActivity.
 */
public class ImageDialogFragment extends MediaItemOptionsDialogFragment {

    private static final String IMAGEID_PARAM = "imageId";
    /**
     * Loaded in onViewCreated; the listener, getters and edit button read it afterwards.
     */
    Image image;
    Long imageId;
    private GenericActivity myActivity;
    private AdapterView.OnItemClickListener elementItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions follow the order of the options array in getActionListLayout.
            switch (position) {
                case 0: //openWith
                    myActivity.openImage(image);
                    break;
                case 1: //add to queue
                    myActivity.addImageToQueue(imageId, image.getTitle());
                    break;
                case 2: //delete
                    myActivity.deleteImage(imageId, image.getTitle());
                    break;
            }
            // Reached for every position, so even a position with no case closes the dialog.
            dismiss();
        }
    };

    public static ImageDialogFragment getInstance(Long imageId) {
        ImageDialogFragment dialog = new ImageDialogFragment();
        Bundle bundle = new Bundle();
        // Unboxes imageId, so a null id throws.
        bundle.putLong(IMAGEID_PARAM, imageId);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        myActivity = (GenericActivity) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        imageId = getArguments().getLong(IMAGEID_PARAM);
        image = MediaCastDao.getImage(getActivity(), imageId);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected String getElementName() {
        return image.getTitle();
    }

    @Override
    protected String getElementSubName() {
        return "";
    }

    @Override
    protected String getImageUri() {
        // Supplies the art uri as this dialog's image.
        return image.getArt();
    }

    @Override
    protected ListAdapter getActionListLayout() {
        String[] options = new String[]{
                getString(R.string.openWith),
                getString(R.string.addToQueue),
                getString(R.string.delete)};
        return new ArrayAdapter<>(getActivity(), R.layout.styled_dialog_listitem, options);
    }

    @Override
    public AdapterView.OnItemClickListener getActionListClickListener() {
        return elementItemClickListener;
    }

    @Override
    public void setActionTop() {
        // The layout may lack this button; in that case no edit action is offered and nothing else
        // changes.
        FloatingActionButton actionEdit = (FloatingActionButton) getView().findViewById(R.id.actionOne);
        if (actionEdit != null) {
            actionEdit.setImageResource(R.drawable.ic_pencil_white_24dp);
            actionEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host receives only the id, and this dialog closes straight away.
                    myActivity.editImage(imageId);
                    dismiss();
                }
            });
        }
    }
}
