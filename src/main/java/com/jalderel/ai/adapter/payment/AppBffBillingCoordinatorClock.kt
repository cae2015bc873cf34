/*
 * Supplies the current wall-clock time in milliseconds as a no-argument function.
 */
package com.jalderel.ai.adapter.payment

/** 默认墙钟毫秒。 */
private object AppBffBillingCoordinatorClock : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
