package com.melsanor.apputils.common.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.util.TypedValue

public object Contexts {

    /**
     * Converts [dp] to pixels with the context's display density.
     */
    @JvmStatic
    public fun dp2px(context: Context, dp: Float): Float =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
}

/**
 * Starts [intent]. Returns false if no app could handle it.
 */
public fun Context.tryOpen(intent: Intent): Boolean =
        try {
            startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
