package bs.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import bs.core.io.utils.IOUtils;
import bs.core.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bs.core text cache and the relative dates of the recent lists. */
@RunWith(RobolectricTestRunner.class)
public class BsCoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void textCacheGivesBackWhatWasStored() {
        String url = "https://example.invalid/lyrics?song=1";
        assertNull(IOUtils.getContentFromCache(context, url, "UTF-8", "lyrics"));
        IOUtils.createContentForCache(context, url, "lyrics", "la la \u00e8", "UTF-8");
        assertEquals("la la \u00e8", IOUtils.getContentFromCache(context, url, "UTF-8", "lyrics"));
    }

    @Test
    public void datesAreRelativeToNow() {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, 15, 20, 0, 0);
        long now = c.getTimeInMillis();
        long minute = 60 * 1000L, hour = 60 * minute;
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        assertEquals("a minute ago", DateUtil.formatDate(context, df, now - 30 * 1000L, now));
        assertEquals("5 minutes ago", DateUtil.formatDate(context, df, now - 5 * minute, now));
        assertEquals("3 hours ago", DateUtil.formatDate(context, df, now - 3 * hour, now));
        assertEquals("Yesterday", DateUtil.formatDate(context, df, now - 30 * hour, now));
        assertEquals("Today", DateUtil.formatDate(context, df, now + hour, now));
        assertEquals("Tomorrow", DateUtil.formatDate(context, df, now + 24 * hour, now));
        assertEquals("10/03/2024", DateUtil.formatDate(context, df, now - 5 * 24 * hour, now));
    }
}
