/*
 * Image view that shades itself with a translucent dark overlay only while it is both selected and
 * selectable; either setter recomputes the shade.
 */
package se.selvabex.ia.imagegallery.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView of the image grid. A selected image is shaded while selection is enabled.
 */
public class RecyclingImageView extends AppCompatImageView {
    /**
     * Black at alpha 0x66, about 40% opaque, so the image stays visible beneath it.
     */
    private static final int SELECTED_SHADE = 0x66000000;

    private boolean mSelected;
    private boolean mSelectable;

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedState(boolean selected) {
        mSelected = selected;
        updateShade();
    }

    public void setSelectableState(boolean selectable) {
        mSelectable = selectable;
        updateShade();
    }

    private void updateShade() {
        if (mSelected && mSelectable) {
            // SRC_ATOP draws the shade only over the image's opaque pixels.
            setColorFilter(SELECTED_SHADE, PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }
}
