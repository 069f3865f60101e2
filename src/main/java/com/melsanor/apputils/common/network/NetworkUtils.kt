/*
 * Answers whether the device is online by asking the platform connectivity service.
 */
package com.melsanor.apputils.common.network

import android.content.Context
import android.net.ConnectivityManager

public object NetworkUtils {

    /**
     * Returns whether the device has a connected network.
     */
    @Suppress("DEPRECATION")
    @JvmStatic
    public fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes this comparison false instead of throwing.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
