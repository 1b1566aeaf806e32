/*
 * Draws a growing, fading circle over a text view's normal drawing. showRipple records the centre
 * and starts a 0→1 animator; each update stores the fraction and invalidates, and onDraw paints
 * the circle from that fraction. clearRipple cancels any running animator and resets the fraction,
 * so nothing is drawn.
 */
package com.bralerix.plugin.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The install button: draws a ripple over its background and text where the finger touches it.
 */
public class RippleTextView extends TextView {
    // Light cyan, at most 40% opaque, so it shows on the dark button and the white word stays readable.
    private static final int RIPPLE_COLOR = 0x80DEEA;
    /**
     * The peak alpha is 0x66 = 102 of 255. It is applied in onDraw, because RIPPLE_COLOR carries
     * no alpha byte of its own.
     */
    private static final int RIPPLE_MAX_ALPHA = 0x66;
    // Shorter than the finger's 1000 ms cycle, so each ripple is over before the next one.
    private static final int RIPPLE_DURATION = 600;

    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator rippleAnimator;
    private float rippleX;
    private float rippleY;
    private float rippleFraction;

    public RippleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ripplePaint.setColor(RIPPLE_COLOR);
    }

    /**
     * Starts a ripple centred at (x, y) that spreads out and fades.
     */
    public void showRipple(int x, int y) {
        // Cancelling the previous ripple first means at most one animator ever writes
        // rippleFraction.
        clearRipple();
        rippleX = x;
        rippleY = y;
        rippleAnimator = ValueAnimator.ofFloat(0f, 1f);
        rippleAnimator.setDuration(RIPPLE_DURATION);
        rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rippleFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        rippleAnimator.start();
    }

    /**
     * Removes a ripple still showing at once.
     */
    public void clearRipple() {
        if (rippleAnimator != null) {
            rippleAnimator.cancel();
            rippleAnimator = null;
        }
        rippleFraction = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fraction 0 (idle or cleared) and 1 (animator finished) both draw nothing, so a completed
        // ripple disappears without calling clearRipple.
        if (rippleFraction <= 0f || rippleFraction >= 1f) {
            return;
        }
        // Alpha falls linearly with the fraction: at 0.5 it is (int)(102 × 0.5) = 51.
        ripplePaint.setAlpha((int) (RIPPLE_MAX_ALPHA * (1f - rippleFraction)));
        // The radius grows up to the view's longer side, e.g. a 300×60 view at fraction 0.5 gets a
        // radius of 150.
        canvas.drawCircle(rippleX, rippleY, Math.max(getWidth(), getHeight()) * rippleFraction, ripplePaint);
    }
}
