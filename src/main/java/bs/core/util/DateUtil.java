package bs.core.util;

import android.content.Context;

import bs.core.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtil {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * Describes time relative to now: "n minutes ago" within the last hour, "n hours ago" within
	 * the last day, then Yesterday, Today or Tomorrow by calendar day, else the date through df.
	 */
	public static String formatDate(Context context, SimpleDateFormat df, long time, long now) {
		long diff = now - time;
		if (diff >= 0 && diff < HOUR) {
			long minutes = diff / MINUTE;
			return minutes <= 1 ? context.getString(R.string.minuteAgo)
					: context.getString(R.string.minutesAgo, minutes);
		}
		if (diff >= 0 && diff < DAY) {
			long hours = diff / HOUR;
			return hours == 1 ? context.getString(R.string.hourAgo)
					: context.getString(R.string.hoursAgo, hours);
		}
		long days = Math.round((startOfDay(time) - startOfDay(now)) / (double) DAY);
		if (days == 0) {
			return context.getString(R.string.Today);
		} else if (days == -1) {
			return context.getString(R.string.Yesterday);
		} else if (days == 1) {
			return context.getString(R.string.Tomorrow);
		}
		return df.format(time);
	}

	private static long startOfDay(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
