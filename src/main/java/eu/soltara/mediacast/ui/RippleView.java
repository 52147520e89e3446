package eu.soltara.mediacast.ui;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The icon of a detail screen that pulses while its transition runs: startRipple starts the
 * pulse, release stops it and puts the icon back at rest.
 */
public class RippleView extends ImageView {

    private ObjectAnimator ripple;

    public RippleView(Context context) {
        super(context);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startRipple() {
        if (ripple == null) {
            ripple = ObjectAnimator.ofPropertyValuesHolder(this,
                    PropertyValuesHolder.ofFloat(SCALE_X, 1f, 1.2f),
                    PropertyValuesHolder.ofFloat(SCALE_Y, 1f, 1.2f),
                    PropertyValuesHolder.ofFloat(ALPHA, 1f, 0.6f));
            ripple.setRepeatCount(ValueAnimator.INFINITE);
            ripple.setRepeatMode(ValueAnimator.REVERSE);
        }
        ripple.start();
    }

    public void release() {
        if (ripple != null) {
            ripple.cancel();
        }
        setScaleX(1f);
        setScaleY(1f);
        setAlpha(1f);
    }
}
