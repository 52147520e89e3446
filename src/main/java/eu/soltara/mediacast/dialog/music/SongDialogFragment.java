/*
 * Shows the option dialog for one song. The static factories put the song id and two flags (opened
 * from an album, opened from the queue) in the arguments bundle. onViewCreated reads them back and
 * loads the song before the superclass call. The flags choose which rows getActionListLayout
 * offers. The click listener maps the tapped row back to a fixed action number, so the row lists
 * and the switch must change together. Each action is passed to the hosting GenericActivity and
 * the dialog is then dismissed.
 */
package eu.soltara.mediacast.dialog.music;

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
import eu.soltara.mediacast.model.ISong;
import eu.soltara.musicmind.R;

public class SongDialogFragment extends MediaItemOptionsDialogFragment {
    private static final String SONGID_PARAM = "songId";
    private static final String FROMALBUM_PARAM = "fromAlbum";
    private static final String FROMQUEUE_PARAM = "fromQueue";
    /**
     * These four fields are set in onViewCreated from the arguments and the DAO. Until then the
     * click listener and the element getters have nothing to read.
     */
    boolean fromAlbum;
    boolean fromQueue;
    ISong song;
    Long songId;
    private GenericActivity myActivity;
    /**
     * Reads myActivity, songId, song and the flags when a row is tapped, so it depends on onAttach
     * and onViewCreated having run first.
     */
    private AdapterView.OnItemClickListener elementItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes whichever array getActionListLayout returned. action indexes the
            // full seven-entry list, which the switch cases follow in order.
            int action = position;
            // the queue list has no "add to queue" entry
            if (fromQueue && !fromAlbum) {
                // The queue list starts at addToPlaylist, so each row is shifted by one. For
                // example, tapping queue row 3 (openAlbum) becomes action 4, open album. When both
                // flags are set the album list is used, and its rows already line up with actions
                // 0 to 3, so no shift applies.
                action += 1;
            }

            switch (action) {
                case 0: //add to queue
                    myActivity.addSongToQueue(songId, song.getTitle());
                    break;
                case 1: //add to playlist
                    myActivity.addSongToPlaylist(songId, song.getTitle());
                    break;
                case 2: //open artist
                    myActivity.openSongArtist(songId);
                    break;
                case 3: //edit id3
                    myActivity.editId3(songId);
                    break;
                case 4: //open album
                    myActivity.openSongAlbum(songId);
                    break;
                case 5: //set no song
                    myActivity.setNoSong(songId, song.getTitle());
                    break;
                case 6: //delete
                    myActivity.deleteSong(songId, song.getTitle());
                    break;
            }

            // Runs after every tap, whether or not a case matched.
            dismiss();
        }
    };

    public SongDialogFragment() {
    }

    /**
     * Both flags default to false, which gives the full seven-option list.
     */
    public static SongDialogFragment getInstance(Long songId) {
        return getInstance(songId, false);
    }

    public static SongDialogFragment getInstance(Long songId, boolean fromAlbum) {
        return getInstance(songId, fromAlbum, false);
    }

    public static SongDialogFragment getInstance(Long songId, boolean fromAlbum, boolean fromQueue) {
        SongDialogFragment dialog = new SongDialogFragment();
        Bundle bundle = new Bundle();
        // songId must not be null, because putLong takes a primitive and the Long is unboxed here.
        bundle.putLong(SONGID_PARAM, songId);
        bundle.putBoolean(FROMALBUM_PARAM, fromAlbum);
        bundle.putBoolean(FROMQUEUE_PARAM, fromQueue);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a GenericActivity, or this cast throws ClassCastException.
        myActivity = (GenericActivity) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        // getLong returns a primitive, which is boxed into songId.
        songId = arguments.getLong(SONGID_PARAM);
        song = MediaCastDao.getSong(getActivity(), songId);
        fromAlbum = arguments.getBoolean(FROMALBUM_PARAM);
        fromQueue = arguments.getBoolean(FROMQUEUE_PARAM);
        // The fields are filled before the superclass call so they are ready for any override it
        // may invoke.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setActionTop() {
        // The layout may lack this button. In that case there is no edit shortcut, only the list.
        FloatingActionButton actionEdit = (FloatingActionButton) getView().findViewById(R.id.actionOne);
        if (actionEdit != null) {
            actionEdit.setImageResource(R.drawable.ic_pencil_white_24dp);
            actionEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myActivity.editSong(songId);
                    dismiss();
                }
            });
        }
    }

    @Override
    public ListAdapter getActionListLayout() {
        String[] options;
        // The full list is the default. Its order defines action numbers 0 to 6 in the click
        // listener.
        options = new String[]{
                getString(R.string.addToQueue),
                getString(R.string.addToPlaylist),
                getString(R.string.goToArtist),
                getString(R.string.editId3),
                getString(R.string.openAlbum),
                getString(R.string.setNoSong),
                getString(R.string.delete)};
        // fromAlbum is tested first, so it wins when both flags are set. This list keeps actions 0
        // to 3 and drops open album, set no song and delete.
        if (fromAlbum) {
            options = new String[]{
                    getString(R.string.addToQueue),
                    getString(R.string.addToPlaylist),
                    getString(R.string.goToArtist),
                    getString(R.string.editId3)};
        } else if (fromQueue) {
            // The queue variant drops add to queue, open album's neighbours set no song and
            // delete, keeping actions 1 to 4.
            options = new String[]{
                    getString(R.string.addToPlaylist),
                    getString(R.string.goToArtist),
                    getString(R.string.editId3),
                    getString(R.string.openAlbum)};
        }
        ListAdapter adapter = new ArrayAdapter<>(getActivity(),
                R.layout.styled_dialog_listitem, options);
        return adapter;
    }

    @Override
    public AdapterView.OnItemClickListener getActionListClickListener() {
        return elementItemClickListener;
    }

    /**
     * These getters read the song loaded in onViewCreated, so they are only usable after it.
     */
    @Override
    public String getElementName() {
        return song.getTitle();
    }

    @Override
    public String getElementSubName() {
        return song.getAlbumName();
    }

    @Override
    public String getImageUri() {
        return song.getArt();
    }
}
