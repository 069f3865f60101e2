package com.melsanor.apputils.common.coroutines

import java.util.concurrent.CancellationException

/**
 * Runs [block] and retries it up to [count] times while it throws and [shouldRetry] accepts the error.
 * [backoff] is called with the next attempt number before each retry. Earlier errors are added as
 * suppressed exceptions to the one that is finally thrown.
 */
public suspend fun <R> withRetry(
    count: Int = Int.MAX_VALUE,
    backoff: suspend (Int, Throwable) -> Unit = noBackoff,
    shouldRetry: (Int, Throwable) -> Boolean = { _, _ -> true },
    block: suspend (Int) -> R,
): R {
    // A count of zero runs block once and never retries, so block runs at most count + 1 times,
    // with k going from 0 to count.
    require(count >= 0) { "The retry count cannot be negative (was $count)" }
    var prevError: Throwable? = null
    var k = 0
    while (true) {
        try {
            return block(k)
        } catch (e: Exception) {
            // Only the previous error is attached here, but it already holds every earlier one as
            // suppressed, so the final exception carries the whole chain.
            prevError?.let { e.addSuppressed(it) }
            // Cancellation is always rethrown without a retry, so a cancelled coroutine stops at
            // once. The retry limit is checked before shouldRetry, which is never asked once it is
            // reached.
            if (e is CancellationException || k >= count || !shouldRetry(k, e)) throw e
            prevError = e
            k++
            backoff(k, e)
        }
    }
}

public val checkedExceptions: (Int, Throwable) -> Boolean =
    { _, ex -> ex !is RuntimeException && ex !is Error && ex !is CancellationException }
