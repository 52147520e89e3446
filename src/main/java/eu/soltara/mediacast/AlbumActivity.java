/*
 * Shows one album. The album id from the launching intent selects an Album from MediaCastDao,
 * whose name and image URL fill the header title, a small themed cover and a full-width header
 * cover. DetailAlbumFragment is placed in the main container under FRAG_TAG. Playback actions
 * first call QueueUtil.playAlbumWithQueue and start MediaService only if it returns true. Back
 * collapses an expanded sliding panel first, and otherwise may wait for the fragment's exit
 * transition before leaving.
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
import eu.soltara.mediacast.fragment.music.DetailAlbumFragment;
import eu.soltara.mediacast.model.Album;
import eu.soltara.mediacast.model.PlayerQueryItem;
import eu.soltara.mediacast.model.Song;
import eu.soltara.mediacast.preference.PreferenceUtil;
import eu.soltara.mediacast.services.MediaService;
import eu.soltara.mediacast.util.LoaderUtil;
import eu.soltara.mediacast.util.QueueUtil;
import eu.soltara.mediacast.util.ThemeUtil;
import eu.soltara.musicmind.R;

public class AlbumActivity extends SlidingUpActivity {

    /**
     * The same tag is used to add the fragment and to find it again on back press, so both uses
     * must stay in step.
     */
    private final String FRAG_TAG = AlbumActivity.class.getName() + ".FRAG_TAG";

    public static final String ALBUM_EXTRA = "albumId";

    @Override
    protected void initContentView(FragmentTransaction ft, Bundle savedInstanceState) {
        super.initContentView(ft, savedInstanceState);
        toolbar.setNavigationIcon(R.drawable.ic_navigation_back);
        // The activity title is cleared; the album name goes into header_title instead.
        setTitle(null);


        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }
        // Devices flagged by the smallRes boolean resource are locked to portrait.
        final boolean isSmallRes = getResources().getBoolean(R.bool.smallRes);

        if (isSmallRes) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // A missing extra reads as 0. The primitive long is boxed into a Long that the shuffle
        // click listener later captures.
        final Long albumId = getIntent().getLongExtra(ALBUM_EXTRA, 0);

        initHeaderViews(albumId);

        Fragment fragment = DetailAlbumFragment.getInstance(albumId);
        ft.replace(MAIN_FRAGMENT_ID, fragment, FRAG_TAG);
    }

    private void initHeaderViews(final Long albumId) {
        Album album = MediaCastDao.getAlbum(this, albumId);

        TextView headerTitleView = (TextView) findViewById(R.id.header_title);
        headerTitleView.setText(album.getAlbumName());

        final ImageView shuffleIcon = (ImageView) findViewById(R.id.actionIcon);
        // The icon and the shuffle button are optional in the layout, hence the null checks.
        if (shuffleIcon != null) {
            Drawable accentDrawable = ThemeUtil.getAccentDrawable(this, R.drawable.ic_shuffle_grey600_24dp, getTheme());
            shuffleIcon.setImageDrawable(accentDrawable);
        }

        // The small cover uses theme-coloured options with a white placeholder bitmap.
        DisplayOptions displayOptions = getTitleDisplayOptions(this);
        ImageView imageSmall = (ImageView) findViewById(R.id.imageHeaderSmall);
        ImageLoader.getInstance().displayImage(album.getImageUrl(), imageSmall, displayOptions);

        // The header size is the full display width and the detail_image_height dimension in
        // pixels; for example, a 1080-pixel-wide display gives HeaderBitmapProcessor a width of
        // 1080.
        final int header_height = getResources().getDimensionPixelSize(R.dimen.detail_image_height);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int header_width = size.x;

        // A new DisplayOptions keeps the header free of the small image's placeholder and colour
        // settings.
        DisplayOptions headerOptions = new DisplayOptions();
        headerOptions.setPostProcessor(new HeaderBitmapProcessor(header_width, header_height, true));
        ImageView headerImage = (ImageView) findViewById(R.id.imageHeader);
        ImageLoader.getInstance().displayImage(album.getImageUrl(), headerImage, headerOptions);

        // Fade and scale the small image in after a short delay
        imageSmall.animate().setStartDelay(300).alpha(1).scaleX(1).scaleY(1);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The name carries the id, for example albumTransition42 for album 42, since
            // shared-element transitions match views by transition name.
            headerImage.setTransitionName("albumTransition" + albumId);
        }
        ViewGroup shuffleButton = (ViewGroup) findViewById(R.id.shuffle_layout);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shuffleAlbum(albumId);
                }
            });
        }
    }

    /**
     * Sets the subtitle text as given. Any exception, such as a NullPointerException when the
     * layout lacks header_subtitle, is swallowed.
     */
    public void updateSongCount(String countSong) {
        try {
            TextView headerSubTitleView = (TextView) findViewById(R.id.header_subtitle);
            headerSubTitleView.setText(countSong);
        } catch (Exception ex) {
        }
    }

    @Override
    protected int getMainLayout() {
        return R.layout.activity_detail;
    }

    @Override
    protected void initVariablesFromInstanceState(Bundle savedInstanceState) {

    }

    /**
     * Each call decodes the placeholder resource again, giving a new Bitmap.
     */
    private DisplayOptions getTitleDisplayOptions(Context context) {
        DisplayOptions displayOptions = LoaderUtil.getColoredDisplayOptions(this, getThemeId());

        Bitmap loadingImage = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.loading_image_white);
        displayOptions.setLoadingImage(loadingImage);
        return displayOptions;
    }

    public void playByAlbum(Song song, int songPos) {

        // Queues the song's album; a false result aborts playback.
        if (QueueUtil.playAlbumWithQueue(this, new Long(song.getAlbumId())) == false) {
            return;
        }

        // The item sends MediaService the start position songPos, TYPE_QUEUE, no sort order, and
        // the song's mime type and URI.
        PlayerQueryItem item = new PlayerQueryItem();
        item.setPosition(songPos);
        item.setSortOrder(null);
        item.setType(MediaService.TYPE_QUEUE);
        item.setMime(song.getMime());
        item.setMediaUri(song.getMediaUri());

        Intent i = new Intent(this, MediaService.class);
        i.setAction("eu.soltara.mediacast.action.ACTION_PLAY");
        i.putExtra("eu.soltara.mediacast.action.extra.EXTRA_PLAYER_QUERY_ITEM", item);
        startService(i);
    }

    @Override
    public void onBackPressed() {
        if (slidingUpPanel.isExpanded()) {
            slidingUpPanel.collapsePane();
        } else if (PreferenceUtil.isActivityTransitionEnabled(this)) {
            // The fragment's exit transition runs first; back follows when it ends.
            ((DetailAlbumFragment) getSupportFragmentManager().findFragmentByTag(FRAG_TAG)).exit(new TransitionCallback() {
                @Override
                public void onTransitionEnd() {
                    // Calling AlbumActivity.super bypasses this override, so the exit transition
                    // is not started again.
                    AlbumActivity.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Home button goes straight to the base back handling, skipping the panel and
            // exit-transition steps.
            super.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    public void shuffleAlbum(Long albumId) {

        // Shuffle play starts only after the album is queued successfully; the intent carries no
        // extras.
        if (QueueUtil.playAlbumWithQueue(this, albumId) == false) {
            return;
        }

        Intent i = new Intent(this, MediaService.class);
        i.setAction("eu.soltara.mediacast.action.ACTION_SHUFFLEPLAY");
        startService(i);
    }
}
