/*
 * Shows one artist. The artist id from the launching intent selects an Artist from MediaCastDao,
 * whose name and art fill the header title, a small themed image and a full-width header image.
 * DetailArtistFragment is placed in the main container under FRAG_TAG. Shuffle play queues the
 * artist through QueueUtil and starts MediaService only on success. Back presses, including the
 * Home button, collapse an expanded sliding panel first, and otherwise may wait for the fragment's
 * exit transition.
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
import eu.soltara.mediacast.fragment.music.DetailArtistFragment;
import eu.soltara.mediacast.model.Artist;
import eu.soltara.mediacast.preference.PreferenceUtil;
import eu.soltara.mediacast.services.MediaService;
import eu.soltara.mediacast.util.LoaderUtil;
import eu.soltara.mediacast.util.QueueUtil;
import eu.soltara.mediacast.util.ThemeUtil;
import eu.soltara.musicmind.R;

public class ArtistActivity extends SlidingUpActivity {

    /**
     * Shared by the fragment replace and the lookup in onBackPressed; the two uses must match.
     */
    private final String FRAG_TAG = ArtistActivity.class.getName() + ".FRAG_TAG";

    public static final String ARTIST_EXTRA = "artistId";

    @Override
    protected void initContentView(FragmentTransaction ft, Bundle savedInstanceState) {
        super.initContentView(ft, savedInstanceState);
        toolbar.setNavigationIcon(R.drawable.ic_navigation_back);
        // The activity title is cleared; header_title shows the artist name.
        setTitle(null);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }
        // The smallRes boolean resource locks small devices to portrait.
        final boolean isSmallRes = getResources().getBoolean(R.bool.smallRes);

        if (isSmallRes) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // A missing extra reads as 0; the boxed id is captured by the shuffle listener.
        final Long artistId = getIntent().getLongExtra(ARTIST_EXTRA, 0);
        initHeaderViews(artistId);
        Fragment fragment = DetailArtistFragment.getInstance(artistId);
        ft.replace(MAIN_FRAGMENT_ID, fragment, FRAG_TAG);
    }

    private void initHeaderViews(final Long artistId) {
        Artist artist = MediaCastDao.getArtist(this, artistId);
        TextView headerTitleView = (TextView) findViewById(R.id.header_title);
        headerTitleView.setText(artist.getName());

        final ImageView shuffleIcon = (ImageView) findViewById(R.id.actionIcon);
        // This view is optional, and the null check lets layouts omit it.
        if (shuffleIcon != null) {
            Drawable accentDrawable = ThemeUtil.getAccentDrawable(this, R.drawable.ic_shuffle_grey600_24dp, getTheme());
            shuffleIcon.setImageDrawable(accentDrawable);
        }

        // The small image uses theme-coloured options plus a white placeholder bitmap.
        DisplayOptions displayOptions = getTitleDisplayOptions(this);
        ImageView artistImageSmall = (ImageView) findViewById(R.id.imageHeaderSmall);
        ImageLoader.getInstance().displayImage(artist.getArt(), artistImageSmall, displayOptions);

        // The header processor gets the display's full pixel width and the detail_image_height
        // dimension; for example, a 1080-pixel-wide screen gives a width of 1080.
        final int header_height = getResources().getDimensionPixelSize(R.dimen.detail_image_height);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int header_width = size.x;

        // Separate options keep the header free of the small image's placeholder and colour
        // settings.
        DisplayOptions headerOptions = new DisplayOptions();
        headerOptions.setPostProcessor(new HeaderBitmapProcessor(header_width, header_height, true));

        ImageView artistImage = (ImageView) findViewById(R.id.imageHeader);
        ImageLoader.getInstance().displayImage(artist.getArt(), artistImage, headerOptions);

        // Fade and scale the small image in after a short delay
        artistImageSmall.animate().setStartDelay(300).alpha(1).scaleX(1).scaleY(1);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Transition names such as artistTransition7 for artist 7 let a shared-element
            // transition pair this view with its counterpart.
            artistImage.setTransitionName("artistTransition" + artistId);
        }

        ViewGroup shuffleButton = (ViewGroup) findViewById(R.id.shuffle_layout);
        // The shuffle layout is optional too.
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shuffleArtist(artistId);
                }
            });
        }
    }

    /**
     * Shows the given text in the subtitle. Exceptions, including a NullPointerException when
     * header_subtitle is absent, are ignored.
     */
    public void updateAlbumCount(String countAlbum) {
        try {
            TextView headerSubTitleView = (TextView) findViewById(R.id.header_subtitle);
            headerSubTitleView.setText(countAlbum);
        } catch (Exception ex) {
        }
    }

    private DisplayOptions getTitleDisplayOptions(Context context) {
        DisplayOptions displayOptions = LoaderUtil.getColoredDisplayOptions(this, getThemeId());

        Bitmap loadingImage = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.loading_image_white);
        displayOptions.setLoadingImage(loadingImage);
        return displayOptions;
    }

    @Override
    protected int getMainLayout() {
        return R.layout.activity_detail;
    }

    @Override
    public void onBackPressed() {
        if (slidingUpPanel.isExpanded()) {
            // An expanded panel takes the back press, and nothing else happens.
            slidingUpPanel.collapsePane();
        } else if (PreferenceUtil.isActivityTransitionEnabled(this)) {
            // The fragment's exit transition runs first; back follows when it ends.
            ((DetailArtistFragment) getSupportFragmentManager().findFragmentByTag(FRAG_TAG)).exit(new TransitionCallback() {
                @Override
                public void onTransitionEnd() {
                    // Using ArtistActivity.super skips this override, so the exit transition is
                    // not started a second time.
                    ArtistActivity.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void initVariablesFromInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Calling this class's own override means Home also collapses the panel or plays the
            // exit transition before leaving.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    public void shuffleArtist(Long artistId) {
        // Playback starts only after the artist is queued; the shuffle intent carries no extras.
        if (QueueUtil.playArtistWithQueue(this, artistId) == false) {
            return;
        }

        Intent i = new Intent(this, MediaService.class);
        i.setAction("eu.soltara.mediacast.action.ACTION_SHUFFLEPLAY");
        startService(i);
    }
}
