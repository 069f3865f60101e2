package com.melsanor.apputils.common.util

public object Strings {

    /**
     * Returns null for a null or empty string, else the string itself.
     */
    @JvmStatic
    public fun nullIfEmpty(string: String?): String? =
            if (string.isNullOrEmpty()) null else string
}
