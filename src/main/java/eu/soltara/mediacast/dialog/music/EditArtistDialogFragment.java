/*
 * Shows a dialog for renaming one artist: the artist id travels in the fragment arguments,
 * onCreateDialog loads the artist from MediaCastDao and prefills a single text field, and the
 * confirm button passes the renamed artist to the host's saveArtist. The host must be a
 * GenericActivity, since onAttach casts it and the confirm handler calls it.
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
import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.model.Artist;
import eu.soltara.musicmind.R;

public class EditArtistDialogFragment extends DialogFragment {

  private GenericActivity myActivity;
  private static final String ARTISTID_EXTRA = "artistId";
  	
	/**
	 * Stores the id under ARTISTID_EXTRA in the arguments so it is still there when the fragment
	 * is recreated; artistId must not be null, because putLong unboxes it.
	 */
	public static EditArtistDialogFragment getInstance(Long artistId){
		EditArtistDialogFragment dialog = new EditArtistDialogFragment();
		//pass value to dialog
		Bundle args = new Bundle();
		args.putLong(ARTISTID_EXTRA, artistId);
		dialog.setArguments(args);
		return dialog;
	}
	
  @Override
  public void onAttach(Activity activity) {
      super.onAttach(activity);
      // Used for inflation and by the confirm handler; a host that is not a GenericActivity fails
      // here with ClassCastException.
      myActivity=(GenericActivity)activity;
  }
  
	@Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Use the Builder class for convenient dialog construction
    Long artistId=getArguments().getLong(ARTISTID_EXTRA);
    // The loaded artist is changed in place and passed back whole, so its fields other than the
    // name keep their stored values.
    final Artist artist = MediaCastDao.getArtist(getActivity(), artistId);
    //the dialog layout
    View dialogContainer= LayoutInflater.from(myActivity).inflate(R.layout.edit_name_dialog, null);
    //get the fields
    final EditText titleView = (EditText)dialogContainer.findViewById(R.id.title);
    //set values
    if (artist.getName() != null) {
    	titleView.setText(artist.getName());
    }
    //build dialog
    AlertDialog.Builder editArtistDialogBuilder = new AlertDialog.Builder(getActivity())
    .setView(dialogContainer)
    .setTitle(R.string.editArtist)
    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface arg0, int arg1) {
    		String name = titleView.getText().toString();
    		// A name of fewer than two characters, for example "A", only shows a toast; the dialog
    		// still closes on the button press and nothing is saved.
    		if (name.length()<2){
    			Toast.makeText(myActivity, R.string.tooShort, Toast.LENGTH_SHORT).show();
    		}
    		else {
    			artist.setName(name);
    			myActivity.saveArtist(artist);
    		}
      }
    })
    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        // User cancelled the dialog
    	  EditArtistDialogFragment.this.dismiss();
      }
    });
    //create and return the dialog
    return editArtistDialogBuilder.create();
  }

}
