/*
 * Shows a header dialog for a video with its image, its name, and a duration line, plus Play and
 * Add-to-queue buttons. Each button reports back to the target fragment by calling its
 * onActivityResult directly. The call passes the target request code, a result code (2 for play, 3
 * for queue) and an Intent holding the element position under DIALOG_POSITION_EX, then dismisses
 * the dialog. All display values and the position travel in the arguments bundle. The caller must
 * set a target fragment before the dialog is shown.
 */
package eu.soltara.mediacast.dialog.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import eu.soltara.mediacast.dialog.generic.ImageHeaderDialogFragment;
import eu.soltara.musicmind.R;

public class OpeningVideoDialogFragment extends ImageHeaderDialogFragment {

    /**
     * The receiver tells the two buttons apart only by these result codes, so they must stay
     * distinct.
     */
    private static final int DIALOG_PLAY_RS = 2;
    private static final int DIALOG_QUEUE_RS = 3;
    public final static String TAG = OpeningVideoDialogFragment.class.getCanonicalName();
    private static final String IMAGE_ART_URI = "imageArtUri";
    private static final String ELEMENT_NAME = "elementName";
    private static final String ELEMENT_SUB_NAME = "elementSubName";
    /**
     * The key is private, so a receiver must read the extra with this same literal string.
     */
    private static final String DIALOG_POSITION_EX = "DIALOG_POSITION_EX";
    private static final String ELEMENT_POSITION = "elementPosition";

    /**
     * elementSubName is expected to be the duration text. onViewCreated shows it after the
     * videoDuration label.
     */
    public static OpeningVideoDialogFragment getInstance(String imageArtUri,
                                                         String elementName,
                                                         String elementSubName,
                                                         int elementPosition) {
        OpeningVideoDialogFragment videoDialog = new OpeningVideoDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(IMAGE_ART_URI, imageArtUri);
        bundle.putString(ELEMENT_NAME, elementName);
        bundle.putString(ELEMENT_SUB_NAME, elementSubName);
        bundle.putInt(ELEMENT_POSITION, elementPosition);
        videoDialog.setArguments(bundle);
        return videoDialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        setImageHeader(arguments.getString(IMAGE_ART_URI));
        setElementName(arguments.getString(ELEMENT_NAME));
        // Builds the line as the videoDuration string, then ": ", then the argument. A null
        // argument appears as the text "null".
        setElementSubName(getString(R.string.videoDuration) + ": " + arguments.getString(ELEMENT_SUB_NAME));

        // The action layout is set before the superclass call so it exists when the view setup
        // continues.
        setActionLayout(buildActionLayout());

        super.onViewCreated(view, savedInstanceState);
    }

    private ViewGroup buildActionLayout() {
        // Uses getView for its Context, so this must run after the view exists, as it does from
        // onViewCreated. The root of two_actions_video_dialog must be a RelativeLayout, or the
        // cast throws.
        ViewGroup viewGroup = (RelativeLayout) LayoutInflater.from(getView().getContext())
                .inflate(R.layout.two_actions_video_dialog, null);
        Button actionPlay = (Button) viewGroup.findViewById(R.id.actionPlay);
        Button actionAddToQueue = (Button) viewGroup.findViewById(R.id.actionQueue);
        actionPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // report the chosen position to the target fragment
                Intent data = new Intent();
                // The position is read from the arguments at click time. It is the same int passed
                // to getInstance.
                data.putExtra(DIALOG_POSITION_EX, getArguments().getInt(ELEMENT_POSITION));
                // getTargetFragment must be non-null, or this call throws a NullPointerException.
                getTargetFragment()
                        .onActivityResult(
                                getTargetRequestCode(),
                                DIALOG_PLAY_RS,
                                data);
                dismiss();
            }
        });

        actionAddToQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // report the chosen position to the target fragment
                Intent data = new Intent();
                data.putExtra(DIALOG_POSITION_EX, getArguments().getInt(ELEMENT_POSITION));
                // This is the same report as the play button, with DIALOG_QUEUE_RS as the result
                // code.
                getTargetFragment()
                        .onActivityResult(
                                getTargetRequestCode(),
                                DIALOG_QUEUE_RS,
                                data);
                dismiss();
            }
        });

        return viewGroup;
    }

}
