/*
 * Suspends while collecting the billing purchase state, passing each emitted value to a single
 * PurchaseStateCollector built for this activity.
 */
package com.jalderel.ai.feature.profile.subscription

import kotlinx.coroutines.CoroutineScope

/**
 * 收集 BillingService 的購買狀態，交給 [PurchaseStateCollector] 處理。
 */
internal class PurchaseStateObserver(
    private val activity: SubscriptionActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.billingService.purchaseState.collect(
            PurchaseStateCollector(activity),
        )
    }
}
