/*
 * Hides the on-screen keyboard for an activity through the input method service.
 */
package com.melsanor.apputils.common.ui

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

public object Activities {

    /**
     * Hides the soft keyboard from the activity's window.
     */
    @JvmStatic
    public fun hideSoftInputMethod(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The decor view's token identifies the whole window, so no focused view is needed.
        imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }
}
