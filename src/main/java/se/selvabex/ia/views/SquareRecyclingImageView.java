/*
 * A square image cell: measurement hands the width constraint in for the height as well.
 */
package se.selvabex.ia.views;

import android.content.Context;
import android.util.AttributeSet;

import se.selvabex.ia.imagegallery.ui.RecyclingImageView;

/**
 * A RecyclingImageView as high as it is wide.
 */
public class SquareRecyclingImageView extends RecyclingImageView {
    public SquareRecyclingImageView(Context context) {
        super(context);
    }

    public SquareRecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec stands for both sides, so an EXACTLY 300 px width spec also arrives as
        // the height spec.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
