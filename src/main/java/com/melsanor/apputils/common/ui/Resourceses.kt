package com.melsanor.apputils.common.ui

import android.content.res.Resources
import android.util.TypedValue
import kotlin.math.roundToInt

public object Resourceses {

    /**
     * Converts [dp] to a pixel size like [Resources.getDimensionPixelSize]: rounded, and at least
     * one pixel when [dp] is not zero.
     */
    @JvmStatic
    public fun dp2pxSize(resources: Resources, dp: Float): Int {
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
        val size = px.roundToInt()
        return if (size != 0 || px == 0f) size else if (px > 0) 1 else -1
    }
}
