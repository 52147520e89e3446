/*
 * Offers actions for one playlist inside the shared media-item options dialog. The arguments carry
 * the playlist id and a plusOnly flag. onViewCreated loads the playlist and reads the flag before
 * the base class sets up its view. getActionListLayout then uses the flag to show either only the
 * queue action or queue, edit and delete. Clicks are forwarded by position to the GenericActivity
 * host, and the dialog is then dismissed.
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
import eu.soltara.mediacast.model.PlayList;
import eu.soltara.musicmind.R;

public class PlaylistDialogFragment extends MediaItemOptionsDialogFragment {

  private GenericActivity myActivity;
    
    private static final String PLAYLISTID_PARAM = "playlistId";
    private static final String PLUSONLY_PARAM = "addOnly";
    PlayList playlist;
    Long playListId;
    boolean plusOnly;
    
    /**
     * Shorthand for the full menu, with plusOnly false.
     */
    public static PlaylistDialogFragment getInstance(Long playlistId){
    	return getInstance(playlistId,false);
    }
    
    public static PlaylistDialogFragment getInstance(Long playlistId,boolean plusOnly){
        PlaylistDialogFragment dialog = new PlaylistDialogFragment();
        //pass value to dialog
        Bundle args = new Bundle();
        // playlistId must not be null, since putLong unboxes it.
        args.putLong(PLAYLISTID_PARAM, playlistId);
        args.putBoolean(PLUSONLY_PARAM, plusOnly);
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
        // playlist and plusOnly are both set before super.onViewCreated, since the getters and
        // getActionListLayout read them.
        playlist = MediaCastDao.getPlaylist(getActivity(),playListId);
        plusOnly= args.getBoolean(PLUSONLY_PARAM);
        super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    public String getElementName() {
        return playlist.getName();
    }
    
    @Override
    public String getElementSubName() {
    	return "";
    }
    
    @Override
    public String getImageUri() {
        return playlist.getArt();
    }
    
    @Override
    public ListAdapter getActionListLayout() {
        
    	String[] contextOptions;
    	// With plusOnly the list has one entry, so only position 0 can be clicked and edit and
    	// delete cannot be reached; without it, positions 0, 1 and 2 match the listener's cases.
    	if (plusOnly) {
    		contextOptions = new String[]{
            		getString(R.string.addToQueue)
    				};
    	}
    	else {
    		contextOptions = new String[]{
            		getString(R.string.addToQueue),
            		getString(R.string.edit),
            		getString(R.string.delete)
    				};
    	}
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
            // The cases follow the full three-entry list; the shortened list keeps queue at index
            // 0, so the same switch serves both.
            switch(position) {
                case 0: //Add to queue
                    myActivity.addPlaylistToQueue(playListId);
                    break;
                case 1: //Edit playlist
                    myActivity.editPlaylist(playListId);
                    break;
                case 2: //Delete playlist
                    // The name is read from the loaded playlist at click time and sent along with
                    // the id.
                    myActivity.deletePlaylist(playListId,playlist.getName());
                    break;
                default:
                    break;
            }
            //dismiss this dialog
            PlaylistDialogFragment.this.dismiss();
        }
    };
    
}
