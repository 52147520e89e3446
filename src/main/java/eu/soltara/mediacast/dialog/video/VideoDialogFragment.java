/*
 * Shows the option dialog for one video. The factory stores the video id, and onViewCreated loads
 * the Video through MediaCastDao before the superclass call. The list always has three rows: open
 * with, add to queue and delete. The tapped row position directly selects a call on the hosting
 * GenericActivity, after which the dialog is dismissed. A floating button, when the layout has
 * one, opens the video editor.
 */
package eu.soltara.mediacast.dialog.video;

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
import eu.soltara.mediacast.model.Video;
import eu.soltara.musicmind.R;

public class VideoDialogFragment extends MediaItemOptionsDialogFragment {

    private static final String VIDEOID_PARAM = "videoId";
    /**
     * Loaded in onViewCreated, so the click listener and the getters depend on that having run.
     */
    Video video;
    Long videoId;
    private GenericActivity myActivity;
    /**
     * Case numbers are the row positions of the options array in getActionListLayout, so the two
     * must keep the same order.
     */
    private AdapterView.OnItemClickListener elementItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0: //openWith
                    // Passes the whole loaded Video, while the other actions pass the id and
                    // title.
                    myActivity.openVideo(video);
                    break;
                case 1: //add to queue
                    myActivity.addVideoToQueue(videoId, video.getTitle());
                    break;
                case 2: //delete
                    myActivity.deleteVideo(videoId, video.getTitle());

                    break;
            }

            // Dismisses after every tap, matched or not.
            dismiss();
        }
    };

    public VideoDialogFragment() {
    }

    public static VideoDialogFragment getInstance(Long videoId) {
        VideoDialogFragment dialog = new VideoDialogFragment();
        Bundle bundle = new Bundle();
        // videoId must not be null, because putLong unboxes it.
        bundle.putLong(VIDEOID_PARAM, videoId);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a GenericActivity, or this cast throws.
        myActivity = (GenericActivity) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        videoId = arguments.getLong(VIDEOID_PARAM);
        // Loaded before the superclass call so the getters below have a video to read.
        video = MediaCastDao.getVideo(getActivity(), videoId);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected String getElementName() {
        return video.getTitle();
    }

    @Override
    protected String getElementSubName() {
        // Always empty, so no secondary line is supplied for videos.
        return "";
    }

    @Override
    protected String getImageUri() {
        return video.getArt();
    }

    @Override
    protected ListAdapter getActionListLayout() {
        final String[] options;
        // There is no variant here, unlike song options. The position maps one-to-one to the
        // switch cases.
        options = new String[]{
                getString(R.string.openWith),
                getString(R.string.addToQueue),
                getString(R.string.delete)};

        ListAdapter adapter = new ArrayAdapter<>(getActivity(),
                R.layout.styled_dialog_listitem, options);
        return adapter;
    }

    @Override
    public AdapterView.OnItemClickListener getActionListClickListener() {
        return elementItemClickListener;
    }

    @Override
    public void setActionTop() {
        FloatingActionButton actionEdit = (FloatingActionButton) getView().findViewById(R.id.actionOne);
        // If the layout lacks the button, editing is unavailable from this dialog.
        if (actionEdit != null) {
            actionEdit.setImageResource(R.drawable.ic_pencil_white_24dp);
            actionEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myActivity.editVideo(videoId);
                    dismiss();
                }
            });
        }
    }
}
