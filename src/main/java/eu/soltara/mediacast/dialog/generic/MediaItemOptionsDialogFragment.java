/*
 * Template for title-less dialogs that show a media item's header, name, sub name and a list of
 * actions. Subclasses supply the data through the abstract getters and may override getLayoutType,
 * setBackgroundHeader and setActionTop. onViewCreated then fills the inflated view in a fixed
 * order, starting with the header and ending with the list click listener.
 */
package eu.soltara.mediacast.dialog.generic;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import eu.soltara.musicmind.R;

/**
 * Dialog showing a media item's name, sub name and a list of actions
 * 
 */
public abstract class MediaItemOptionsDialogFragment extends DialogFragment {

    private final static String TAG = MediaItemOptionsDialogFragment.class.getCanonicalName();

    protected final static int LAYOUT_TYPE_GENERAL = R.layout.media_item_options_dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A subclass can swap the layout through getLayoutType, but any replacement must still
        // contain elementName, elementSubName and actionsListView, because the setters look them
        // up by id.
        int layoutId = getLayoutType();
        return inflater.inflate(layoutId, container, false);
    }

    protected int getLayoutType() {
        return LAYOUT_TYPE_GENERAL;
    }

    protected void setActionTop() {
        // The actionOne button is optional in the layout: when it is found it is hidden by
        // default, and layouts without it pass the null check untouched.
        FloatingActionButton actionButton = (FloatingActionButton) getView().findViewById(
                R.id.actionOne);
        if (actionButton != null)
            actionButton.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A single try covers all six steps. An exception in any step, such as a missing view id,
        // skips every step after it and is only logged at debug level, so the dialog still shows,
        // partly filled.
        try {
            setBackgroundHeader(getImageUri());
            setElementName(getElementName());
            setElementSubName(getElementSubName());
            setActionTop();
            setActionListLayout();
            setActionListClickListener();
        } catch (Exception e) {
            Log.d(TAG, "onViewCreated", e);
        }

    }

    protected void setBackgroundHeader(String artUri) {
        // no header image by default
    }

    protected void setElementName(String name) {
        TextView nameTW = (TextView) getView().findViewById(R.id.elementName);
        nameTW.setText(name);
    }

    protected void setElementSubName(String subName) {
        TextView subNameTW = (TextView) getView().findViewById(R.id.elementSubName);
        subNameTW.setText(subName);
    }

    /**
     * The adapter and the click listener are set in separate steps, and each step finds the list
     * again by id.
     */
    protected void setActionListLayout() {
        ListView actionsListView = (ListView) getView().findViewById(R.id.actionsListView);
        actionsListView.setAdapter(getActionListLayout());
    }

    protected void setActionListClickListener() {
        ListView actionsListView = (ListView) getView().findViewById(R.id.actionsListView);
        actionsListView.setOnItemClickListener(getActionListClickListener());
    }

    protected abstract ListAdapter getActionListLayout();

    protected abstract AdapterView.OnItemClickListener getActionListClickListener();

    protected abstract String getImageUri();

    protected abstract String getElementName();

    protected abstract String getElementSubName();
}
