/*
 * Shows the options sheet for one artist on top of MediaItemOptionsDialogFragment. It supplies the
 * artist name, album count, artwork, an edit button and five list actions. The artist id comes
 * from the arguments, and the Artist is loaded in onViewCreated. The getters and click handlers
 * read that loaded object, forward work to the GenericActivity captured in onAttach, and dismiss
 * the dialog afterwards.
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
import eu.soltara.mediacast.model.Artist;
import eu.soltara.musicmind.R;

public class ArtistDialogFragment extends MediaItemOptionsDialogFragment {
	private static final String ARTISTID_PARAM = "artistId";
	Long artistId;
	Artist artist;
	private GenericActivity myActivity;

	public static ArtistDialogFragment getInstance(Long artistId) {
		ArtistDialogFragment dialog = new ArtistDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putLong(ARTISTID_PARAM, artistId);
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
		Bundle arguments = getArguments();
		artistId = arguments.getLong(ARTISTID_PARAM);
		// Loaded ahead of the superclass call, so the getters, which read artist directly, already
		// have it.
		artist = MediaCastDao.getArtist(getActivity(), artistId);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public String getElementName() {
		return artist.getName();
	}

	@Override
	public String getElementSubName() {
		// Fills the nr_albums format string with the artist's album count.
		return getString(R.string.nr_albums, artist.getAlbums());
	}

	@Override
	public String getImageUri() {
		return artist.getArt();
	}

	@Override
	public void setActionTop() {
		FloatingActionButton actionEdit = (FloatingActionButton) getView()
				.findViewById(R.id.actionOne);
		// Skipped when the inflated view has no actionOne button.
		if (actionEdit != null) {
			actionEdit.setImageResource(R.drawable.ic_pencil_white_24dp);
			actionEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myActivity.editArtist(artistId);
					ArtistDialogFragment.this.dismiss();
				}
			});
		}
	}

	@Override
	public ListAdapter getActionListLayout() {
		String[] options = { getString(R.string.addToQueue),
				getString(R.string.addToPlaylist),
				getString(R.string.changeArtistColor),
				getString(R.string.openArtist),
				getString(R.string.delete) };

		ListAdapter adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.styled_dialog_listitem, options);
		return adapter;
	}

	private AdapterView.OnItemClickListener elementItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Each case matches the index of the same label in getActionListLayout (position 2 is
			// changeArtistColor, for example), so the two must change together.
			switch (position) {
			case 0:
				myActivity.addArtistToQueue(artistId, artist.getName());
				break;
			case 1:
				myActivity.addArtistToPlaylist(artistId, artist.getName());
				break;
			case 2:
				myActivity.changeArtistColor(artistId, artist.getName());
				break;
			case 3:
				myActivity.openArtist(Long.valueOf(artistId));
				break;
			case 4:
				myActivity.deleteArtist(artistId, artist.getName());
				break;
			}
			// Dismisses after any tap, whether or not a case matched.
			ArtistDialogFragment.this.dismiss();
		}
	};

	@Override
	public AdapterView.OnItemClickListener getActionListClickListener() {
		return elementItemClickListener;
	}
}
