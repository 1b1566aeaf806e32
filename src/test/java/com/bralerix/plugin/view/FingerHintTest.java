/*
 * Drives WallpaperInstallView's finger hint frame by frame on a paused Choreographer. The tests
 * check the first layout, the ripple the finger triggers on the install button, and how refresh,
 * stop, destroy and reattaching affect the animation. A ripple is detected by drawing the button
 * into a bitmap and sampling the pixel under the finger's top-left corner, which equals the plain
 * button colour while nothing is drawn over it.
 */
package com.bralerix.plugin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.bralerix.plugin.WallpaperInstallActivity;
import com.ikeyboard.theme.flashy.neon.sports.car.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FingerHintTest {
    /**
     * The opaque button colour read wherever no ripple is painted.
     */
    private static final int BUTTON_COLOR = 0xFF0D47A1;

    private ActivityController<WallpaperInstallActivity> controller;
    private WallpaperInstallView view;
    private RippleTextView install;
    private ImageView finger;

    @Before
    public void setUp() {
        // Paused, the Choreographer runs one frame per idle step instead of the whole animation.
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(WallpaperInstallActivity.class).setup();
        view = (WallpaperInstallView) controller.get().findViewById(R.id.scrollView).getParent();
        install = view.findViewById(R.id.install);
        finger = view.findViewById(R.id.finger);
        // Runs one 16 ms frame after setup, before any test reads layout or pixels.
        advance(16);
    }

    /**
     * Runs whole 16 ms frames, rounding up: 1200 ms gives 75 frames and 20 ms gives 2.
     */
    private void advance(long millis) {
        for (long t = 0; t < millis; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    private int buttonPixelUnderFinger() {
        Bitmap bitmap = Bitmap.createBitmap(install.getWidth(), install.getHeight(), Bitmap.Config.ARGB_8888);
        install.draw(new Canvas(bitmap));
        // Subtracts the button's offset so the finger's top-left corner maps into the button's own
        // bitmap; both positions are in their parents' coordinates.
        return bitmap.getPixel(finger.getLeft() - install.getLeft(), finger.getTop() - install.getTop());
    }

    @Test
    public void firstLayoutPlacesFingerAndCentresPreview() {
        MarginLayoutParams fingerParams = (MarginLayoutParams) finger.getLayoutParams();
        MarginLayoutParams buttonParams = (MarginLayoutParams) install.getLayoutParams();
        assertEquals(View.VISIBLE, finger.getVisibility());
        // The finger sits at three quarters of the view's width and halfway down the button,
        // counting the button's top margin.
        assertEquals(view.getWidth() * 3 / 4, fingerParams.leftMargin);
        assertEquals(buttonParams.height / 2 + buttonParams.topMargin, fingerParams.topMargin);
        int margin = ((MarginLayoutParams) view.findViewById(R.id.rlPreview).getLayoutParams()).topMargin;
        assertTrue(margin > 0);
        // The preview's top margin centres the content: it equals half the height left below
        // install's bottom once that same margin is taken out.
        assertEquals((view.getHeight() - (install.getBottom() - margin)) / 2, margin);
    }

    @Test
    @Config(qualifiers = "h300dp")
    public void shortScreenScrollsToTheButton() {
        ScrollView scrollView = view.findViewById(R.id.scrollView);
        // At 300 dp tall there is no spare height, so the margin is 0 and the scroll view is
        // scrolled until the button's bottom meets the view's bottom.
        assertEquals(0, ((MarginLayoutParams) view.findViewById(R.id.rlPreview).getLayoutParams()).topMargin);
        assertEquals(install.getBottom() - view.getHeight(), scrollView.getScrollY());
    }

    @Test
    public void fingerCycleRipplesTheButtonAndRefreshRestarts() {
        assertEquals(BUTTON_COLOR, buttonPixelUnderFinger());
        // 1200 ms covers a whole finger cycle, by which point a ripple must show under the finger.
        advance(1200);
        assertNotEquals(BUTTON_COLOR, buttonPixelUnderFinger());
        // Both translations are negative, so the finger has moved up and to the left of its
        // resting place.
        assertTrue(finger.getTranslationX() < 0 && finger.getTranslationY() < 0);
        // refresh must clear the ripple at once and return the finger to zero translation.
        view.refresh();
        assertEquals(BUTTON_COLOR, buttonPixelUnderFinger());
        assertEquals(0f, finger.getTranslationX(), 0f);
    }

    @Test
    public void stopAndDestroyEndTheAnimation() {
        // After stopAnimation, neither the finger's position nor the button's pixel may change
        // over 1200 ms.
        view.stopAnimation();
        float stoppedAt = finger.getTranslationX();
        advance(1200);
        assertEquals(stoppedAt, finger.getTranslationX(), 0f);
        assertEquals(BUTTON_COLOR, buttonPixelUnderFinger());
        view.refresh();
        // Destroying the activity after a refresh must also halt the animation that refresh
        // restarted.
        controller.pause().stop().destroy();
        float destroyedAt = finger.getTranslationX();
        advance(1200);
        assertEquals(destroyedAt, finger.getTranslationX(), 0f);
    }

    @Test
    public void refreshAfterReattachKeepsRippling() {
        // Detaching the view, reattaching it and refreshing must still produce a ripple one cycle
        // later.
        ViewGroup content = (ViewGroup) view.getParent();
        content.removeView(view);
        content.addView(view);
        view.refresh();
        advance(1200);
        assertNotEquals(BUTTON_COLOR, buttonPixelUnderFinger());
    }
}
