/*
 * Estimates a byte size for an image scaled to fit a requested box, by reading only the image
 * bounds from its content URI.
 */
package se.selvabex.ia.tasks;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;

import timber.log.Timber;

public class ProcessPhotoTask {
    public static long determineApproximateSize(final Context context, final Uri selectedImage, int reqWidth, int reqHeight) {
        if (context != null && selectedImage != null) {
            int w = reqWidth;
            int h = reqHeight;

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding with inJustDecodeBounds fills outWidth and outHeight without allocating
            // pixels.
            options.inJustDecodeBounds = true;

            // Read bitmap size
            try (InputStream stream = context.getContentResolver().openInputStream(selectedImage)) {
                BitmapFactory.decodeStream(stream, null, options);
            } catch (Exception e) {
                Timber.e(e);
            }
            // Keeps the longer side at its requested size and shrinks the other by the aspect
            // ratio. For a 1000x1000 box and a 4000x3000 image, h becomes 750 and w stays 1000. A
            // square image takes the else branch with ratio 1.
            if (options.outWidth > options.outHeight) {
                // Adjust image size
                float ratio = (float) options.outHeight / options.outWidth;
                h = (int) (h * ratio);
            } else {
                // Adjust image size
                float ratio = (float) options.outWidth / options.outHeight;
                w = (int) (w * ratio);
            }

            // If the bounds could not be read, the scaled side can come out zero or negative, so
            // both sides are forced to at least 1.
            if (h <= 0) {
                h = 1;
            }
            if (w <= 0) {
                w = 1;
            }

            Log.d("dimesn", "w "+w+" h "+h);

            // Evaluated left to right in int: for 1000x750 this gives 750000*4 = 3000000, then /5
            // = 600000, then *4 = 2400000.
            return (w*h)*4/5*4;

        } else {
            return 0;
        }
    }
}
