/*
 * Builds the ongoing playback notification for the media service from an IPlayable. Title, album
 * and cached cover art go into a compact custom layout, and on API 16 and later also into an
 * expanded layout that adds a previous button. Each button fires a PendingIntent that sends
 * MediaService an intent with a fromNotification extra and one of the toggle, next, previous or
 * close actions. Tapping the body opens an activity. Any exception while building is logged and
 * null is returned, so callers must cope with a null notification.
 */
package eu.soltara.mediacast.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import eu.soltara.loader.core.ImageLoader;
import eu.soltara.mediacast.MainActivity;
import eu.soltara.mediacast.log.LogUtils;
import eu.soltara.mediacast.model.IPlayable;
import eu.soltara.mediacast.services.MediaService;
import eu.soltara.musicmind.R;

import java.util.Random;

public class NotificationUtil {

	private static final String TAG = NotificationUtil.class.getCanonicalName();

	public static Notification getNotification(final Context context, final IPlayable media,
			final boolean isPlaying) {

		Notification mNotification = null;
		try {
			final String currentSongArtUri = media.getArt();

			Bitmap artBitmap;
			// Art is looked up in the image loader's cache by the media's art URI. The same bitmap
			// feeds the compact view, the expanded view and the large icon.
			artBitmap = ImageLoader.getInstance().loadImageFromCache(context, currentSongArtUri);

			// The toggle playback action
			Intent intentPause = new Intent(context, MediaService.class);
			intentPause.putExtra("fromNotification", true);
			intentPause.setAction("eu.soltara.mediacast.action.TOGGLEPLAY");
			// Each action gets a fresh random request code and FLAG_CANCEL_CURRENT, so an earlier
			// PendingIntent matching the same code and intent is cancelled and replaced. The
			// distinct actions keep the four intents apart.
			PendingIntent pendingIntentToggle = PendingIntent.getService(context, new Random().nextInt(),
					intentPause, PendingIntent.FLAG_CANCEL_CURRENT);

			// The next action
			Intent intentNext = new Intent(context, MediaService.class);
			intentNext.putExtra("fromNotification", true);
			intentNext.setAction("eu.soltara.mediacast.action.NEXT_SONG");
			PendingIntent pendingIntentNext = PendingIntent.getService(context, new Random().nextInt(), intentNext,
					PendingIntent.FLAG_CANCEL_CURRENT);

			// The previous action
			Intent intentPrev = new Intent(context, MediaService.class);
			intentPrev.putExtra("fromNotification", true);
			intentPrev.setAction("eu.soltara.mediacast.action.BACK_SONG");
			PendingIntent pendingIntentPrev = PendingIntent.getService(context, new Random().nextInt(), intentPrev,
					PendingIntent.FLAG_CANCEL_CURRENT);

			// The closeNotification action
			Intent intentClose = new Intent(context, MediaService.class);
			intentClose.putExtra("fromNotification", true);
			intentClose.setAction("eu.soltara.mediacast.action.ACTION_PAUSE_AND_CLOSE_NOTIFICATION");
			// The close action always uses request code 0, so each rebuild cancels and replaces
			// the previous close PendingIntent rather than adding another.
			PendingIntent pendingIntentClose = PendingIntent.getService(context, 0, intentClose,
					PendingIntent.FLAG_CANCEL_CURRENT);

			// This is what actually shows the view we made.
			RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_content_bar);
			contentView.setTextViewText(R.id.ntf_title_text, media.getTitle());
			contentView.setTextViewText(R.id.ntf_album_text, media.getAlbumName());
			contentView.setImageViewBitmap(R.id.ntf_art_image, artBitmap);

			contentView.setImageViewResource(R.id.ntf_close_btn, R.drawable.ic_navigation_cancel);

			contentView.setImageViewResource(R.id.ntf_next_btn, R.drawable.ic_av_next);

			// The toggle icon shows the action a tap will take: pause while isPlaying is true,
			// play otherwise. The expanded layout repeats the same choice.
			contentView.setImageViewResource(R.id.ntf_toggleplay_btn, isPlaying ? R.drawable.ic_av_pause
					: R.drawable.ic_av_play);

			contentView.setOnClickPendingIntent(R.id.ntf_close_btn, pendingIntentClose);
			contentView.setOnClickPendingIntent(R.id.ntf_next_btn, pendingIntentNext);
			contentView.setOnClickPendingIntent(R.id.ntf_toggleplay_btn, pendingIntentToggle);

			final Intent notificationIntent;
			// The package name decides the tap target. Any package other than the one named here
			// opens the activity that Class.forName loads by name; otherwise MainActivity opens.
			// If that class cannot be found, the exception is caught below and the method returns
			// null.
			if (!"com.musicmind.paid".equals(context.getPackageName())) {
				notificationIntent = new Intent(context, Class.forName("eu.soltara.mediacast.FreeActivity"));
			} else {
				notificationIntent = new Intent(context, MainActivity.class);
			}
			// FLAG_UPDATE_CURRENT with the fixed request code 0 keeps a single content
			// PendingIntent that is updated in place on every rebuild.
			final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			final NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context);

			// The large icon is set only from Jelly Bean on, the same API level that gates the
			// expanded view below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				builder.setLargeIcon(artBitmap);
			}

			// Ongoing keeps the notification from being swiped away, and the custom contentView
			// replaces the standard layout. The ticker is the playing string formatted with the
			// title.
			builder
					.setSmallIcon(R.drawable.ic_actionbar_icon)
					.setOngoing(true)
					.setContent(contentView)
					.setContentIntent(contentIntent)
					.setTicker(context.getString(R.string.playing, media.getTitle()));

			mNotification = builder.build();

			// Supported with Android SDK >= 16
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				RemoteViews bigContentView = new RemoteViews(context.getPackageName(),
						R.layout.big_notification_content_bar);

				bigContentView.setTextViewText(R.id.ntf_title_text, media.getTitle());
				bigContentView.setTextViewText(R.id.ntf_album_text, media.getAlbumName());
				bigContentView.setImageViewBitmap(R.id.ntf_art_image, artBitmap);
				bigContentView.setImageViewResource(R.id.ntf_close_btn, R.drawable.ic_navigation_cancel);
				bigContentView.setImageViewResource(R.id.ntf_prev_btn, R.drawable.ic_av_previous);
				bigContentView.setImageViewResource(R.id.ntf_next_btn, R.drawable.ic_av_next);
				bigContentView.setImageViewResource(R.id.ntf_toggleplay_btn, isPlaying ? R.drawable.ic_av_pause
						: R.drawable.ic_av_play);

				bigContentView.setOnClickPendingIntent(R.id.ntf_close_btn, pendingIntentClose);
				bigContentView.setOnClickPendingIntent(R.id.ntf_next_btn, pendingIntentNext);
				bigContentView.setOnClickPendingIntent(R.id.ntf_prev_btn, pendingIntentPrev);
				bigContentView.setOnClickPendingIntent(R.id.ntf_toggleplay_btn, pendingIntentToggle);

				// These two fields are set on the already built Notification object rather than
				// through the builder, so they must come after build().
				mNotification.bigContentView = bigContentView;
				mNotification.priority = Notification.PRIORITY_MAX;
			}
		} catch (Exception ex) {
			// Failure is only logged. If the exception happened before build(), mNotification is
			// still null and null is returned.
			LogUtils.e(TAG, "getNotification", ex);
		}

		return mNotification;
	}

}
