/*
 * Image file helpers: one names a new photo file in the app cache, and the other turns a Uri into
 * a file system path.
 */
package se.selvabex.ia.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public final class FileUtils {
    /**
     * The file lies in the cache's images folder, the path the FileProvider shares (file_paths.xml).
     */
    public static File createTemporaryImageFile(Context context) {
        File dir = new File(context.getCacheDir(), "images");
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    public static String getPath(Context context, Uri uri) {
        // A file: Uri already carries its path; any other scheme is looked up in the content
        // resolver's DATA column.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // Gives null when the resolver returns no cursor or no row; try-with-resources closes
            // the cursor and skips a null one.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
