/*
 * Names a playlist, either new or already stored, which is passed in whole as a Parcelable
 * argument. onCreateDialog prefills the name and picks the title by whether the playlist already
 * has an id. On confirm the renamed playlist goes to the host's savePlaylist; the host must be a
 * GenericActivity.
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
import android.widget.Toast;

import eu.soltara.mediacast.GenericActivity;
import eu.soltara.mediacast.model.PlayList;
import eu.soltara.musicmind.R;

public class EditPlaylistDialogFragment extends DialogFragment {

  private GenericActivity myActivity;
  private static final String PLAYLIST_EXTRA = "playlist";
  
  /**
   * The playlist is put in the arguments as a Parcelable, so PlayList must implement Parcelable
   * for this to compile and for the arguments to be restored.
   */
  public static EditPlaylistDialogFragment getInstance(PlayList playlist){
    EditPlaylistDialogFragment dialog = new EditPlaylistDialogFragment();
    //pass value to dialog
    Bundle args = new Bundle();
    args.putParcelable(PLAYLIST_EXTRA, playlist);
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
    final PlayList playlist = (PlayList) getArguments().get(PLAYLIST_EXTRA);
    //the dialog layout
    View dialogContainer= LayoutInflater.from(myActivity).inflate(R.layout.edit_name_dialog, null);
    //get the fields
    final EditText titleView = (EditText)dialogContainer.findViewById(R.id.title);
    //set values
    if (playlist.getName() != null) {
      titleView.setText(playlist.getName());
    }
    //build dialog
    final AlertDialog.Builder editArtistDialogBuilder = new AlertDialog.Builder(getActivity())
    .setView(dialogContainer)
    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface arg0, int arg1) {
        String name = titleView.getText().toString();
        // Playlist names need at least three characters, one more than artist names; "ab" only
        // shows a toast, and the dialog closes anyway without saving.
        if (name.length()<3){
          Toast.makeText(myActivity, R.string.tooShort, Toast.LENGTH_SHORT).show();
        }
        else {
          playlist.setName(name);
          myActivity.savePlaylist(playlist);
        }
      }
    })
    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        // User cancelled the dialog
        EditPlaylistDialogFragment.this.dismiss();
      }
    });
    // A null or non-positive id selects the add title and a positive one the edit title; for
    // example id 7 gives edit and id 0 gives add.
    if ((playlist.getId()!=null) && (playlist.getId() > 0)){
      editArtistDialogBuilder.setTitle(R.string.editPlaylist);
    }
    else {
      editArtistDialogBuilder.setTitle(R.string.addPlaylist);
    }
    
    //create and return the dialog
    return editArtistDialogBuilder.create();
  }

}
