package com.melsanor.apputils.common.concurrent

import android.os.Handler
import android.os.Looper

public object ThreadUtils {

    /**
     * Runs [runnable] on the main thread after [delayMillis] milliseconds.
     */
    @JvmStatic
    public fun delay(runnable: Runnable, delayMillis: Long) {
        Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis)
    }
}
