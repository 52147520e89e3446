/*
 * Shows every artist from the artist content provider in a grid, loaded by a CursorLoader and
 * bound through a RecyclerArtistAdapter. onViewCreated does the setup in order: span count from
 * LayoutUtil, display options from the host activity's theme, tap and long-press handlers, then
 * loader 0. Each delivered cursor is given a notification URI, decides whether the empty view
 * shows, and is swapped into the adapter; a loader reset swaps in null. A tap opens the artist
 * with the cell image as a shared element, and a long press replaces any open dialog with an
 * ArtistDialogFragment.
 */
package eu.soltara.mediacast.fragment.music;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import eu.soltara.loader.display.CacheExtra;
import eu.soltara.loader.display.DisplayOptions;
import eu.soltara.mediacast.MainActivity;
import eu.soltara.mediacast.adapters.RecyclerOnItemClickListener;
import eu.soltara.mediacast.adapters.RecyclerOnItemLongClickListener;
import eu.soltara.mediacast.bitmap.ColorAlbumProcessor;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.dialog.music.ArtistDialogFragment;
import eu.soltara.mediacast.fragment.music.adapters.RecyclerArtistAdapter;
import eu.soltara.mediacast.model.Artist;
import eu.soltara.mediacast.util.ImageUtil;
import eu.soltara.mediacast.util.LayoutUtil;
import eu.soltara.mediacast.util.ThemeUtil;
import eu.soltara.musicmind.R;

import java.util.ArrayList;
import java.util.List;

