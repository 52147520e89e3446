/*
 * Wraps android.util.Log behind compile-time flags: debug and verbose calls are dropped because
 * both flags are false, while error calls go to Log.e.
 */
package eu.soltara.mediacast.log;

import android.util.Log;

public class LogUtils {
    private static final boolean ALLOW_DEBUG_LOG = false;
    /**
     * Verbose logging follows the debug flag, so switching ALLOW_DEBUG_LOG turns both on together.
     */
    private static final boolean ALLOW_VERBOSE_LOG = ALLOW_DEBUG_LOG;
    private static final boolean ALLOW_ERROR_LOG = true;
    
    public static void d(final String TAG, final String txt, Throwable e) {
        if (ALLOW_DEBUG_LOG) Log.d(TAG, txt, e);
    }
    
    public static void v(final String TAG, final String txt, Throwable e) {
        if (ALLOW_VERBOSE_LOG) Log.v(TAG, txt, e);
    }
    
    public static void e(final String TAG, final String txt, Throwable e) {
        if (ALLOW_ERROR_LOG) Log.e(TAG, txt, e);
    }
    
    
    public static void d(final String TAG, final String txt) {
        if (ALLOW_DEBUG_LOG) Log.d(TAG, txt);
    }
    
    public static void v(final String TAG, final String txt) {
        if (ALLOW_VERBOSE_LOG) Log.v(TAG, txt);
    }
    
    public static void e(final String TAG, final String txt) {
        // Unlike the Throwable overload, a null message is skipped instead of being passed to
        // Log.e.
        if (ALLOW_ERROR_LOG && txt != null) Log.e(TAG, txt);
    }
}
