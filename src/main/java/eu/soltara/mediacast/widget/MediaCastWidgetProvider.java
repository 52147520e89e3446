/*
 * Draws a home-screen media widget from track state kept in static fields. onReceive stores the
 * title, album, art URI and play state from an UPDATE_WIDGET broadcast. It then redraws either one
 * widget, when a size-change id is supplied, or every instance of the receiving provider class.
 * onUpdate asks getWidgetViews for a RemoteViews tree per widget; subclasses override that hook to
 * pick one of the draw methods. The draw methods share helpers that attach the art, an app-launch
 * PendingIntent and MediaService PendingIntents for previous, next and play/pause, and a failure
 * inside drawing is logged while the partly filled views are still returned.
 */
package eu.soltara.mediacast.widget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import eu.soltara.loader.core.ImageLoader;
import eu.soltara.mediacast.MainActivity;
import eu.soltara.mediacast.bitmap.SaveArtFileProcessor;
import eu.soltara.mediacast.services.MediaService;
import eu.soltara.musicmind.R;

import java.util.Random;

public class MediaCastWidgetProvider extends AppWidgetProvider {

	protected static final String TAG = MediaCastWidgetProvider.class
			.getCanonicalName();

	/**
	 * Track state is filled from the last UPDATE_WIDGET broadcast and read by every draw method,
	 * so it must be set before onUpdate runs. The platform makes a new receiver instance for each
	 * broadcast, so the state is static and a system-triggered update draws the last known track.
	 */
	protected static boolean isPlaying;
	protected static String currentSongTitle = "";
	protected static String currentAlbumTitle = "";
	protected static String currentArtUri = "";
	/**
	 * Gate checked by onAppWidgetOptionsChanged before a size change is forwarded to MediaService;
	 * it starts false.
	 */
	private boolean resizeEnabled = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception while reading extras or redrawing is swallowed here so that
		// super.onReceive below still runs.
		try {
			if ("eu.soltara.widget.action.UPDATE_WIDGET".equals(intent.getAction())) {
				// A missing string extra stores null here; initArtImage skips loading art when the
				// URI is null, and a missing play flag reads as not playing.
				currentAlbumTitle = intent
						.getStringExtra("current_album_title");
				currentSongTitle = intent
						.getStringExtra("current_song_title");
				currentArtUri = intent
						.getStringExtra("current_song_art_uri");
				isPlaying = intent.getBooleanExtra(
						"current_song_playing", false);

				// -1 is the no-id sentinel: any other value redraws only that one widget, and -1
				// redraws every instance of this provider.
				int widgetID = intent.getIntExtra(
						"WIDGET_SIZE_CHANGED_ID", -1);

				AppWidgetManager appWidgetManager = AppWidgetManager
						.getInstance(context);
				// Building the name from getClass() lets a subclass such as the Large or Small
				// provider look up only its own widget ids, so each kind is redrawn with its own
				// layout.
				ComponentName thisAppWidget = new ComponentName(
						context.getPackageName(), getClass().getName());

				if (widgetID != -1)
					onUpdateForResize(context, appWidgetManager, widgetID);
				else {
					int appWidgetIds[] = appWidgetManager
							.getAppWidgetIds(thisAppWidget);
					onUpdate(context, appWidgetManager, appWidgetIds);
				}
			}
		} catch (Exception e) {
		}
		// Runs for every action, including the platform's own widget broadcasts, which
		// AppWidgetProvider dispatches to onUpdate, onAppWidgetOptionsChanged and its other
		// callbacks.
		super.onReceive(context, intent);
	}
	
	@TargetApi(16)
	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
				newOptions);
		// The widget id travels under the same WIDGET_SIZE_CHANGED_ID key that onReceive reads
		// when it redraws a single widget.
		if (resizeEnabled) {
			Intent changeSizeIntent = new Intent(context, MediaService.class);
			changeSizeIntent
					.setAction("eu.soltara.widget.action.ACTION_WIDGET_SIZE_CHANGED");
			changeSizeIntent.putExtra("WIDGET_SIZE_CHANGED_ID",
					appWidgetId);
			context.startService(changeSizeIntent);
		}
	}

	/**
	 * Redraws one widget by wrapping its id in a one-element array for onUpdate.
	 */
	protected void onUpdateForResize(Context context,
			AppWidgetManager appWidgetManager, int id) {
		onUpdate(context, appWidgetManager, new int[] { id });
	}

	/**
	 * Below API 16 one RemoteViews tree is built and sent to every id; from 16 on, onUpdateJelly
	 * builds a fresh tree per widget. Either way super.onUpdate runs last.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		if (Build.VERSION.SDK_INT >= 16) {
			this.onUpdateJelly(context, appWidgetManager, appWidgetIds);
		} else {
			final int N = appWidgetIds.length;
			RemoteViews remoteViews = getWidgetViews(context);

			for (int i = 0; i < N; i++) {

				int appWidgetId = appWidgetIds[i];

				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
			}
			super.onUpdate(context, appWidgetManager, appWidgetIds);
		}
	}

	@TargetApi(16)
	public void onUpdateJelly(Context context,
			AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Each widget gets its own RemoteViews, so each update carries freshly created
		// PendingIntents with new random request codes.
		final int N = appWidgetIds.length;

		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];

			RemoteViews remoteViews = getWidgetViews(context);

			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Layout hook: the base provider draws the 4x2 layout, and subclasses override it to return
	 * another draw method's result.
	 */
	protected RemoteViews getWidgetViews(Context context) {
		return draw4x2Widget(context);
	}

	/**
	 * Full one-row layout: art, both text lines, next and play/pause, but no previous button is
	 * wired.
	 */
	protected RemoteViews draw4x1Widget(Context c) {
		RemoteViews views = new RemoteViews(c.getPackageName(),
				R.layout.mediacast_widget_layout_4_1);

		try {

			Intent notificationIntent;
			// The paid package opens MainActivity; any other package loads FreeActivity by name,
			// and if that class cannot be found the exception is logged and the views are returned
			// with art, text and buttons left unset.
			if ("com.musicmind.paid".equals(c.getPackageName()))
				notificationIntent = new Intent(c, MainActivity.class);
			else
				notificationIntent = new Intent(c,
						Class.forName("eu.soltara.mediacast.FreeActivity"));

			// A random request code yields a distinct PendingIntent instead of the existing one
			// for an equal intent and code.
			PendingIntent startActivityPintent = PendingIntent.getActivity(c,
					new Random().nextInt(), notificationIntent, 0);

			initArtImage(c, views, R.id.widget_small_art_image);

			views.setTextViewText(R.id.ntf_album_text, currentAlbumTitle);
			views.setTextViewText(R.id.ntf_title_text, currentSongTitle);
			// Set after initArtImage, so this click intent replaces the one initArtImage attached
			// to the same view, because RemoteViews applies its actions in order.
			views.setOnClickPendingIntent(R.id.widget_small_art_image,
					startActivityPintent);

			views.setViewVisibility(R.id.ntf_album_text, View.VISIBLE);
			views.setViewVisibility(R.id.ntf_title_text, View.VISIBLE);
			views.setViewVisibility(R.id.ntf_next_btn, View.VISIBLE);
			views.setViewVisibility(R.id.ntf_toggleplay_btn, View.VISIBLE);

			// initToggleButton below sets the shadow icon on the same view afterwards, so the
			// shadow icon is the one shown.
			views.setImageViewResource(R.id.ntf_toggleplay_btn, isPlaying ? R.drawable.ic_av_pause_white
					: R.drawable.ic_av_play_white);

			initNextButton(c, views);
			initToggleButton(c, views);

		} catch (Exception e) {
			Log.e(TAG, "draw4x1Widget", e);
		}

		return views;
	}
	
	/**
	 * Same 4x1 layout, but only art and text: next and play/pause are hidden and get no click
	 * handlers.
	 */
	protected RemoteViews draw3x1Widget(Context c) {
		RemoteViews views = new RemoteViews(c.getPackageName(),
				R.layout.mediacast_widget_layout_4_1);

		try {

			Intent notificationIntent;
			if ("com.musicmind.paid".equals(c.getPackageName()))
				notificationIntent = new Intent(c, MainActivity.class);
			else
				notificationIntent = new Intent(c,
						Class.forName("eu.soltara.mediacast.FreeActivity"));

			PendingIntent startActivityPintent = PendingIntent.getActivity(c,
					new Random().nextInt(), notificationIntent, 0);

			initArtImage(c, views, R.id.widget_small_art_image);

			views.setTextViewText(R.id.ntf_album_text, currentAlbumTitle);
			views.setTextViewText(R.id.ntf_title_text, currentSongTitle);
			views.setOnClickPendingIntent(R.id.widget_small_art_image,
					startActivityPintent);

			views.setViewVisibility(R.id.ntf_album_text, View.VISIBLE);
			views.setViewVisibility(R.id.ntf_title_text, View.VISIBLE);
			views.setViewVisibility(R.id.ntf_next_btn, View.GONE);
			views.setViewVisibility(R.id.ntf_toggleplay_btn, View.GONE);

		} catch (Exception e) {
			Log.e(TAG, "draw3x1Widget", e);
		}

		return views;
	}

	
	/**
	 * Same 4x1 layout with both text lines hidden, leaving art, next and play/pause.
	 */
	protected RemoteViews draw2x1Widget(Context c) {
		RemoteViews views = new RemoteViews(c.getPackageName(),
				R.layout.mediacast_widget_layout_4_1);

		try {

			Intent notificationIntent;
			if ("com.musicmind.paid".equals(c.getPackageName()))
				notificationIntent = new Intent(c, MainActivity.class);
			else
				notificationIntent = new Intent(c,
						Class.forName("eu.soltara.mediacast.FreeActivity"));

			PendingIntent startActivityPintent = PendingIntent.getActivity(c,
					new Random().nextInt(), notificationIntent, 0);

			initArtImage(c, views, R.id.widget_small_art_image);

			views.setTextViewText(R.id.ntf_album_text, currentAlbumTitle);
			views.setTextViewText(R.id.ntf_title_text, currentSongTitle);
			views.setOnClickPendingIntent(R.id.widget_small_art_image,
					startActivityPintent);

			views.setViewVisibility(R.id.ntf_album_text, View.GONE);
			views.setViewVisibility(R.id.ntf_title_text, View.GONE);
			views.setViewVisibility(R.id.ntf_next_btn, View.VISIBLE);
			views.setViewVisibility(R.id.ntf_toggleplay_btn, View.VISIBLE);

			initNextButton(c, views);
			initToggleButton(c, views);

		} catch (Exception e) {
			Log.e(TAG, "draw2x1Widget", e);
		}

		return views;
	}

	/**
	 * Default layout of the base provider; the art goes into widget_small_art_image_small, which
	 * also takes the launch intent, and previous, next and play/pause are all wired.
	 */
	private RemoteViews draw4x2Widget(Context c) {
		RemoteViews views = new RemoteViews(c.getPackageName(),
				R.layout.mediacast_widget_layout_4_2);

		try {

			Intent notificationIntent;
			if ("com.musicmind.paid".equals(c.getPackageName()))
				notificationIntent = new Intent(c, MainActivity.class);
			else
				notificationIntent = new Intent(c,
						Class.forName("eu.soltara.mediacast.FreeActivity"));

			PendingIntent startActivityPintent = PendingIntent.getActivity(c,
					new Random().nextInt(), notificationIntent, 0);

			initArtImage(c, views, R.id.widget_small_art_image_small);

			views.setTextViewText(R.id.ntf_album_text, currentAlbumTitle);
			views.setTextViewText(R.id.ntf_title_text, currentSongTitle);
			views.setOnClickPendingIntent(R.id.widget_small_art_image_small,
					startActivityPintent);

			views.setViewVisibility(R.id.ntf_album_text, View.VISIBLE);
			views.setViewVisibility(R.id.ntf_title_text, View.VISIBLE);
			views.setViewVisibility(R.id.ntf_next_btn, View.VISIBLE);
			views.setViewVisibility(R.id.ntf_toggleplay_btn, View.VISIBLE);

			initNextButton(c, views);
			initPrevButton(c, views);
			initToggleButton(c, views);

		} catch (Exception e) {
			Log.e(TAG, "draw4x2Widget", e);
		}

		return views;
	}
	
	/**
	 * Fills both art views, but only widget_small_art_image gets the random-code launch intent;
	 * the small view keeps the request-code-0 intent from initArtImage.
	 */
	protected RemoteViews draw4x3Widget(Context c) {
		RemoteViews views = new RemoteViews(c.getPackageName(),
				R.layout.mediacast_widget_layout_4_3);

		try {

			Intent notificationIntent;
			if ("com.musicmind.paid".equals(c.getPackageName()))
				notificationIntent = new Intent(c, MainActivity.class);
			else
				notificationIntent = new Intent(c,
						Class.forName("eu.soltara.mediacast.FreeActivity"));

			PendingIntent startActivityPintent = PendingIntent.getActivity(c,
					new Random().nextInt(), notificationIntent, 0);

			initArtImage(c, views, R.id.widget_small_art_image_small);
			initArtImage(c, views, R.id.widget_small_art_image);

			views.setTextViewText(R.id.ntf_album_text, currentAlbumTitle);
			views.setTextViewText(R.id.ntf_title_text, currentSongTitle);
			views.setOnClickPendingIntent(R.id.widget_small_art_image,
					startActivityPintent);

			views.setViewVisibility(R.id.ntf_album_text, View.VISIBLE);
			views.setViewVisibility(R.id.ntf_title_text, View.VISIBLE);
			views.setViewVisibility(R.id.ntf_next_btn, View.VISIBLE);
			views.setViewVisibility(R.id.ntf_toggleplay_btn, View.VISIBLE);

			initNextButton(c, views);
			initPrevButton(c, views);
			initToggleButton(c, views);

		} catch (Exception e) {
			Log.e(TAG, "draw4x3Widget", e);
		}

		return views;
	}
	
	/**
	 * Same steps as draw4x3Widget, on the 4x4 layout.
	 */
	private RemoteViews draw4x4Widget(Context c) {
		RemoteViews views = new RemoteViews(c.getPackageName(),
				R.layout.mediacast_widget_layout_4_4);

		try {

			Intent notificationIntent;
			if ("com.musicmind.paid".equals(c.getPackageName()))
				notificationIntent = new Intent(c, MainActivity.class);
			else
				notificationIntent = new Intent(c,
						Class.forName("eu.soltara.mediacast.FreeActivity"));

			PendingIntent startActivityPintent = PendingIntent.getActivity(c,
					new Random().nextInt(), notificationIntent, 0);

			initArtImage(c, views, R.id.widget_small_art_image_small);
			initArtImage(c, views, R.id.widget_small_art_image);

			views.setTextViewText(R.id.ntf_album_text, currentAlbumTitle);
			views.setTextViewText(R.id.ntf_title_text, currentSongTitle);
			views.setOnClickPendingIntent(R.id.widget_small_art_image,
					startActivityPintent);

			views.setViewVisibility(R.id.ntf_album_text, View.VISIBLE);
			views.setViewVisibility(R.id.ntf_title_text, View.VISIBLE);
			views.setViewVisibility(R.id.ntf_next_btn, View.VISIBLE);
			views.setViewVisibility(R.id.ntf_toggleplay_btn, View.VISIBLE);

			initNextButton(c, views);
			initPrevButton(c, views);
			initToggleButton(c, views);

		} catch (Exception e) {
			Log.e(TAG, "draw4x4Widget", e);
		}

		return views;
	}
	
	/**
	 * Same steps as draw4x3Widget, on the 3x2 layout.
	 */
	private RemoteViews draw3x2Widget(Context c) {
		RemoteViews views = new RemoteViews(c.getPackageName(),
				R.layout.mediacast_widget_layout_3_2);

		try {

			Intent notificationIntent;
			if ("com.musicmind.paid".equals(c.getPackageName()))
				notificationIntent = new Intent(c, MainActivity.class);
			else
				notificationIntent = new Intent(c,
						Class.forName("eu.soltara.mediacast.FreeActivity"));

			PendingIntent startActivityPintent = PendingIntent.getActivity(c,
					new Random().nextInt(), notificationIntent, 0);

			initArtImage(c, views, R.id.widget_small_art_image_small);
			initArtImage(c, views, R.id.widget_small_art_image);

			views.setTextViewText(R.id.ntf_album_text, currentAlbumTitle);
			views.setTextViewText(R.id.ntf_title_text, currentSongTitle);
			views.setOnClickPendingIntent(R.id.widget_small_art_image,
					startActivityPintent);

			views.setViewVisibility(R.id.ntf_album_text, View.VISIBLE);
			views.setViewVisibility(R.id.ntf_title_text, View.VISIBLE);
			views.setViewVisibility(R.id.ntf_next_btn, View.VISIBLE);
			views.setViewVisibility(R.id.ntf_toggleplay_btn, View.VISIBLE);

			initNextButton(c, views);
			initPrevButton(c, views);
			initToggleButton(c, views);

		} catch (Exception e) {
			Log.e(TAG, "draw3x2Widget", e);
		}

		return views;
	}
	
	
	/**
	 * Unlike the other draw methods it builds no launch intent of its own, so the art opens the
	 * app only through the intent initArtImage attaches.
	 */
	protected RemoteViews draw3x3Widget(Context c) {
		RemoteViews views = new RemoteViews(c.getPackageName(),
				R.layout.mediacast_widget_layout_3_3);

		try {

			initArtImage(c, views, R.id.widget_small_art_image_small);

			views.setTextViewText(R.id.ntf_album_text, currentAlbumTitle);
			views.setTextViewText(R.id.ntf_title_text, currentSongTitle);

			views.setViewVisibility(R.id.ntf_album_text, View.VISIBLE);
			views.setViewVisibility(R.id.ntf_title_text, View.VISIBLE);
			views.setViewVisibility(R.id.ntf_next_btn, View.VISIBLE);
			views.setViewVisibility(R.id.ntf_toggleplay_btn, View.VISIBLE);

			initNextButton(c, views);
			initPrevButton(c, views);
			initToggleButton(c, views);

		} catch (Exception e) {
			Log.e(TAG, "draw3x3Widget", e);
		}

		return views;
	}

	/**
	 * Art and buttons only: no text is set, and the two text views keep whatever visibility the
	 * 2x2 layout declares.
	 */
	private RemoteViews draw2x2Widget(Context c) {
		RemoteViews views = new RemoteViews(c.getPackageName(),
				R.layout.mediacast_widget_layout_2_2);

		try {

			Intent notificationIntent;
			if ("com.musicmind.paid".equals(c.getPackageName()))
				notificationIntent = new Intent(c, MainActivity.class);
			else
				notificationIntent = new Intent(c,
						Class.forName("eu.soltara.mediacast.FreeActivity"));

			PendingIntent startActivityPintent = PendingIntent.getActivity(c,
					new Random().nextInt(), notificationIntent, 0);

			initArtImage(c, views, R.id.widget_small_art_image);

			views.setOnClickPendingIntent(R.id.widget_small_art_image,
					startActivityPintent);

			views.setViewVisibility(R.id.ntf_next_btn, View.VISIBLE);
			views.setViewVisibility(R.id.ntf_toggleplay_btn, View.VISIBLE);

			initNextButton(c, views);
			initPrevButton(c, views);
			initToggleButton(c, views);

		} catch (Exception e) {
			Log.e(TAG, "draw2x2Widget", e);
		}

		return views;
	}

	/**
	 * Wires ntf_bck_btn so that a tap sends BACK_SONG to MediaService.
	 */
	private void initPrevButton(Context c, RemoteViews views) {
		Intent intentPrev = new Intent(c, MediaService.class);
		intentPrev.setAction("eu.soltara.mediacast.action.BACK_SONG");
		// FLAG_CANCEL_CURRENT cancels any existing PendingIntent with the same request code and
		// equal intent before issuing a new one; the random code makes such a match unlikely.
		PendingIntent pendingIntentPrev = PendingIntent.getService(c,
				new Random().nextInt(), intentPrev,
				PendingIntent.FLAG_CANCEL_CURRENT);
		views.setOnClickPendingIntent(R.id.ntf_bck_btn, pendingIntentPrev);
	}

	private void initNextButton(Context c, RemoteViews views) {
		Intent intentNext = new Intent(c, MediaService.class);
		intentNext.setAction("eu.soltara.mediacast.action.NEXT_SONG");
		PendingIntent pendingIntentNext = PendingIntent.getService(c,
				new Random().nextInt(), intentNext,
				PendingIntent.FLAG_CANCEL_CURRENT);
		views.setOnClickPendingIntent(R.id.ntf_next_btn, pendingIntentNext);
	}

	private void initToggleButton(Context c, RemoteViews views) {
		// The icon follows the stored play state, pause while playing and play otherwise, while
		// the same TOGGLEPLAY intent is sent in both cases.
		views.setImageViewResource(R.id.ntf_toggleplay_btn, isPlaying ? R.drawable.ic_av_pause_white_shadow
				: R.drawable.ic_av_play_white_shadow);
		
		Intent intentPause = new Intent(c, MediaService.class);
		intentPause.setAction("eu.soltara.mediacast.action.TOGGLEPLAY");
		PendingIntent pendingIntentToggle = PendingIntent.getService(c,
				new Random().nextInt(), intentPause,
				PendingIntent.FLAG_CANCEL_CURRENT);
		views.setOnClickPendingIntent(R.id.ntf_toggleplay_btn,
				pendingIntentToggle);
	}

	/**
	 * Sets the launcher icon first as a fallback so the view shows something when no art can be
	 * loaded, attaches a launch intent, then tries to replace the icon with the current track's
	 * art.
	 */
	private void initArtImage(Context context, RemoteViews view, int id) {
		try {
			view.setImageViewResource(id, R.drawable.ic_launcher);

			Intent notificationIntent;
			if ("com.musicmind.paid".equals(context.getPackageName()))
				notificationIntent = new Intent(context, MainActivity.class);
			else
				notificationIntent = new Intent(context,
						Class.forName("eu.soltara.mediacast.FreeActivity"));
			// Request code 0 with FLAG_UPDATE_CURRENT keeps the launch intent handed out on an
			// earlier call valid, so every widget's art opens the app.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			view.setOnClickPendingIntent(id, contentIntent);
			// Art is loaded only when checkInstance returns a loader and a URI is known; the URI
			// is mapped to a saved file name and read with loadImageSync, and a null bitmap leaves
			// the launcher icon in place.
			ImageLoader instance = ImageLoader.checkInstance();
			if (currentArtUri != null && instance != null) {
				String fname = SaveArtFileProcessor.getFileName(context,
						currentArtUri);
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync(
						context, "file://" + fname);
				if (bitmap != null) {
					view.setImageViewBitmap(id, bitmap);

				}
			}
		} catch (Exception e) {
			Log.e(TAG, "initArtImage", e);
		}
	}
}