public class ArtistFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Computed from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG =
            getClass().getSimpleName();

    /**
     * Assigned in onAttach and used by getDisplayOptions and onLoadFinished, so both need the
     * fragment attached to a MainActivity.
     */
    private MainActivity myActivity;

    private final int CHILD_RES = R.layout.artist_grid_item;
    /**
     * Zero until getDisplayOptions sets it from the theme; the adapter constructor reads it
     * afterwards.
     */
    private int defaultTitleColor = 0;
    RecyclerArtistAdapter adapter;

    public static ArtistFragment getInstance() {
        ArtistFragment fragment = new ArtistFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // Casting here throws ClassCastException if the host is not a MainActivity.
        myActivity = (MainActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recylerview, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        // Any exception during setup is logged at debug level and swallowed, so the steps after
        // the one that threw are skipped.
        try {
            Bundle arguments = getArguments();

            RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler);
            // The recycler's size is declared independent of adapter contents, so data changes
            // need not relayout the recycler itself.
            mRecyclerView.setHasFixedSize(true);

            int spanCount = LayoutUtil.getGridSpanCount(getResources(), getActivity().getWindowManager());
            GridLayoutManager mLayoutManager = new GridLayoutManager(view.getContext(), spanCount);
            mRecyclerView.setLayoutManager(mLayoutManager);


            Context context = view.getContext();

            // Has to come before the adapter is created: it sets defaultTitleColor, which the
            // constructor reads; reversing the two would pass 0.
            DisplayOptions options = getDisplayOptions(context);

            // Created with no cursor; content arrives when onLoadFinished swaps one in.
            adapter = new RecyclerArtistAdapter (
                    view.getContext(),
                    null,
                    CHILD_RES, options, defaultTitleColor
            );
            adapter.setOnItemClickListener(
                    new RecyclerOnItemClickListener() {

                        @Override
                        public void onItemClick(RecyclerView.Adapter adapter, Object object, View view, int position, long id) {
                            try {
                                Artist artist = (Artist) object;
                                // The view argument is the tapped cell, so this finds that cell's
                                // image.
                                View imageView = view.findViewById(R.id.image);
                                List<Pair<View, String>> pairs = new ArrayList<Pair<View, String>>();
                                // Only the image is shared here; the id makes the name unique per
                                // cell, for example id 7 gives artistTransition7.
                                pairs.add(Pair.create(imageView, "artistTransition" + id));
                                myActivity.openArtist(artist.getId(), pairs);
                            } catch (Exception e) {
                                Log.d(TAG, "onItemClick", e);
                            }
                        }
                    });
            adapter.setOnItemLongClickListener(
                    new RecyclerOnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(RecyclerView.Adapter adapter, Object object, View view, int position, long id) {
                            try {
                                Artist artist = (Artist) object;
                                ArtistFragment.this.onItemLongClick(artist);
                            } catch (Exception e) {
                                Log.d(TAG, "onItemClick", e);
                            }
                            // Always reports the long press as consumed, including when the
                            // handler threw.
                            return true;
                        }
                    });

            mRecyclerView.setAdapter(adapter);
            // Loader id 0 with this fragment as callbacks; an existing loader with that id is
            // reused rather than recreated.
            getLoaderManager().initLoader(0, arguments, this);
        } catch (Exception e) {
            Log.d(TAG, "onViewCreated", e);
        }

    }

    /**
     * Produces the options every cell uses: a placeholder, memory and extra caching, and
     * theme-based color extras. No final scale type is set here. It also sets defaultTitleColor as
     * a side effect.
     */
    private DisplayOptions getDisplayOptions(Context context) {
        Bitmap loadingImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_artists);

        DisplayOptions displayOptions = new DisplayOptions();
        displayOptions.setLoadingImage(loadingImage);
        displayOptions.setMemCache(true);
        displayOptions.setExtraCache(true);

        int mThemeId = myActivity.getThemeId();
        // Dark themes take the dark card color as the title default and the rest take the light
        // one.
        if (ThemeUtil.isBlackTheme(mThemeId))
            defaultTitleColor = getResources().getColor(R.color.card_bg_dark);
        else
            defaultTitleColor = getResources().getColor(R.color.card_bg);

        // Colored themes alone get the cache extra and a ColorAlbumProcessor. Both are chosen by
        // the same dark test, pairing THEME_DARK with DARK and THEME_LIGHT with LIGHT.
        if (ThemeUtil.isColored(mThemeId)) {
            CacheExtra themeExtraParam;
            ImageUtil.ColorType type;
            if (ThemeUtil.isBlackTheme(mThemeId)) {
                themeExtraParam = CacheExtra.THEME_DARK;
                type = ImageUtil.ColorType.DARK;
            } else {
                themeExtraParam = CacheExtra.THEME_LIGHT;
                type = ImageUtil.ColorType.LIGHT;
            }
            displayOptions.setCacheExtra(themeExtraParam);
            displayOptions.setExtraProcessor(new ColorAlbumProcessor(type));
        }

        return displayOptions;
    }

    /**
     * Any dialog under the shared tag is dismissed first, so a new long press replaces it instead
     * of adding a second dialog.
     */
    private void onItemLongClick(Artist artist) {
        FragmentManager fm = getFragmentManager();
        DialogFragment fragment = (DialogFragment) fm.findFragmentByTag("eu.soltara.mediacast.DIALOG_TAG");
        if (fragment != null)
            fragment.dismiss();

        ArtistDialogFragment.getInstance(artist.getId()).show(fm, "eu.soltara.mediacast.DIALOG_TAG");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Uri baseUri = MediaUtils.ArtistProvider.CONTENT_URI;
        String sortOrder = MediaUtils.ArtistProvider.DEF_SORT_ORDER;
        String selection = null;
        String[] projection = MediaUtils.ArtistProvider.getProjection();
        // Depends on getView() being non-null, which holds because initLoader runs from
        // onViewCreated. A null selection loads all artists in the provider's default order.
        return new CursorLoader(getView().getContext(), baseUri,
                projection, selection, null, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Attaching the artist URI lets the CursorLoader reload when that URI reports a change.
        data.setNotificationUri(myActivity.getContentResolver(), MediaUtils.ArtistProvider.CONTENT_URI);
        // The empty view is chosen from the fresh cursor's row count before the adapter gets it.
        showEmptyView(data.getCount() == 0);
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Passing null makes the adapter let go of the cursor being released.
        adapter.swapCursor(null);
    }


    /**
     * Requires getView() to be non-null; onLoadFinished is its only caller here.
     */
    private void showEmptyView(boolean isEmpty) {

        View view = getView();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);

        if (isEmpty) {
            View empty = view.findViewById(android.R.id.empty);
            if (empty != null) {

                // A ViewStub is inflated in place the first time; an empty view that already
                // exists is simply shown.
                if (empty instanceof ViewStub) {
                    ViewStub stub = (ViewStub) empty;
                    stub.inflate();
                } else {
                    empty.setVisibility(View.VISIBLE);
                }
                // Expects the icon, label and button in the shown empty layout; it reuses the
                // music icon and message and hides the action button.
                ImageView image = (ImageView) view.findViewById(R.id.emptyViewCategoryIconIdentifier);
                image.setImageResource(R.drawable.empty_music);

                TextView messageView = (TextView) view
                        .findViewById(R.id.emptyViewCategoryLabel);
                messageView.setText(R.string.emptySongMessage);

                Button button = (Button) view.findViewById(R.id.emptyViewActionButton);
                button.setVisibility(View.GONE);

                // With no empty view found, this branch is skipped and the recycler stays visible
                // at zero rows.
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            View empty = view.findViewById(android.R.id.empty);
            if (empty != null) {
                empty.setVisibility(View.GONE);
            }
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

}
