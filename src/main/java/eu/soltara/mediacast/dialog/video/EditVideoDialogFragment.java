/*
 * Lets the user rename a video. The factory stores the video id. onCreateDialog loads the video
 * through MediaCastDao and pre-fills a text field with its title. Confirm writes the new title
 * into that loaded object and asks the hosting GenericActivity to save it. Titles shorter than
 * three characters are rejected with a toast, and nothing is saved.
 */
package eu.soltara.mediacast.dialog.video;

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
import eu.soltara.mediacast.model.Video;
import eu.soltara.musicmind.R;

public class EditVideoDialogFragment extends DialogFragment {

    private static final String VIDEOID_EXTRA = "videoId";

    private GenericActivity myActivity;

    public EditVideoDialogFragment() {
    }

    public static EditVideoDialogFragment getInstance(Long videoId) {
        EditVideoDialogFragment dialog = new EditVideoDialogFragment();
        Bundle bundle = new Bundle();
        // videoId must not be null, because putLong unboxes it.
        bundle.putLong(VIDEOID_EXTRA, videoId);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must be a GenericActivity. It is used both to inflate the view and to save.
        myActivity = (GenericActivity) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        final Long videoId = getArguments().getLong(VIDEOID_EXTRA);
        final Video video = MediaCastDao.getVideo(getActivity(), videoId);

        View view = LayoutInflater.from(myActivity).inflate(R.layout.edit_name_dialog, null);
        final EditText titleView = (EditText) view.findViewById(R.id.title);
        // With a null title the field stays empty rather than being given null.
        if(video.getTitle()!=null)
            titleView.setText(video.getTitle());


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setTitle(R.string.editVideo)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String title = titleView.getText().toString();
                        // length counts every character, spaces included. For example, "ab" (2) is
                        // rejected, while "abc" or three spaces pass and are saved.
                        if (title.length() < 3) {
                            Toast.makeText(myActivity, R.string.tooShort, Toast.LENGTH_SHORT).show();
                        } else {
                            // Only the title is changed. Every other field keeps the value loaded
                            // when the dialog was created.
                            video.setTitle(title);
                            myActivity.saveVideo(video);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        return alertDialog;
    }
}
