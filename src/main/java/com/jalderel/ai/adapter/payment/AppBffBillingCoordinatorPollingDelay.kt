/*
 * Suspends the caller for the given polling interval in milliseconds using a coroutine delay.
 */
package com.jalderel.ai.adapter.payment

import kotlinx.coroutines.delay

private object AppBffBillingCoordinatorPollingDelay {
    suspend operator fun invoke(intervalMs: Long) = delay(intervalMs)
}
