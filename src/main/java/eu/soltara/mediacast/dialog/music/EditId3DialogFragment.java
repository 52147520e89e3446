/*
 * Edits the ID3 tags of one song file. onCreateDialog loads the song record by id, reads the
 * file's tags into a fresh Mp3Song through getId3TagSong, and prefills six fields from it. On
 * confirm the field texts are written into that Mp3Song, which is passed with the song record to
 * the host's saveId3. The song id arrives in the fragment arguments, and the host must be a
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

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import eu.soltara.mediacast.GenericActivity;
import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.model.Mp3Song;
import eu.soltara.mediacast.model.Song;
import eu.soltara.musicmind.R;

public class EditId3DialogFragment extends DialogFragment {

  private GenericActivity myActivity;

private static final String SONGID_EXTRA = "songId";
	
	/**
	 * songId must not be null, since putLong unboxes it.
	 */
	public static EditId3DialogFragment getInstance(Long songId){
		EditId3DialogFragment dialog = new EditId3DialogFragment();
		//pass value to dialog
		Bundle args = new Bundle();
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
    // Tags are read when the dialog is built, so an unreadable file gives an Mp3Song holding only
    // what was read, and the matching fields start empty.
    final Mp3Song mp3Song = getId3TagSong(song);
    //the dialog layout
    View dialogContainer= LayoutInflater.from(myActivity).inflate(R.layout.edit_id3_dialog, null);
    //get the fields
    final EditText titleView = (EditText)dialogContainer.findViewById(R.id.title);
    final EditText albumView = (EditText)dialogContainer.findViewById(R.id.album);
    final EditText artistView = (EditText)dialogContainer.findViewById(R.id.artist);
    final EditText genreView = (EditText)dialogContainer.findViewById(R.id.genre);
    final EditText trackView = (EditText)dialogContainer.findViewById(R.id.track);
    final EditText yearView = (EditText)dialogContainer.findViewById(R.id.year);
    //set values
    if (mp3Song.getTitle() != null) {
    	titleView.setText(mp3Song.getTitle());
    }
    if (mp3Song.getAlbumName() != null) {
      albumView.setText(mp3Song.getAlbumName());
    }
    if (mp3Song.getArtistName() != null) {
      artistView.setText(mp3Song.getArtistName());
    }
    if (mp3Song.getGenre() != null) {
      genreView.setText(mp3Song.getGenre());
    }
    if (mp3Song.getTrack() != null) {
      trackView.setText(mp3Song.getTrack());
    }
    // A year of 0 or less counts as unknown and leaves the field empty, which matches the 0 stored
    // on confirm when the field does not parse.
    if (mp3Song.getYear() >0) {
      yearView.setText(String.valueOf(mp3Song.getYear()));
    }
    //build dialog
    return new AlertDialog.Builder(getActivity())
    .setView(dialogContainer)
    .setTitle(R.string.editId3)
    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface arg0, int arg1) {
    	  String titleVal = titleView.getText().toString();
				String albumVal = albumView.getText().toString();
				String artistVal = artistView.getText().toString();
				String genreVal = genreView.getText().toString();
				String trackVal = trackView.getText().toString();
				String yearVal = yearView.getText().toString();
				// Every text field is stored as typed, so clearing a field sets that Mp3Song value
				// to an empty string, not null.
				mp3Song.setTitle(titleVal);
				mp3Song.setAlbumName(albumVal);
				mp3Song.setArtistName(artistVal);
				mp3Song.setGenre(genreVal);
				mp3Song.setTrack(trackVal);
				// An empty or non-numeric year, for example "19x5", makes parseInt throw
				// NumberFormatException, and the year is stored as 0.
				try {
				  int year = Integer.parseInt(yearVal);
				mp3Song.setYear(year);
				} catch (Exception e){
				  mp3Song.setYear(0);
				}
				myActivity.saveId3(mp3Song, song);
      }
    })
    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        // User cancelled the dialog
    	  EditId3DialogFragment.this.dismiss();
      }
    })
    .create();
  }

	/**
	 * Prefers the ID3v2 tag and falls back to ID3v1 only when there is no v2 tag; with neither
	 * tag, or when opening the file throws, every field stays at its Mp3Song default.
	 */
	public Mp3Song getId3TagSong(Song song){
	  Mp3Song mp3Song = new Mp3Song();
		try{
			Mp3File mp3file = new Mp3File(song.getFilePath());
			if (mp3file.hasId3v2Tag()) {
				ID3v2 id3v2Tag = mp3file.getId3v2Tag();
				mp3Song.setTitle(id3v2Tag.getTitle());
				mp3Song.setAlbumName(id3v2Tag.getAlbum());
				mp3Song.setArtistName(id3v2Tag.getArtist());
				mp3Song.setGenre(id3v2Tag.getGenreDescription());
				// The track is read before the year is parsed, so a missing or non-numeric year
				// ends the read with only the year unset.
				mp3Song.setTrack(id3v2Tag.getTrack());
				// A null or non-numeric year string makes parseInt throw, and the catch below
				// leaves the year at its default.
				mp3Song.setYear(Integer.parseInt(id3v2Tag.getYear()));
			}
			else if (mp3file.hasId3v1Tag()) {
				ID3v1 id3v1Tag = mp3file.getId3v1Tag();
				mp3Song.setTitle(id3v1Tag.getTitle());
				mp3Song.setAlbumName(id3v1Tag.getAlbum());
				mp3Song.setArtistName(id3v1Tag.getArtist());
				mp3Song.setGenre(id3v1Tag.getGenreDescription());
				mp3Song.setTrack(id3v1Tag.getTrack());
				// Same order as the v2 branch, so a bad v1 year likewise loses only the year.
				mp3Song.setYear(Integer.parseInt(id3v1Tag.getYear()));
			}
		}
		catch (Exception ex){
			// unreadable file or tag: keep whatever was read so far
		}
		return mp3Song;
		
	}

}
