/*
 * A ScrollView that hides the soft keyboard whenever it is touched. Every constructor runs init,
 * which installs a touch listener that asks the input method manager to hide input for this view's
 * window on each touch event, including down, move and up.
 */
package se.selvabex.ia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

public class DismissKeyboardScrollView extends ScrollView {
    public DismissKeyboardScrollView(Context context) {
        super(context);
        init();
    }

    public DismissKeyboardScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DismissKeyboardScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DismissKeyboardScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
                // Returning false leaves the event unconsumed, so ScrollView's own touch handling
                // still runs and the view keeps scrolling; returning true would stop scrolling.
                return false;
            }
        });
    }
}
