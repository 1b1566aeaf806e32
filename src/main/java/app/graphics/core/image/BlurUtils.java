/*
 * Blurs a bitmap with a separable box filter. Pixels are copied into an ARGB int array, averaged
 * along rows and then along columns, and wrapped in a new ARGB_8888 bitmap. Each pass allocates
 * its own output array.
 */
package app.graphics.core.image;

import android.graphics.Bitmap;

public class BlurUtils {
    /**
     * Returns a new bitmap of the source's size in which each pixel is the average of its
     * neighbours within the radius, edges clamped. The source is left unchanged.
     */
    public static Bitmap blur(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // A square box average is a horizontal one followed by a vertical one.
        pixels = boxPass(pixels, width, height, radius, true);
        pixels = boxPass(pixels, width, height, radius, false);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Averages each pixel with the span = 2·radius+1 samples on one axis, clamping indices outside
     * the image to the nearest edge pixel, so edge pixels are counted more than once. Returns a
     * new array and leaves the input untouched. With radius 0 the span is 1 and every pixel is
     * copied unchanged.
     */
    private static int[] boxPass(int[] in, int width, int height, int radius, boolean horizontal) {
        int[] out = new int[in.length];
        int span = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = -radius; k <= radius; k++) {
                    int px = horizontal ? Math.min(Math.max(x + k, 0), width - 1) : x;
                    int py = horizontal ? y : Math.min(Math.max(y + k, 0), height - 1);
                    int color = in[py * width + px];
                    // The unsigned shift keeps alpha at 0–255; a signed shift would go negative
                    // for alpha of 0x80 or more.
                    a += color >>> 24;
                    r += (color >> 16) & 0xFF;
                    g += (color >> 8) & 0xFF;
                    b += color & 0xFF;
                }
                // Each channel is divided separately and truncated, e.g. radius 1 over red values
                // 0, 255, 255 gives 510 / 3 = 170.
                out[y * width + x] = (a / span) << 24 | (r / span) << 16 | (g / span) << 8 | b / span;
            }
        }
        return out;
    }
}
