/*
 * Hides the on-screen keyboard for a dialog through the input method service.
 */
package com.melsanor.apputils.common.ui

import android.app.Dialog
import android.content.Context
import android.view.inputmethod.InputMethodManager

public object Dialogs {

    /**
     * Hides the soft keyboard from the dialog's window.
     */
    @JvmStatic
    public fun hideSoftInputMethod(dialog: Dialog) {
        val imm = dialog.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // A dialog without a window passes a null token here instead of throwing a
        // NullPointerException.
        imm.hideSoftInputFromWindow(dialog.window?.decorView?.windowToken, 0)
    }
}
