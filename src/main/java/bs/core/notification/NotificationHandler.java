/*
 * Posts Android status-bar notifications whose appearance and alerts come from fields set
 * beforehand through the setters: small and large icon, ticker text, default title, sound,
 * vibration and auto-cancel. The showNotification overloads funnel into the last one. A target
 * activity class becomes an Intent carrying the readNotifiy extra, and that Intent becomes the
 * PendingIntent fired on tap. The notify id is the key the notification manager uses, so posting
 * again with the same id replaces the notification, and cancel with that id removes it.
 */
package bs.core.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class NotificationHandler {
	private Context context;
	private int icon;
	private CharSequence contentTitle;
	private boolean vibrate;
	private String trickerMessage;
	private boolean sound;
	/**
	 * Defaults to false, so a tapped notification stays in the bar unless setAutoCancel(true) was
	 * called.
	 */
	private boolean autoCancel = false;
	private NotificationManager notificationManager;
	private long[] vibration_args = { 100, 100, 200, 300 };
	/**
	 * Zero, the default, means no large icon is attached.
	 */
	private int bigIcon;

	public NotificationHandler(Context context) {
		this.context = context;
		this.notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void showNotification(int notifyId,
			Class<?> clazz,
			String errorMsg) {
		// Uses the title held by the handler, which stays null until setContentTitle is called.
		showNotification(notifyId, clazz, errorMsg, contentTitle);
	}
	public void showNotification(int notifyId,
			Class<?> clazz,
			String errorMsg,
			CharSequence contentTitle) {
		Intent notifyIntent = new Intent(context, clazz);
		// The activity started from the notification receives the boolean extra "readNotifiy" set
		// to true.
		notifyIntent.putExtra("readNotifiy", true);
		showNotification(notifyId, errorMsg, contentTitle, notifyIntent);
	}

	public void showNotification(int notifyId,
			String errorMsg,
			CharSequence contentTitle,			
			Intent notifyIntent) {		
		// Request code 0 with FLAG_CANCEL_CURRENT cancels any existing PendingIntent for an equal
		// Intent (same target, extras not compared) and creates a new one, so the current extras
		// are delivered.
		PendingIntent notifyPendingIntent = PendingIntent.getActivity(context,
				0, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setTicker(this.trickerMessage)
				.setContentTitle(contentTitle)
				.setContentText(errorMsg)
				.setSmallIcon(icon)
				.setContentIntent(notifyPendingIntent);
		// A large icon is attached only from API 16 on, and only when a non-zero drawable id was
		// set; the resource is decoded to a Bitmap on every call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && bigIcon != 0) {
			Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), bigIcon);
			mBuilder.setLargeIcon(bitmap);
		}
		mBuilder.setAutoCancel(this.isAutoCancel());
		Notification notification = mBuilder.build();
		// Maps the two flags to defaults: both give DEFAULT_ALL, vibrate alone gives
		// DEFAULT_VIBRATE, sound alone gives DEFAULT_SOUND, and neither gives 0.
		if (this.isVibrate() == true || this.isSound() == true) {
			if (this.isVibrate() == true && this.isSound() == true) {
				notification.defaults = 0;
				notification.defaults = Notification.DEFAULT_ALL;
			} else if (this.isVibrate() == true) {
				notification.defaults = 0;
				notification.defaults = Notification.DEFAULT_VIBRATE;
			} else if (this.isSound() == true) {
				notification.defaults = 0;
				notification.defaults = Notification.DEFAULT_SOUND;
			}
		} else {
			notification.defaults = 0;
		}
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting with an id that is already showing replaces that notification instead of adding
		// a second one.
		mNotificationManager.notify(notifyId, notification);
	}

	public void cancel(int notifyId) {
		this.notificationManager.cancel(notifyId);
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getTrickerMessage() {
		return trickerMessage;
	}

	public void setTrickerMessage(String trickerMessage) {
		this.trickerMessage = trickerMessage;
	}

	public CharSequence getContentTitle() {
		return contentTitle;
	}

	public void setContentTitle(CharSequence contentTitle) {
		this.contentTitle = contentTitle;
	}

	public boolean isVibrate() {
		return vibrate;
	}

	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}

	public boolean isSound() {
		return sound;
	}

	public void setSound(boolean sound) {
		this.sound = sound;
	}

	/**
	 * Takes a drawable resource id; passing 0 turns the large icon off again.
	 */
	public void setBigIcon(int bigIcon) {
		this.bigIcon = bigIcon;
	}
	public boolean isAutoCancel() {
		return autoCancel;
	}
	public void setAutoCancel(boolean autoCancel) {
		this.autoCancel = autoCancel;
	}
	
	

}
