/*
 * Shows a dialog with no window title, inflated from image_header_dialog, with setters that fill
 * its header image, name, sub name and action area from outside. Every setter finds its view
 * through getView(), so callers must wait until the view exists. Before onCreateView has returned,
 * getView() is null and each setter throws.
 */
package eu.soltara.mediacast.dialog.generic;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.soltara.loader.core.ImageLoader;
import eu.soltara.musicmind.R;

/**
 * Dialog with an image header, a name, a sub name and an action area
 * 
 */
public class ImageHeaderDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is set before the dialog is built, which removes the window title so the
        // layout's own header sits at the top.
        setStyle(STYLE_NO_TITLE, 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.image_header_dialog,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    public void setImageHeader(String artUri) {
        ImageView imageView = (ImageView) getView().findViewById(R.id.imageArtElement);
        ImageLoader.getInstance().displayImage(artUri, imageView);
    }

    public void setElementName(String name) {
        TextView nameTW = (TextView) getView().findViewById(R.id.elementName);
        nameTW.setText(name);
    }

    public void setElementSubName(String subName) {
        TextView subNameTW = (TextView) getView().findViewById(R.id.elementSubName);
        subNameTW.setText(subName);
    }

    public void setActionLayout(ViewGroup viewGroup) {
        RelativeLayout actionContainer = (RelativeLayout) getView().findViewById(
                R.id.actionContainerLayout);
        // Each call adds one more view to the container, so two calls stack two action layouts;
        // the passed group must not already have a parent, or addView throws.
        actionContainer.addView(viewGroup);
    }

}
