/*
 * Shows the options sheet for one album on top of MediaItemOptionsDialogFragment. It supplies the
 * album name, song count, image, an edit button and a list of actions. The album id and a
 * fromArtist flag travel in the arguments; onViewCreated reads them and loads the Album through
 * MediaCastDao, and the getters and click handlers then read that loaded album. Each action
 * delegates to the GenericActivity captured in onAttach and then dismisses the dialog.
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
import eu.soltara.mediacast.model.Album;
import eu.soltara.musicmind.R;

public class AlbumDialogFragment extends MediaItemOptionsDialogFragment {
	private static final String ALBUMID_PARAM = "albumId";
	private static final String FROMARTIST_PARAM = "fromArtist";
	Long albumId;
	Album album;
	/**
	 * When true, the "go to artist" and "delete" entries are left out of the action list.
	 */
	boolean fromArtist;
	private GenericActivity myActivity;

	public static AlbumDialogFragment getInstance(Long albumId) {
		return getInstance(albumId, false);
	}

	public static AlbumDialogFragment getInstance(Long albumId, boolean fromArtist) {
		AlbumDialogFragment dialog = new AlbumDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putLong(ALBUMID_PARAM, albumId);
		bundle.putBoolean(FROMARTIST_PARAM, fromArtist);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		myActivity = (GenericActivity) activity;
	}
	
	@Override
    public void onViewCreated(View view,Bundle savedInstanceState)
    {
        Bundle arguments = getArguments();
        albumId = arguments.getLong(ALBUMID_PARAM);
        fromArtist = arguments.getBoolean(FROMARTIST_PARAM);
		// Loaded before super.onViewCreated so that album is set if the superclass reads it
		// through the getters below, which dereference it without a null check.
		album = MediaCastDao.getAlbum(getActivity(), albumId);
		super.onViewCreated(view, savedInstanceState);
    }

	@Override
	public String getElementName() {
		return album.getAlbumName();
	}

	@Override
	public String getElementSubName() {
		return getString(R.string.nr_songs, album.getSongs());
	}

	@Override
	public String getImageUri() {
		return album.getImageUrl();
	}

	@Override
	public void setActionTop() {
		FloatingActionButton actionEdit = (FloatingActionButton) getView()
				.findViewById(R.id.actionOne);
		// If the inflated view has no actionOne, no edit action is wired.
		if (actionEdit != null) {
			actionEdit.setImageResource(R.drawable.ic_pencil_white_24dp);
			actionEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myActivity.editAlbum(albumId);
					AlbumDialogFragment.this.dismiss();
				}
			});
		}
	}

	@Override
	public ListAdapter getActionListLayout() {
		String[] options = { getString(R.string.addToQueue),
				getString(R.string.addToPlaylist),
				getString(R.string.openAlbum),
				getString(R.string.downloadArt),
				getString(R.string.changeAlbumColor),
				getString(R.string.goToArtist),
				getString(R.string.delete) };
		// The shortened list keeps the first five entries in the same order, so positions 0 to 4
		// still match the switch below and cases 5 and 6 are reachable only from the full list.
		if (fromArtist)
			options = new String[] {
				getString(R.string.addToQueue),
				getString(R.string.addToPlaylist),
				getString(R.string.openAlbum),
				getString(R.string.downloadArt),
				getString(R.string.changeAlbumColor) };
				
		ListAdapter adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.styled_dialog_listitem, options);
		return adapter;
	}

	private AdapterView.OnItemClickListener elementItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions index into the options array built in getActionListLayout, so reordering
			// that array must be mirrored here. For example, tapping the third row (position 2)
			// opens the album.
			switch (position) {
			case 0:
				myActivity.addAlbumToQueue(albumId, album.getAlbumName());
				break;
			case 1:
				myActivity.addAlbumToPlaylist(albumId, album.getAlbumName());
				break;
			case 2:
				myActivity.openAlbum(albumId);
				break;
			case 3:
				myActivity.downloadArt(album);
				break;
			case 4:
				myActivity.changeAlbumColor(albumId, album.getAlbumName());
				break;
			case 5:
				myActivity.openArtist(Long.valueOf(album.getArtistId()));
				break;
			case 6:
				myActivity.deleteAlbum(albumId, album.getAlbumName());
				break;
			}
			// Runs after every tap, including a position without a matching case.
			AlbumDialogFragment.this.dismiss();
		}
	};

	@Override
	public AdapterView.OnItemClickListener getActionListClickListener() {
		return elementItemClickListener;
	}
}
