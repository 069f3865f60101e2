package com.melsanor.apputils.common.coroutines

/**
 * A backoff that retries at once, without waiting.
 */
public val noBackoff: suspend (Int, Throwable) -> Unit = { _, _ -> }
