/*
 * Shows one queue entry's options dialog, which offers a single Delete action. getInstance packs
 * the media id, a queue position and a now-playing flag into the arguments. onViewCreated reads
 * the id and loads the entry through MediaCastDao before the base class builds its view, and the
 * title and subtitle getters read that entry and flag. Picking Delete hands the id, title and
 * position to the host activity, which must be a GenericActivity, and every click dismisses the
 * dialog.
 */
package eu.soltara.mediacast.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import eu.soltara.mediacast.GenericActivity;
import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.dialog.generic.MediaItemOptionsDialogFragment;
import eu.soltara.mediacast.model.IPlayable;
import eu.soltara.musicmind.R;

/**
 * Options dialog for one queue entry: removing it, with undo. The queue position is the one the
 * player is to keep once the entry is gone (-1 to leave it).
 */
public class QueueDialogFragment extends MediaItemOptionsDialogFragment {

    /**
     * These keys name the fragment arguments, which survive recreation of the fragment, so the
     * values are read back from there rather than kept only in fields.
     */
    private static final String MEDIAID_PARAM = "mediaId";
    private static final String POSITION_PARAM = "queuePosition";
    private static final String PLAYING_PARAM = "isCurrentPlaying";
    IPlayable media;
    Long mediaId;
    private GenericActivity myActivity;
    /**
     * Row 0 is the only row the adapter from getActionListLayout offers, so any other position
     * just dismisses.
     */
    private AdapterView.OnItemClickListener elementItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) { //delete
                // The position is passed on unchanged from the arguments, as computed by whoever
                // created the dialog.
                myActivity.removeSongFromQueue(mediaId, media.getTitle(), getArguments().getInt(POSITION_PARAM));
            }
            dismiss();
        }
    };

    public static QueueDialogFragment getInstance(Long mediaId, int queuePosition, boolean isCurrentPlaying) {
        QueueDialogFragment dialog = new QueueDialogFragment();
        Bundle bundle = new Bundle();
        // putLong unboxes mediaId, so a null id throws NullPointerException here.
        bundle.putLong(MEDIAID_PARAM, mediaId);
        bundle.putInt(POSITION_PARAM, queuePosition);
        bundle.putBoolean(PLAYING_PARAM, isCurrentPlaying);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity is not a GenericActivity.
        myActivity = (GenericActivity) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mediaId = getArguments().getLong(MEDIAID_PARAM);
        // Loaded before super.onViewCreated so that media is already set when anything the base
        // class calls from there reads it.
        media = MediaCastDao.getQueueMedia(getActivity(), mediaId);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected String getElementName() {
        // Throws NullPointerException if called before onViewCreated has loaded media.
        return media.getTitle();
    }

    @Override
    protected String getElementSubName() {
        // The subtitle is empty when the entry is not the one playing.
        return getArguments().getBoolean(PLAYING_PARAM) ? getString(R.string.nowPlaying) : "";
    }

    @Override
    protected String getImageUri() {
        return null;
    }

    @Override
    protected ListAdapter getActionListLayout() {
        return new ArrayAdapter<>(getActivity(), R.layout.styled_dialog_listitem,
                new String[]{getString(R.string.delete)});
    }

    @Override
    public AdapterView.OnItemClickListener getActionListClickListener() {
        return elementItemClickListener;
    }
}
