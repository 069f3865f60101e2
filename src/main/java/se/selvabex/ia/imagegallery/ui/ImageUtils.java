package se.selvabex.ia.imagegallery.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import se.selvabex.ia.utils.FileUtils;

import timber.log.Timber;

/**
 * Normalizes a captured photo: downscales it toward 1024 pixels, applies its EXIF rotation and
 * rewrites it at the same URI.
 */
public class ImageUtils {
  static void processImage(Context context, Uri photoUri) throws IOException, NullPointerException {
    ContentResolver cr = context.getContentResolver();

    if (cr == null) {
      return;
    }
    if (photoUri == null) {
      return;
    }

    // Get the dimensions of the bitmap
    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
    // The first pass reads only the dimensions and allocates no pixels, so the stream is opened
    // twice.
    bmOptions.inJustDecodeBounds = true;

    InputStream inputStream = cr.openInputStream(photoUri);
    BitmapFactory.decodeStream(inputStream, null, bmOptions);
    inputStream.close();

    // Determine how much to scale down the image
    final int photoWidth = bmOptions.outWidth;
    final int photoHeight = bmOptions.outHeight;
    int scaleFactor;
    BitmapFactory.Options scaleOptions = new BitmapFactory.Options();

    // inSampleSize: 4000x3000 gives min(3, 2) = 2, decoding to 2000x1500. Images under 1024 on a
    // side give 0, which the decoder treats as 1, so no downscaling. Other values are rounded down
    // to a power of two.
    scaleFactor = Math.min(photoWidth/ 1024, photoHeight / 1024);

    // Decode the image file into a downscaled Bitmap
    scaleOptions.inJustDecodeBounds = false;
    scaleOptions.inSampleSize = scaleFactor;
    // The decoder ignores inPurgeable from Lollipop on.
    scaleOptions.inPurgeable = true;

    InputStream scaledIs = cr.openInputStream(photoUri);
    Bitmap bitmap = BitmapFactory.decodeStream(scaledIs, null, scaleOptions);
    scaledIs.close();

    int orientation = getOrientation(context, photoUri);
    // The rotation is baked into the pixels. The PNG written below carries no EXIF orientation, so
    // the angle is not applied twice.
    if (orientation > 0) {
      Matrix m = new Matrix();
      m.postRotate(orientation);
      bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
              bitmap.getHeight(), m, true);
    }

    // compress it as a png and overwrite file
    // The captured file is overwritten in place as PNG. Quality 100 has no effect on the
    // lossless PNG format.
    OutputStream os = cr.openOutputStream(photoUri);

    // compress reports a failed write by returning false; it and a failed open are thrown to the
    // caller.
    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) {
      throw new IOException("Could not rewrite " + photoUri);
    }

    os.flush();
    os.close();
    bitmap.recycle();
  }

  private static int getOrientation(Context context, Uri photoUri) throws IOException {
    if (photoUri == null) {
      return 0;
    }
    // The ExifInterface constructor taking a stream exists only from API 24. Older versions need a
    // file path.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      // then we have to call openInputStream in order to have permission to read the file since we granted access to it with the URI
      try (InputStream inputStream = context.getContentResolver().openInputStream(photoUri)) {
        return getOrientation(inputStream);
      }
    } else {
      // we can read the full path from the photoUri
      String fullPath = FileUtils.getPath(context, photoUri);
      if (!TextUtils.isEmpty(fullPath)) {
        return getOrientation(fullPath);
      }
      return 0;
    }
  }

  private static int getOrientation(InputStream inputStream) {
    try {
      ExifInterface exif = new ExifInterface(inputStream);
      return getOrientation(exif);
    } catch (IOException e) {
      Timber.e(e);
    }
    return 0;
  }

  private static int getOrientation(String photoPath) throws IOException {
    ExifInterface exif = new ExifInterface(photoPath);
    return getOrientation(exif);
  }

  private static int getOrientation(ExifInterface exif) {
    // A missing tag reads as 0. Mirrored and transposed orientations also map to 0, so only pure
    // 90, 180 and 270 degree rotations are applied.
    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

    switch (orientation) {
      case ExifInterface.ORIENTATION_ROTATE_90:
        return 90;
      case ExifInterface.ORIENTATION_ROTATE_180:
        return 180;
      case ExifInterface.ORIENTATION_ROTATE_270:
        return 270;
      default:
        return 0;
    }
  }
}
