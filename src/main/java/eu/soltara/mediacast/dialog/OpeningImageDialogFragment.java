package eu.soltara.mediacast.dialog;

import android.os.Bundle;
import android.view.View;

import eu.soltara.mediacast.dialog.video.OpeningVideoDialogFragment;

/**
 * The opening dialog of a video, for an image: the same Play and Queue results go to the target
 * fragment, and the sub-name (the image's size) is shown as it is given.
 */
public class OpeningImageDialogFragment extends OpeningVideoDialogFragment {

    public static OpeningImageDialogFragment getInstance(String imageArtUri,
                                                         String elementName,
                                                         String elementSubName,
                                                         int elementPosition) {
        OpeningImageDialogFragment imageDialog = new OpeningImageDialogFragment();
        imageDialog.setArguments(OpeningVideoDialogFragment.getInstance(imageArtUri, elementName,
                elementSubName, elementPosition).getArguments());
        return imageDialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setElementSubName(getArguments().getString("elementSubName"));
    }
}
