/*
 * Looks up the analytics service in the top-up activity's Koin scope each time this function is
 * invoked.
 */
package com.jalderel.ai.feature.profile.credits

import com.jalderel.ai.spec.analytics.AppAnalyticsService
import org.koin.android.ext.android.getKoinScope

class AppAnalyticsServiceProvider(private val activity: CreditTopUpActivity) :
    () -> AppAnalyticsService {
    override fun invoke(): AppAnalyticsService = activity.getKoinScope().get<AppAnalyticsService>()
}
