/*
 * Offers actions for one genre inside the shared media-item options dialog. It gives the base
 * class the genre's name, an empty subtitle, its art URI, a two-entry action list and the listener
 * for it. The genre id comes from the fragment arguments, and the genre is loaded in
 * onViewCreated. The chosen action is forwarded to the host, which must be a SlidingUpActivity.
 */
package eu.soltara.mediacast.dialog.music;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import eu.soltara.mediacast.SlidingUpActivity;
import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.dialog.generic.MediaItemOptionsDialogFragment;
import eu.soltara.mediacast.model.Genre;
import eu.soltara.musicmind.R;

public class GenreDialogFragment extends MediaItemOptionsDialogFragment {

  private SlidingUpActivity myActivity;
    
    private static final String GENREID_PARAM = "genreId";
    Genre genre;
    Long genreId;
    
    public static GenreDialogFragment getInstance(Long genreId){
        GenreDialogFragment dialog = new GenreDialogFragment();
        //pass value to dialog
        Bundle args = new Bundle();
        args.putLong(GENREID_PARAM, genreId);
        dialog.setArguments(args);
        
        return dialog;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host fails here with ClassCastException; addGenreToQueue and
        // addGenreToPlaylist are called on this reference.
        myActivity=(SlidingUpActivity)activity;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        this.genreId = args.getLong(GENREID_PARAM);
        // Loaded before super.onViewCreated, because getElementName and getImageUri dereference
        // genre and would throw while it is still null.
        genre = MediaCastDao.getGenre(getActivity(),genreId);
        super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    public String getElementName() {
        return genre.getName();
    }
    
    @Override
    public String getElementSubName() {
    	return "";
    }
    
    @Override
    public String getImageUri() {
        return genre.getArt();
    }
    
    @Override
    public ListAdapter getActionListLayout() {
        
        // The order of these strings is what the click listener relies on: index 0 is queue, index
        // 1 is playlist.
        String[] contextOptions = {getString(R.string.addToQueue),getString(R.string.addToPlaylist)};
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
            // No position other than 0 or 1 does anything, but the dialog is dismissed after any
            // click.
            switch(position) {
                case 0: //Add to queue
                	myActivity.addGenreToQueue(genreId, genre.getName());
                    break;
                case 1: //Add to playlist
                	myActivity.addGenreToPlaylist(genreId, genre.getName());
                    break;
                default:
                    break;
            }
            //dismiss this dialog
            GenreDialogFragment.this.dismiss();
        }
    };
    
}
