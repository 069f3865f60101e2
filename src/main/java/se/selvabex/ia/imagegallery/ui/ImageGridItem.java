package se.selvabex.ia.imagegallery.ui;

import android.net.Uri;

/**
 * Grid tile showing one image. It can be selected.
 */
public class ImageGridItem extends GridItem {
    private final Uri mUri;

    public ImageGridItem(Uri uri) {
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }
}
