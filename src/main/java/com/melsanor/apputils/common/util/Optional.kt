package com.melsanor.apputils.common.util

/**
 * A value that may be absent, for streams that cannot carry null.
 */
public class Optional<out T>(public val value: T?) {

    public companion object {
        public fun <T> empty(): Optional<T> = Optional(null)
    }
}

/**
 * Wraps this value, null included, in an [Optional].
 */
public fun <T> T?.toOptional(): Optional<T> = Optional(this)
