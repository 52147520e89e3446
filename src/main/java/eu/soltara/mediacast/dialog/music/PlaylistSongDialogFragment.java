/*
 * Offers actions for one song as it appears in a playlist, inside the shared media-item options
 * dialog. The arguments carry both the playlist id and the song id. onViewCreated loads the song,
 * whose title, album name and art fill the dialog header through the getters. The four actions go
 * to the GenericActivity host; the queue and remove actions send the playlist id along with the
 * song id and title.
 */
package eu.soltara.mediacast.dialog.music;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import eu.soltara.mediacast.GenericActivity;
import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.dialog.generic.MediaItemOptionsDialogFragment;
import eu.soltara.mediacast.model.Song;
import eu.soltara.musicmind.R;

public class PlaylistSongDialogFragment extends MediaItemOptionsDialogFragment {

  private GenericActivity myActivity;
    
    private static final String PLAYLISTID_PARAM = "playlistId";
    private static final String SONGID_PARAM = "songId";
    boolean fromAlbum;
    Song song;
    Long playListId;
    Long songId;
    
    /**
     * Both ids are unboxed by putLong, so neither may be null.
     */
    public static PlaylistSongDialogFragment getInstance(Long playListId, Long songId){
        PlaylistSongDialogFragment dialog = new PlaylistSongDialogFragment();
        //pass value to dialog
        Bundle args = new Bundle();
        args.putLong(PLAYLISTID_PARAM, playListId);
        args.putLong(SONGID_PARAM, songId);
        dialog.setArguments(args);
        
        return dialog;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        myActivity=(GenericActivity)activity;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        this.playListId = args.getLong(PLAYLISTID_PARAM);
        this.songId = args.getLong(SONGID_PARAM);
        // Loaded before super.onViewCreated, because the three getters dereference song.
        song = MediaCastDao.getSong(getActivity(),songId);
        super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    public String getElementName() {
        String elementName = song.getTitle();
        return elementName;
    }
    
    @Override
    public String getElementSubName() {
    	// The album name fills the subtitle, whereas the genre and playlist dialogs return an
    	// empty string there.
    	String elementSubName = song.getAlbumName();
    	return elementSubName;
    }
    
    @Override
    public String getImageUri() {
        String imageHeader = song.getArt();
        return imageHeader;
    }
    
    @Override
    public ListAdapter getActionListLayout() {
        
        // Array order fixes the listener positions: 0 queue, 1 remove from playlist, 2 go to
        // artist, 3 open album.
        String[] contextOptions = {
            getString(R.string.addToQueue),
            getString(R.string.removeFromPlaylist),
            getString(R.string.goToArtist),
            getString(R.string.openAlbum)
        };
        //instantiating array adapter to populate the list
        ListAdapter adapter = new ArrayAdapter<String>
        (getActivity(), R.layout.styled_dialog_listitem, contextOptions);
        return adapter;
        
    }
    
    @Override
    public OnItemClickListener getActionListClickListener() {
        return elementItemClickListener;
    }
    
    //listener for the list items
    private OnItemClickListener elementItemClickListener =
    new OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
        int position, long id) {
            switch(position) {
                case 0: //Add to queue
                    // The title is read from the loaded song at click time and passed with both
                    // ids.
                    myActivity.addPlaylistSongToQueue(songId,song.getTitle(),playListId);
                    break;
                case 1: //Remove from playlist
                    myActivity.removeFromPlaylist(songId,song.getTitle(),playListId);
                    break;
                case 2: //Go to artist
                    // Artist and album navigation take only the song id; the playlist id is not
                    // passed to them.
                    myActivity.openSongArtist(songId);
                    break;
                case 3: 
                	//Open album
                    myActivity.openSongAlbum(songId);
                    break;
                // Any other position does nothing beyond the dismiss below.
                default:
                    break;
            }
            //dismiss this dialog
            PlaylistSongDialogFragment.this.dismiss();
        }
    };
    
}
