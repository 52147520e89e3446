/*
 * Shows the full-screen player inside the sliding panel layout from SlidingUpActivity. It holds a
 * controller fragment, a song queue, and a content fragment built from an optional PlayerQueryItem
 * extra. The panel starts with sliding off; expanding turns sliding on and collapsing turns it off
 * again.
 */
package eu.soltara.mediacast;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import eu.soltara.mediacast.fragment.player.FullScreenControllerFragment;
import eu.soltara.mediacast.fragment.player.FullScreenPlayerContentFragment;
import eu.soltara.mediacast.fragment.player.SongQueueFragment;
import eu.soltara.mediacast.model.PlayerQueryItem;
import eu.soltara.musicmind.R;

public class FullPlayerActivity extends SlidingUpActivity {
    public static final String QUERYITEM_PARAM = "queryItem";
    public static final String ORIENTATION_EXTRA = "orientation";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        slidingUpPanel.disableShadow();
        slidingUpPanel.setSlidingEnabled(false);
        // Offsets outside 0..1 are ignored. Valid ones move the action bar by the panel's current
        // parallax offset, but only when translation is enabled and a toolbar exists.
        slidingUpPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                boolean isValid = !(slideOffset > 1 || slideOffset < 0);
                if (isValid) {
                    if (translateToolbar && toolbar != null) {
                        setActionBarTranslation(slidingUpPanel.getCurrentParalaxOffset());
                    }
                }
            }

            @Override
            public void onPanelExpanded(View panel) {
                slidingUpPanel.setSlidingEnabled(true);
            }

            @Override
            public void onPanelCollapsed(View panel) {
                slidingUpPanel.setSlidingEnabled(false);
            }

            @Override
            public void onPanelAnchored(View panel) {

            }
        });
    }

    @Override
    protected void initContentView(FragmentTransaction ft, Bundle savedInstanceState) {
        // Sets the layout itself rather than calling the base initContentView.
        setContentView(getMainLayout());
        boolean isSmallRes = getResources().getBoolean(R.bool.smallRes);
        if (isSmallRes) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        FullScreenControllerFragment player = FullScreenControllerFragment.getInstance();
        // The controller is replaced on every creation. The queue and content fragments are added
        // only on first creation, because afterwards the fragment manager restores them.
        ft.replace(R.id.player, player);

        if (savedInstanceState == null) {
            SongQueueFragment songFragment = SongQueueFragment.getInstance();
            ft.replace(R.id.queue, songFragment, "eu.soltara.mediacast.SONG_QUEUE_TAG");

            PlayerQueryItem item = null;
            // Without extras, the content fragment receives a null item.
            if (getIntent().getExtras() != null) {
                item = getIntent().getExtras().getParcelable(QUERYITEM_PARAM);
            }

            Fragment fragment = FullScreenPlayerContentFragment.getInstance(item);
            ft.replace(MAIN_FRAGMENT_ID, fragment);
        }
    }

    @Override
    protected void initVariablesFromInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected int getMainLayout() {
        return R.layout.fullscreen_player_activity;
    }
}
