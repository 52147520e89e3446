/*
 * Turns touch events into left-swipe, right-swipe and double-tap callbacks. The caller registers
 * BroadcastReceivers with the setters and passes each MotionEvent to onTouchEvent, which feeds the
 * private GestureDetector; that detector then calls back onDown, onFling and onDoubleTap on this
 * same object. Receivers are called directly through onReceive with a null Intent, not through the
 * broadcast system.
 */
package bs.core.gesture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureManager extends GestureDetector.SimpleOnGestureListener {

    /**
     * Defaults in pixels for distance and drift, and in pixels per second for velocity, the units
     * GestureDetector reports.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    /**
     * Static, so a setter call changes the thresholds for every instance at once.
     */
    private static int swipe_min_distance = SWIPE_MIN_DISTANCE;
    private static int swipe_max_off_path = SWIPE_MAX_OFF_PATH;
    private static int swipe_threshold_velocity = SWIPE_THRESHOLD_VELOCITY;

    private BroadcastReceiver swipeLeftReceiver;
    private BroadcastReceiver swipeRightReceiver;

    private BroadcastReceiver doubleTapReceiver;

    private GestureDetector gestureDetector;
    private Context context;

    public GestureManager(Context context) {
        this.context = context;
        gestureDetector = new GestureDetector(context, this);
    }

    public void setSwipeLeft(BroadcastReceiver swipeLeftReceiver) {
        this.swipeLeftReceiver = swipeLeftReceiver;
    }

    public void setDoubleTap(BroadcastReceiver doubleTapReceiver) {
        this.doubleTapReceiver = doubleTapReceiver;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true for the down event makes onTouchEvent report it as consumed, so a view
        // that returns that value keeps receiving the rest of the gesture.
        return true;
    }

    public void setSwipeRight(BroadcastReceiver swipeRightReceiver) {
        this.swipeRightReceiver = swipeRightReceiver;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {

        boolean result = false;
        try {
            // Too much vertical drift rejects the fling. Example: from (300,100) to (100,150)
            // drifts 50 and travels 200 leftward, so with |velocityX| above 200 it counts as a
            // left swipe.
            if (Math.abs(e1.getY() - e2.getY()) > swipe_max_off_path)
                return false;
            // right to left swipe
            if (e1.getX() - e2.getX() > swipe_min_distance
                    && Math.abs(velocityX) > swipe_threshold_velocity) { // Left
                swipeLeftReceiver.onReceive(context, null);
                result = true;
            } else if (e2.getX() - e1.getX() > swipe_min_distance
                    && Math.abs(velocityX) > swipe_threshold_velocity) { // Right
                swipeRightReceiver.onReceive(context, null);
                result = true;
            }
        } catch (Exception e) {
            // Any exception from a receiver, including one from a receiver that was never set,
            // ends here, and the fling is reported as not handled.
            Log.w("GestureManager", "Swipe could not be delivered to its receiver", e);
        }
        return result;

    }

    public static int getSwipe_min_distance() {
        return swipe_min_distance;
    }

    public static void setSwipe_min_distance(int swipe_min_distance) {
        GestureManager.swipe_min_distance = swipe_min_distance;
    }

    public static int getSwipe_max_off_path() {
        return swipe_max_off_path;
    }

    public static void setSwipe_max_off_path(int swipe_max_off_path) {
        GestureManager.swipe_max_off_path = swipe_max_off_path;
    }

    public static int getSwipe_threshold_velocity() {
        return swipe_threshold_velocity;
    }

    public static void setSwipe_threshold_velocity(int swipe_threshold_velocity) {
        GestureManager.swipe_threshold_velocity = swipe_threshold_velocity;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {

        boolean result;
        if (doubleTapReceiver != null) {
            doubleTapReceiver.onReceive(context, null);
            result = true;
        } else {
            // With no receiver registered, this defers to the default listener, which does not
            // consume the event.
            result = super.onDoubleTap(e);
        }

        return result;
    }

}
