package com.melsanor.apputils.appcompat.ui

import android.graphics.Color
import androidx.core.graphics.ColorUtils
import kotlin.math.roundToInt

public object ColorsCompat {

    /**
     * Returns [color] with its alpha multiplied by [factor] (0 to 1).
     */
    @JvmStatic
    public fun multiplyAlpha(color: Int, factor: Float): Int =
            ColorUtils.setAlphaComponent(color, (Color.alpha(color) * factor).roundToInt())
}
