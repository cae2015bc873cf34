package com.jalderel.ai.feature.profile.subscription

import kotlin.jvm.internal.l0_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.a0_2

/** 觀察登入狀態變化，交給 [ProductsLoadCollector] 處理 */
internal class LoginStateObserver(
    private val activity: SubscriptionActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The collector passed to collect is a0_2, built from l0_2(0) and ProductsLoadCollector,
        // so each login state reaches a0_2 first.
        activity.sessionService.isLoggedInFlow()
            .collect(
                a0_2(
                    l0_2(0),
                    ProductsLoadCollector(activity = activity),
                ),
            )
    }
}
