package com.jalderel.ai.feature.profile.subscription

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged

/** 觀察登入狀態變化，交給 [ProductsLoadCollector] 處理 */
internal class LoginStateObserver(
    private val activity: SubscriptionActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Repeated equal login states are dropped before ProductsLoadCollector.
        activity.sessionService.value.isLoggedInFlow
            .distinctUntilChanged()
            .collect(ProductsLoadCollector(activity))
    }
}
