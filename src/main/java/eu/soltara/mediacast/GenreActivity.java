/*
 * Shows one genre's detail screen inside the sliding panel layout from SlidingUpActivity: a header
 * with the genre name and art, and a DetailGenreFragment placed under FRAG_TAG. The genre id comes
 * from the intent, and the header is filled before the fragment is placed. playByGenre builds the
 * genre's play queue and, only if that succeeds, asks MediaService to start at a given song. Back
 * first collapses an expanded panel, then may run the fragment's exit transition before leaving.
 */
package eu.soltara.mediacast;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.soltara.loader.core.ImageLoader;
import eu.soltara.loader.display.DisplayOptions;
import eu.soltara.mediacast.bitmap.HeaderBitmapProcessor;
import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.fragment.music.DetailGenreFragment;
import eu.soltara.mediacast.model.Genre;
import eu.soltara.mediacast.model.ISong;
import eu.soltara.mediacast.model.PlayerQueryItem;
import eu.soltara.mediacast.preference.PreferenceUtil;
import eu.soltara.mediacast.services.MediaService;
import eu.soltara.mediacast.util.LoaderUtil;
import eu.soltara.mediacast.util.QueueUtil;
import eu.soltara.musicmind.R;

public class GenreActivity extends SlidingUpActivity {
    public static final String GENRE_EXTRA = "genreId";

    private final String FRAG_TAG = "eu.soltara.mediacast.GenreActivity.FRAG_TAG";

    @Override
    protected void initContentView(FragmentTransaction ft, Bundle savedInstanceState) {
        // Base setup runs first; the toolbar and the header view lookups below rely on it.
        super.initContentView(ft, savedInstanceState);

        toolbar.setNavigationIcon(R.drawable.ic_navigation_back);
        setTitle(null);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }

        boolean isSmallRes = getResources().getBoolean(R.bool.smallRes);
        if (isSmallRes) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // A missing extra gives id 0, which is still passed to the DAO and the fragment.
        Long genreId = getIntent().getLongExtra(GENRE_EXTRA, 0);

        initHeaderViews(genreId);

        Fragment fragment = DetailGenreFragment.getInstance(genreId);

        ft.replace(MAIN_FRAGMENT_ID, fragment, FRAG_TAG);
    }

    private void initHeaderViews(Long genreId) {
        // The genre is returned directly by the DAO, and its name and art feed the header.
        Genre genre = MediaCastDao.getGenre(this, genreId);

        TextView headerTitleView = (TextView) findViewById(R.id.header_title);
        headerTitleView.setText(genre.getName());

        ImageView shuffleIcon = (ImageView) findViewById(R.id.actionIcon);
        // Genre headers offer no shuffle action, so the icon is hidden when the layout has one.
        if (shuffleIcon != null) {
            shuffleIcon.setVisibility(View.GONE);
        }

        DisplayOptions displayOptions = getTitleDisplayOptions(this);
        ImageView imageSmall = (ImageView) findViewById(R.id.imageHeaderSmall);
        ImageLoader.getInstance().displayImage(genre.getArt(),
                imageSmall, displayOptions);

        // The large header is decoded at the full display width and the detail image height, then
        // post-processed by HeaderBitmapProcessor.
        int header_height = getResources().getDimensionPixelSize(R.dimen.detail_image_height);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int header_width = size.x;
        DisplayOptions headerOptions = new DisplayOptions();
        headerOptions.setPostProcessor(new HeaderBitmapProcessor(header_width, header_height, true));

        ImageView headerImage = (ImageView) findViewById(R.id.imageHeader);
        ImageLoader.getInstance().displayImage(genre.getArt(),
                headerImage, headerOptions);

        // After a 300 ms delay, the small image animates to full opacity and scale.
        imageSmall.animate().setStartDelay(300).alpha(1).scaleX(1).scaleY(1);

        // Transition names exist from API 21 on. The id suffix gives each genre's header a
        // distinct name, for example "genreTransition7" for id 7.
        if (Build.VERSION.SDK_INT >= 21) {
            headerImage.setTransitionName("genreTransition" + genreId);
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
        // Themed loading options from LoaderUtil, with a white placeholder bitmap shown while the
        // art loads.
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

    public void playByGenre(ISong song, int position, Long genreId) {

        // genreId only selects the queue. The query item carries the tapped song's position, mime
        // and URI, with no sort order.
        if (QueueUtil.playGenreWithQueue(this, genreId)) {
            PlayerQueryItem itemQuery = new PlayerQueryItem();
            itemQuery.setPosition(position);
            itemQuery.setSortOrder(null);
            itemQuery.setType(MediaService.TYPE_GENRE);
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
                // Calls the base back handler directly, so the home icon skips this class's panel
                // collapse and exit transition.
                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Goes back once the exit transition has ended (GenreBackCallback).
     */
    void doBack() {
        // GenreBackCallback is a separate class and cannot reach the base onBackPressed itself.
        // Calling this class's onBackPressed here would start the exit transition again.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // An expanded panel is collapsed instead of leaving the screen.
        if (slidingUpPanel.isExpanded()) {
            slidingUpPanel.collapsePane();
        } else if (PreferenceUtil.isActivityTransitionEnabled(this)) {
            // The fragment's exit transition runs first; doBack follows when it ends.
            ((DetailGenreFragment) getSupportFragmentManager().findFragmentByTag(FRAG_TAG)).exit(new GenreBackCallback(this));
        } else {
            super.onBackPressed();
        }
    }
}
