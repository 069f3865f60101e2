/*
 * A radio button that draws a radio circle tinted in the primary colour as its end compound
 * drawable. init wraps and tints the drawable and shows it. showRadioButton and hideRadioButton
 * put it in the end slot or clear it. setEnabled recolours the drawable and the text for the
 * enabled or disabled state.
 */
package se.selvabex.ia.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.graphics.drawable.DrawableCompat;

import se.selvabex.ia.R;

public class RightAlignedRadioButton extends AppCompatRadioButton {

    /**
     * Kept in a field so showRadioButton can put back the same tinted drawable after
     * hideRadioButton has cleared it.
     */
    private Drawable radioDrawable;

    public RightAlignedRadioButton(Context context) {
        super(context);
        init();
    }

    public RightAlignedRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RightAlignedRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Wrapping the drawable lets DrawableCompat tint it on every supported API level.
        radioDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.abc_btn_radio_material));
        DrawableCompat.setTint(radioDrawable, getResources().getColor(R.color.primary));
        showRadioButton();
    }

    public void showRadioButton() {
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, radioDrawable, null);
    }

    public void hideRadioButton() {
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Index 2 of the relative compound drawables is the end slot. It is null while the radio
        // circle is hidden, and in that case only the text colour changes.
        Drawable d = getCompoundDrawablesRelative()[2];
        if (d != null) {
            if (enabled)
                DrawableCompat.setTint(d, getResources().getColor(R.color.primary));
            else
                DrawableCompat.setTint(d, getResources().getColor(R.color.light_grey));
        }
        if (enabled)
            setTextColor(getResources().getColor(R.color.black));
        else
            setTextColor(getResources().getColor(R.color.light_grey));

    }
}
