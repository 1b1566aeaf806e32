/*
 * Robolectric tests, run with native graphics, for the image helpers and for what the install
 * screen loads at start. They check the saved wallpaper file and the two image views, the blur's
 * averaging and edge clamping with the source left intact, and a save that must fail.
 */
package app.graphics.core.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bralerix.plugin.WallpaperInstallActivity;
import com.ikeyboard.theme.flashy.neon.sports.car.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperImagesTest {
    /**
     * Yields a bitmap only for BitmapDrawable content and null otherwise, so an empty or
     * non-bitmap drawable counts as not yet loaded.
     */
    private static Bitmap shown(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    @Test
    public void startShowsSavedWallpaperAndItsBlurredCopy() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(WallpaperInstallActivity.class).setup().get();
        ImageView screenshot = activity.findViewById(R.id.keyboard_screenshot);
        ImageView blurred = activity.findViewById(R.id.iv_bg_blur);
        // Glide decodes on its own threads and waits for a pre-draw, so frames and time must pass.
        long deadline = System.currentTimeMillis() + 20000;
        while (shown(blurred) == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        File saved = new File(activity.getExternalFilesDir(null), "wallpaper.jpg");
        // The wallpaper file written at start must exist and decode to a width of 360 pixels.
        assertEquals(360, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        assertNotNull(shown(screenshot));
        assertNotNull(shown(blurred));
        // The blurred view must hold a different bitmap object from the screenshot.
        assertNotSame(shown(screenshot), shown(blurred));
    }

    @Test
    public void blurAveragesNeighboursAndKeepsTheSource() {
        int[] colors = new int[400];
        for (int i = 0; i < colors.length; i++) {
            // Each 40-pixel row is 20 black pixels then 20 white, so the colour boundary lies
            // between x = 19 and x = 20.
            colors[i] = i % 40 < 20 ? Color.BLACK : Color.WHITE;
        }
        Bitmap source = Bitmap.createBitmap(colors, 40, 10, Bitmap.Config.ARGB_8888);
        Bitmap blurred = BlurUtils.blur(source, 5);
        assertEquals(40, blurred.getWidth());
        assertEquals(10, blurred.getHeight());
        // At x = 20 with radius 5, the horizontal window covers x 15–25: five black and six white
        // pixels, so red is 6×255/11 = 139, inside 100–160. The vertical pass averages identical
        // rows and keeps that value.
        int grey = Color.red(blurred.getPixel(20, 0));
        assertTrue(grey > 100 && grey < 160);
        // x = 0 clamps to black across its whole window and x = 39 to white, so both edges keep
        // their pure, opaque colours.
        assertEquals(Color.BLACK, blurred.getPixel(0, 9));
        assertEquals(Color.WHITE, blurred.getPixel(39, 0));
        // The source must still hold its original colours on both sides of the boundary after the
        // blur.
        assertEquals(Color.BLACK, source.getPixel(19, 0));
        assertEquals(Color.WHITE, source.getPixel(20, 0));
    }

    @Test
    public void saveIntoMissingFolderFails() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Opening a stream in a folder that does not exist throws FileNotFoundException, an
        // IOException, so save returns false.
        assertFalse(BitmapFileUtils.save(bitmap, new File("/no/such/folder/wallpaper.jpg")));
    }
}
