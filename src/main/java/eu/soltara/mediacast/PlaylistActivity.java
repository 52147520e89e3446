/*
 * Shows one playlist's detail screen inside the sliding panel layout from SlidingUpActivity. It
 * has a header with the playlist name, art and a shuffle control, and a DetailPlaylistFragment
 * placed under FRAG_TAG. The header, the fragment and the shuffle click all share the playlist id
 * from the intent. Playing from a song and shuffling both build the queue through QueueUtil first,
 * and message MediaService only when that returns true. Back first collapses an expanded panel,
 * then may wait for the fragment's exit transition before leaving.
 */
package eu.soltara.mediacast;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import eu.soltara.loader.core.ImageLoader;
import eu.soltara.loader.display.DisplayOptions;
import eu.soltara.mediacast.bitmap.HeaderBitmapProcessor;
import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.fragment.music.DetailPlaylistFragment;
import eu.soltara.mediacast.model.ISong;
import eu.soltara.mediacast.model.PlayList;
import eu.soltara.mediacast.model.PlayerQueryItem;
import eu.soltara.mediacast.preference.PreferenceUtil;
import eu.soltara.mediacast.services.MediaService;
import eu.soltara.mediacast.util.LoaderUtil;
import eu.soltara.mediacast.util.QueueUtil;
import eu.soltara.mediacast.util.ThemeUtil;
import eu.soltara.musicmind.R;

public class PlaylistActivity extends SlidingUpActivity {
    public static final String PLAYLIST_EXTRA = "playlistId";

    private final String FRAG_TAG = "eu.soltara.mediacast.PlaylistActivity.FRAG_TAG";

    @Override
    protected void initContentView(FragmentTransaction ft, Bundle savedInstanceState) {
        // Base setup runs first; the toolbar and the header lookups below rely on it.
        super.initContentView(ft, savedInstanceState);

        toolbar.setNavigationIcon(R.drawable.ic_navigation_back);
        setTitle(null);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }

        boolean isSmallRes = getResources().getBoolean(R.bool.smallRes);
        if (isSmallRes) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Declared final so the shuffle click listener can capture it; a missing extra yields 0.
        final Long playlistId = getIntent().getLongExtra(PLAYLIST_EXTRA, 0);

        initHeaderViews(playlistId);

        Fragment fragment = DetailPlaylistFragment.getInstance(playlistId);

        ft.replace(MAIN_FRAGMENT_ID, fragment, FRAG_TAG);
    }

    private void initHeaderViews(final Long playlistId) {
        // The playlist is returned directly by the DAO, and its name and art feed the header.
        PlayList playlist = MediaCastDao.getPlaylist(this, playlistId);

        TextView headerTitleView = (TextView) findViewById(R.id.header_title);
        headerTitleView.setText(playlist.getName());

        ImageView shuffleIcon = (ImageView) findViewById(R.id.actionIcon);
        if (shuffleIcon != null) {
            // The icon's image is replaced by the drawable that ThemeUtil.getAccentDrawable builds
            // from the shuffle icon for the current theme.
            Drawable accentDrawable = ThemeUtil.getAccentDrawable(this, R.drawable.ic_shuffle_grey600_24dp, getTheme());
            shuffleIcon.setImageDrawable(accentDrawable);
        }

        DisplayOptions displayOptions = getTitleDisplayOptions(this);
        ImageView imageSmall = (ImageView) findViewById(R.id.imageHeaderSmall);
        ImageLoader.getInstance().displayImage(playlist.getArt(),
                imageSmall, displayOptions);

        // The large header is decoded at the full display width and the detail image height, then
        // post-processed.
        int header_height = getResources().getDimensionPixelSize(R.dimen.detail_image_height);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int header_width = size.x;
        DisplayOptions headerOptions = new DisplayOptions();
        headerOptions.setPostProcessor(new HeaderBitmapProcessor(header_width, header_height, true));

        ImageView headerImage = (ImageView) findViewById(R.id.imageHeader);
        ImageLoader.getInstance().displayImage(playlist.getArt(),
                headerImage, headerOptions);

        // After a 300 ms delay, the small image animates to full opacity and scale.
        imageSmall.animate().setStartDelay(300).alpha(1).scaleX(1).scaleY(1);

        // Transition names exist from API 21 on. The suffix makes each name distinct, for example
        // "playlistTransition12" for id 12.
        if (Build.VERSION.SDK_INT >= 21) {
            headerImage.setTransitionName("playlistTransition" + playlistId);
        }

        ViewGroup shuffleButton = (ViewGroup) findViewById(R.id.shuffle_layout);
        // Tapping the shuffle area shuffles the whole playlist; a layout without that area gets no
        // listener.
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shufflePlaylist(playlistId);
                }
            });
        }
    }


    public void updateSongCount(String songCount) {
        try {
            TextView headerSubTitleView = (TextView) findViewById(R.id.header_subtitle);
            headerSubTitleView.setText(songCount);
        } catch (Exception e) {
        }
    }


    private DisplayOptions getTitleDisplayOptions(Context context) {
        // Themed options with a white placeholder shown while the small image loads.
        DisplayOptions displayOptions = LoaderUtil.getColoredDisplayOptions(this, getThemeId());
        Bitmap loadingImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_image_white);
        displayOptions.setLoadingImage(loadingImage);
        return displayOptions;
    }

    @Override
    protected int getMainLayout() {
        return R.layout.activity_detail;
    }

    @Override
    protected void initVariablesFromInstanceState(Bundle savedInstanceState) {

    }

    public void playByPlaylist(ISong song, int position, Long playlistId) {

        // Playback starts only when the queue was built. The item carries the tapped song's
        // position, mime and URI, with no sort order.
        if (QueueUtil.playPlaylistWithQueue(this, playlistId)) {
            PlayerQueryItem itemQuery = new PlayerQueryItem();
            itemQuery.setPosition(position);
            itemQuery.setSortOrder(null);
            itemQuery.setType(MediaService.TYPE_PLAYLIST);
            itemQuery.setMime(song.getMime());
            itemQuery.setMediaUri(song.getMediaUri());

            Intent intent = new Intent(this, MediaService.class);
            intent.setAction("eu.soltara.mediacast.action.ACTION_PLAY");
            intent.putExtra("eu.soltara.mediacast.action.extra.EXTRA_PLAYER_QUERY_ITEM", itemQuery);
            startService(intent);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes straight to the base back handler, bypassing the panel collapse and exit
                // transition in this class's onBackPressed.
                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void shufflePlaylist(Long playlistId) {
        // Uses the same queue step as playByPlaylist, but the shuffle action sends no query item.
        if (QueueUtil.playPlaylistWithQueue(this, playlistId)) {
            Intent intent = new Intent(this, MediaService.class);
            intent.setAction("eu.soltara.mediacast.action.ACTION_SHUFFLEPLAY");
            startService(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // An expanded panel is collapsed instead of leaving the screen.
        if (slidingUpPanel.isExpanded()) {
            slidingUpPanel.collapsePane();
        } else if (PreferenceUtil.isActivityTransitionEnabled(this)) {
            // The fragment's exit transition runs first; back follows when it ends.
            ((DetailPlaylistFragment) getSupportFragmentManager().findFragmentByTag(FRAG_TAG)).exit(new TransitionCallback() {
                @Override
                public void onTransitionEnd() {
                    // The qualified super call reaches the base implementation from the anonymous
                    // class. A plain onBackPressed would run this override and restart the
                    // transition.
                    PlaylistActivity.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }
}
