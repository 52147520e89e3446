/*
 * Options dialog for one entry of the folders screen, loaded by id. getInstance stores the id, and
 * onViewCreated reads it and fetches the LocalFile before handing over to the base class.
 * getActionListLayout chooses the options by whether the entry is a folder. The click listener
 * turns the tapped position into a call on the host GenericActivity with the id and title, then
 * closes the dialog.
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
import eu.soltara.mediacast.model.LocalFile;
import eu.soltara.musicmind.R;

/**
 * Options dialog for a file or a folder of the folders screen: add it, or its folder's files, to the
 * queue or to a playlist.
 */
public class FileDialogFragment extends MediaItemOptionsDialogFragment {

    private static final String FILEID_PARAM = "fileId";
    /**
     * Fetched in onViewCreated; the listener and getters read it, so they assume it is set.
     */
    LocalFile file;
    Long fileId;
    private GenericActivity myActivity;
    private AdapterView.OnItemClickListener elementItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A folder offers only its songs for a playlist; a file offers itself for the queue
            // and a playlist, and its folder's files of its type for the queue.
            if (file.isDirectory()) {
                myActivity.addFolderToPlaylist(fileId, file.getTitle());
            } else if (position == 0) {
                myActivity.addFileToQueue(fileId, file.getTitle());
            } else if (position == 1) {
                // The folder call is given the file's own id, not a folder id.
                myActivity.addFolderToQueue(fileId, file.getTitle());
            } else {
                myActivity.addFileToPlaylist(fileId, file.getTitle());
            }
            dismiss();
        }
    };

    public static FileDialogFragment getInstance(Long fileId) {
        FileDialogFragment dialog = new FileDialogFragment();
        Bundle bundle = new Bundle();
        // Unboxes fileId, so it must not be null.
        bundle.putLong(FILEID_PARAM, fileId);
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
        fileId = getArguments().getLong(FILEID_PARAM);
        file = MediaCastDao.getLocalFile(getActivity(), fileId);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected String getElementName() {
        return file.getTitle();
    }

    @Override
    protected String getElementSubName() {
        // Entries show no sub-name.
        return "";
    }

    @Override
    protected String getImageUri() {
        return null;
    }

    @Override
    protected ListAdapter getActionListLayout() {
        // The order here must match the positions tested in the listener: 0 adds to the queue, 1
        // adds the folder to the queue, 2 adds to a playlist.
        String[] options = file.isDirectory() ? new String[]{getString(R.string.addToPlaylist)}
                : new String[]{getString(R.string.addToQueue), getString(R.string.addAllToQueue), getString(R.string.addToPlaylist)};
        return new ArrayAdapter<>(getActivity(), R.layout.styled_dialog_listitem, options);
    }

    @Override
    public AdapterView.OnItemClickListener getActionListClickListener() {
        return elementItemClickListener;
    }
}
