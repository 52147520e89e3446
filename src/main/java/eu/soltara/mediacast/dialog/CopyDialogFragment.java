/*
 * Options dialog for a single cloud file with one action, Add to queue. getInstance stores the
 * item as a serializable argument, and onViewCreated restores it before handing over to the base
 * class. The getters give the base class the file's name and MIME type, with no image. Tapping the
 * action queues the file, shows a toast and sends an update to MediaService; any tap closes the
 * dialog.
 */
package eu.soltara.mediacast.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.Toast;

import eu.soltara.mediacast.dialog.generic.MediaItemOptionsDialogFragment;
import eu.soltara.mediacast.model.copy.CopyItem;
import eu.soltara.mediacast.services.MediaService;
import eu.soltara.mediacast.util.QueueUtil;
import eu.soltara.musicmind.R;

/**
 * Options dialog for a file of the Copy cloud: add it to the queue.
 */
public class CopyDialogFragment extends MediaItemOptionsDialogFragment {

    private static final String ITEM_PARAM = "copyItem";
    /**
     * Restored from the arguments in onViewCreated; null before then.
     */
    CopyItem item;
    private AdapterView.OnItemClickListener elementItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The queue call runs only for position 0; if it returns false, no toast or service
            // update follows and the dialog just closes.
            if (position == 0 && QueueUtil.addCopyItemToQueue(getActivity(), item)) { //add to queue
                Toast.makeText(getActivity(), getString(R.string.SongAddedToQueue, item.getName()), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getActivity(), MediaService.class);
                intent.setAction("eu.soltara.mediacast.action.ACTION_UPDATE");
                // Sends the update action to MediaService, starting the service if it is not
                // running.
                getActivity().startService(intent);
            }
            dismiss();
        }
    };

    public static CopyDialogFragment getInstance(CopyItem item) {
        CopyDialogFragment dialog = new CopyDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ITEM_PARAM, item);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        item = (CopyItem) getArguments().getSerializable(ITEM_PARAM);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected String getElementName() {
        return item.getName();
    }

    @Override
    protected String getElementSubName() {
        return item.getMime();
    }

    @Override
    protected String getImageUri() {
        // Cloud files have no image, so the base class gets null.
        return null;
    }

    @Override
    protected ListAdapter getActionListLayout() {
        return new ArrayAdapter<>(getActivity(), R.layout.styled_dialog_listitem,
                new String[]{getString(R.string.addToQueue)});
    }

    @Override
    public AdapterView.OnItemClickListener getActionListClickListener() {
        return elementItemClickListener;
    }
}
