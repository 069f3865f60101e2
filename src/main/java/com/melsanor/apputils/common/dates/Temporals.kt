@file:JvmName("Temporals")

package com.melsanor.apputils.common.dates

import java.time.temporal.ChronoUnit
import java.time.temporal.Temporal
import kotlin.time.DurationUnit
import kotlin.time.Duration

/**
 * Adds the [Temporal] with the given [duration].
 * Non finite [Duration]s are not allowed.
 */
@Suppress("UNCHECKED_CAST")
public operator fun <T : Temporal> T.plus(duration: Duration): T {
    require(duration.isFinite()) { "You cannot add infinite values" }
    // A zero duration returns the receiver itself without calling plus.
    if (duration.toDouble(DurationUnit.NANOSECONDS) == 0.0) return this // Optimization shortcut
    // Whole seconds and the leftover nanoseconds are added in two steps, e.g. 1.5 s adds 1 second
    // and then 500_000_000 nanoseconds.
    return plus(duration.toLong(DurationUnit.SECONDS), ChronoUnit.SECONDS)
            .plus(duration.inWholeNanoseconds % 1_000_000_000, ChronoUnit.NANOS) as T
}

/**
 * Subtracts the [Temporal] by the given [duration].
 * Non finite [Duration]s are not allowed.
 */
public operator fun <T : Temporal> T.minus(duration: Duration): T =
        plus(-duration)
