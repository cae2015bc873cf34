/*
 * Resolves the analytics service lazily from the activity's Koin scope, and each call does a fresh
 * lookup by the return type.
 */
package com.jalderel.ai.feature.profile.subscription

import com.jalderel.ai.spec.analytics.AppAnalyticsService
import org.koin.android.ext.android.getKoinScope

/**
 * 從 activity 的 Koin scope（[getKoinScope]）取得 [AppAnalyticsService]。
 */
internal class AppAnalyticsServiceProvider(
    private val activity: SubscriptionActivity,
) : () -> AppAnalyticsService {
    override operator fun invoke(): AppAnalyticsService = activity.getKoinScope().get()
}
