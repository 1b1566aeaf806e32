/*
 * Shows an install prompt whose backdrop and preview come from a wallpaper image. The image is the
 * package's "wallpaper" drawable, or a bundled fallback, written to a JPEG in the app's external
 * files directory; Glide loads it into the screenshot view, and the loaded bitmap is blurred on a
 * worker thread into the backdrop view. On the first layout, the preview is centered in the space
 * below the install button, and a finger icon is placed over the button with a looping diagonal
 * slide; each loop restart makes FingerAnimationListener draw a ripple on the button. The attached
 * flag follows window attachment and gates blur delivery, while detaching drops the listener and
 * cancels the animator.
 */
package com.bralerix.plugin.view;

import app.graphics.core.image.BitmapFileUtils;
import app.graphics.core.image.BlurUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ikeyboard.theme.flashy.neon.sports.car.R;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WallpaperInstallView extends RelativeLayout {
    private ImageView backgroundBlurView;
    private TextView descriptionView;
    private ImageView screenshotView;
    private RippleTextView installButton;
    private RelativeLayout previewLayout;
    private ImageView fingerView;
    /**
     * Null until the first positionFinger call creates and starts it; later calls reuse the same
     * instance.
     */
    private ValueAnimator fingerAnimator;
    private FingerAnimationListener fingerListener;
    /**
     * Makes layoutViews run only on the first onLayout, so later layout passes keep the margins
     * already set and do not reposition anything.
     */
    private boolean positioned;
    /**
     * Read from the blur worker thread as well as the UI thread, to decide whether a blurred
     * result may still be shown.
     */
    private boolean attached;

    public WallpaperInstallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * getIdentifier returns 0 when the package has no drawable named "wallpaper"; that case and
     * any lookup exception both fall back to the bundled keyboard_background.
     */
    private int findWallpaperResId(Resources res, String pkgName) {
        try {
            int resId = res.getIdentifier("wallpaper", "drawable", pkgName);
            if (resId != 0) {
                return resId;
            }
        } catch (Exception ignored) {
        }
        return R.drawable.keyboard_background;
    }

    /**
     * Returns null when there is no external files directory, when saving fails or when anything
     * throws, so the Glide request below may receive a null model; the output name is the same
     * wallpaper.jpg on every call.
     */
    private File saveWallpaper(Context context) {
        try {
            File dir = context.getExternalFilesDir(null);
            if (dir == null) {
                return null;
            }
            Resources resources = context.getResources();
            String pkgName = context.getPackageName();
            int resId = findWallpaperResId(resources, pkgName);
            Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
            File out = new File(dir, "wallpaper.jpg");
            return BitmapFileUtils.save(bitmap, out) ? out : null;
        } catch (Exception e) {
            return null;
        }
    }

    private void applyBlur(final Bitmap source) {
        // A new single-thread executor is made per call; shutdown right after execute still lets
        // the queued blur task run, after which the thread ends.
        ExecutorService pool = Executors.newSingleThreadExecutor();
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = BlurUtils.blur(source, 25);
                    // Checked here to skip posting after a detach, and again inside the posted
                    // runnable because the view can detach between posting and running.
                    if (attached) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (attached) {
                                    backgroundBlurView.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                } catch (Exception ignored) {
                }
            }
        });
        pool.shutdown();
    }

    /**
     * Hands the ripple view to the finger animation listener, building and registering it on the animator when there is none
     *
     * @param ripple A RippleTextView used for displaying ripple animation
     */
    private void attachRippleListener(RippleTextView ripple) {
        // setRippleView clears any ripple on the previously held button before swapping, so a
        // reused listener leaves no stale ripple behind.
        if (fingerListener != null) {
            fingerListener.setRippleView(ripple);
        } else {
            fingerListener = new FingerAnimationListener(ripple, fingerView);
            // Only added when no listener exists, which keeps one listener on the animator;
            // onDetachedFromWindow removes it and nulls the field, so the next call adds a fresh
            // one.
            fingerAnimator.addListener(fingerListener);
        }
    }

    private ValueAnimator createFingerAnimator(View view, int offset, int duration) {
        // Both axes move from 0 to -offset, sliding the view up-left from its laid-out spot; with
        // RESTART it jumps back each cycle, firing onAnimationRepeat every duration milliseconds.
        PropertyValuesHolder translateX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0.0f, -offset);
        PropertyValuesHolder translateY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0.0f, -offset);
        ValueAnimator valueAnimator = ObjectAnimator.ofPropertyValuesHolder(view, translateX, translateY);
        valueAnimator.setDuration(duration);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        return valueAnimator;
    }

    private void positionFinger() {
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) fingerView.getLayoutParams();
        relativeParams.addRule(RelativeLayout.BELOW, R.id.description);
        MarginLayoutParams buttonParams = (MarginLayoutParams) installButton.getLayoutParams();
        // Needs the measured width and the button's layout params; for example, a width of 1080, a
        // button height of 120 and a topMargin of 40 give margins of 810 left and 100 top.
        relativeParams.setMargins(getWidth() * 3 / 4, buttonParams.height / 2 + buttonParams.topMargin, 0, 0);
        fingerView.setLayoutParams(relativeParams);
        fingerView.setVisibility(View.VISIBLE);
        if (fingerAnimator == null) {
            // Scales the slide with screen height against 1080 pixels, using integer division: a
            // 1920-pixel-tall display gives 15360 / 1080 = 14 pixels, and a 1080-pixel one gives
            // 8.
            int length = getResources().getDisplayMetrics().heightPixels * 8 / 1080;
            fingerAnimator = createFingerAnimator(fingerView, length, 1000);
            attachRippleListener(installButton);
            fingerAnimator.start();
        } else {
            attachRippleListener(installButton);
        }
    }

    private void centerPreview() {
        MarginLayoutParams params = (MarginLayoutParams) previewLayout.getLayoutParams();
        // Uses the button's bottom from the current layout; for example, a height of 1800 and a
        // bottom of 1400 give a margin of 200.
        int topMargin = (getHeight() - installButton.getBottom()) / 2;

        // Content is taller than the view: with a height of 1200 and a button bottom of 1500, the
        // margin becomes 0 and the scroll view scrolls by 300 so the button's bottom is in view.
        if (topMargin < 0) {
            topMargin = 0;
            ScrollView scrollView = findViewById(R.id.scrollView);
            scrollView.scrollTo(0, installButton.getBottom() - getHeight());
        }

        params.topMargin = topMargin;
        previewLayout.setLayoutParams(params);
    }

    /**
     * Cancels the finger animation
     */
    public void cancelFingerAnimation() {
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
        }
    }

    /**
     * Depends on sizes that exist only after layout, which is why onLayout calls it once.
     */
    public void layoutViews() {
        centerPreview();
        positionFinger();
    }

    public void stopAnimation() {
        cancelFingerAnimation();
    }

    public void refresh() {
        restartFingerAnimation();
    }

    public void loadBackground() {
        Glide.with(getContext()).load(saveWallpaper(getContext())).asBitmap().listener(new RequestListener<File, Bitmap>() {
            @Override
            public boolean onException(Exception e, File file, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, File model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (attached) {
                    applyBlur(resource);
                }
                return false;
            }
        }).into(screenshotView);
    }

    /**
     * Restarts the finger animation
     */
    public void restartFingerAnimation() {
        // positionFinger runs first so the animator exists; cancel then start replays the slide
        // from translation 0.
        positionFinger();
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
            fingerAnimator.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        // Releases the listener's view references and takes it off the animator; the next
        // positionFinger call builds a new listener.
        if (fingerListener != null) {
            // fingerListener is only created after fingerAnimator, so a non-null listener means
            // the animator is non-null here.
            fingerAnimator.removeListener(fingerListener);
            // Nulls the references only after the listener is off the animator, so
            // onAnimationRepeat never runs with null views.
            fingerListener.setFingerView(null);
            fingerListener.setRippleView(null);
            fingerListener = null;
        }
        if (fingerView != null) {
            fingerView.clearAnimation();
        }
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backgroundBlurView = findViewById(R.id.iv_bg_blur);
        descriptionView = findViewById(R.id.description);
        screenshotView = findViewById(R.id.keyboard_screenshot);
        installButton = findViewById(R.id.install);
        previewLayout = findViewById(R.id.rlPreview);
        fingerView = findViewById(R.id.finger);
        // Loads as soon as children are found; the blur step is skipped if Glide delivers before
        // the view is attached.
        loadBackground();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!positioned) {
            layoutViews();
            positioned = true;
        }
    }

    public void setInstallDescription(CharSequence description) {
        // Empty or null text, or a call before inflation, leaves the description's existing text
        // and visibility unchanged.
        if (descriptionView == null || TextUtils.isEmpty(description)) {
            return;
        }
        descriptionView.setText(description);
        descriptionView.setVisibility(View.VISIBLE);
    }

    public void setOnInstallListener(View.OnClickListener listener) {
        // A null listener is ignored rather than clearing a listener already set.
        if (listener == null) {
            return;
        }
        if (installButton != null) {
            installButton.setOnClickListener(listener);
        }
    }

    public void setOnPreviewInstallListener(View.OnClickListener listener) {
        if (listener == null) {
            return;
        }
        if (previewLayout != null) {
            previewLayout.setOnClickListener(listener);
        }
    }

    /**
     * Static, so it holds no reference to the enclosing view beyond the two views it is given.
     */
    public static class FingerAnimationListener extends AnimatorListenerAdapter {
        RippleTextView ripple;
        ImageView finger;

        public FingerAnimationListener(RippleTextView ripple, ImageView finger) {
            this.ripple = ripple;
            this.finger = finger;
        }

        public void setFingerView(ImageView view) {
            this.finger = view;
        }

        public void setRippleView(RippleTextView view) {
            if (ripple != null) {
                ripple.clearRipple();
            }
            this.ripple = view;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            // The ripple origin is the finger's layout position relative to the button, so a
            // translation of the finger does not shift it; it assumes both views share a parent
            // coordinate space.
            ripple.showRipple(finger.getLeft() - ripple.getLeft(), finger.getTop() - ripple.getTop());
        }
    }
}
