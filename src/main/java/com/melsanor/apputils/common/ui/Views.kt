package com.melsanor.apputils.common.ui

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

public object Views {

    /**
     * Shows the soft keyboard for [view], which should have focus.
     */
    @JvmStatic
    public fun showSoftInputMethod(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
