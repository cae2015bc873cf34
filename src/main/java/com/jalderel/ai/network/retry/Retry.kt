package com.jalderel.ai.network.retry

import java.io.IOException
import kotlinx.coroutines.delay

/**
 * Runs [block], trying again after a network failure ([IOException]) up to [times] attempts in all,
 * waiting [initialDelayMs] and then twice as long before each new attempt. Any other failure, and
 * the last network failure, is thrown to the caller.
 */
suspend fun <T> withRetry(
    times: Int = 3,
    initialDelayMs: Long = 1_000L,
    block: suspend () -> T,
): T {
    var delayMs = initialDelayMs
    repeat(times - 1) {
        try {
            return block()
        } catch (e: IOException) {
            delay(delayMs)
            delayMs *= 2
        }
    }
    return block()
}
