/*
 * Saves a bitmap as a JPEG file, turning any failure to open, write or close the stream into a
 * false result instead of an exception.
 */
package app.graphics.core.image;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapFileUtils {
    /**
     * Writes the bitmap to the file as JPEG. Returns false where it could not be written.
     */
    public static boolean save(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality is 90 on the 0–100 scale, and compress's own success flag is returned;
            // try-with-resources closes the stream on every path.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
