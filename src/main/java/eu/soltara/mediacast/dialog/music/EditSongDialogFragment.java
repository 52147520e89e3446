/*
 * Edits the title, album and artist of one song record. The song id travels in the fragment
 * arguments; onCreateDialog loads the song from MediaCastDao and prefills three fields with its
 * non-null values. The confirm button writes all three back into the same Song object and passes
 * it to the host's saveSong. The host must be a GenericActivity, as onAttach casts it.
 */
package eu.soltara.mediacast.dialog.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import eu.soltara.mediacast.GenericActivity;
import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.model.Song;
import eu.soltara.musicmind.R;

public class EditSongDialogFragment extends DialogFragment {

  private GenericActivity myActivity;

  private static final String SONGID_EXTRA = "songId";
  
  public static EditSongDialogFragment getInstance(Long songId){
	  EditSongDialogFragment dialog = new EditSongDialogFragment();
    //pass value to dialog
    Bundle args = new Bundle();
    // songId is unboxed here, so it must not be null.
    args.putLong(SONGID_EXTRA, songId);
    dialog.setArguments(args);
    return dialog;
  }
  
  @Override
  public void onAttach(Activity activity) {
      super.onAttach(activity);
      myActivity=(GenericActivity)activity;
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Use the Builder class for convenient dialog construction
    Long songId=getArguments().getLong(SONGID_EXTRA);
    final Song song = MediaCastDao.getSong(getActivity(), songId);
    //the dialog layout
    View dialogContainer= LayoutInflater.from(myActivity).inflate(R.layout.edit_song_dialog, null);
    //get the fields
    final EditText titleView = (EditText)dialogContainer.findViewById(R.id.title);
    final EditText albumView = (EditText)dialogContainer.findViewById(R.id.album);
    final EditText artistView = (EditText)dialogContainer.findViewById(R.id.artist);
    //set values
    if (song.getTitle() != null) {
      titleView.setText(song.getTitle());
    }
    if (song.getAlbumName() != null) {
      albumView.setText(song.getAlbumName());
    }
    if (song.getArtistName() != null) {
      artistView.setText(song.getArtistName());
    }
    //build dialog
    AlertDialog.Builder editSongDialogBuilder = new AlertDialog.Builder(getActivity())
    .setView(dialogContainer)
    .setTitle(R.string.editSong)
    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface arg0, int arg1) {
        // Unlike the artist and playlist dialogs there is no length check: all three fields are
        // stored as typed, empty strings included, and fields of the song not shown on the form
        // keep their loaded values.
        String title = titleView.getText().toString();
        String album = albumView.getText().toString();
        String artist = artistView.getText().toString();
        song.setTitle(title);
        song.setAlbumName(album);
        song.setArtistName(artist);
        myActivity.saveSong(song);
      }
    })
    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      // Cancel dismisses without touching the loaded song.
      public void onClick(DialogInterface dialog, int id) {
        // User cancelled the dialog
        EditSongDialogFragment.this.dismiss();
      }
    });
    //create and return the dialog
    return editSongDialogBuilder.create();
  }

}
