/*
 * A ViewPager subclass with no added behaviour; both constructors only pass the context and XML
 * attributes on to ViewPager.
 */
package se.selvabex.ia.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The ViewPager of the slider_pager layout.
 */
public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
