/*
 * Each of the three constructors ends in init, which installs a touch listener. On every touch
 * event the listener asks the input method manager to hide the soft keyboard for this view's
 * window, then lets the event through.
 */
package se.selvabex.ia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.widget.NestedScrollView;

/**
 * A NestedScrollView that hides the soft keyboard whenever it is touched.
 */
public class DismissKeyboardNestedScrollView extends NestedScrollView {
    public DismissKeyboardNestedScrollView(Context context) {
        super(context);
        init();
    }

    public DismissKeyboardNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DismissKeyboardNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A view holds a single OnTouchListener, so a caller that later sets its own replaces this
        // one and touches stop hiding the keyboard.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The window token ties the hide request to the window that holds this view; flag
                // 0 passes no hide options.
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
                // Returning false leaves the touch unconsumed, so scrolling keeps working.
                return false;
            }
        });
    }
}
