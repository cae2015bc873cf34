/*
 * Resolves AppAnalyticsService from the pricing activity's Koin scope on every invoke call, as a
 * zero-argument function.
 */
package com.jalderel.ai.feature.profile.pricing

import com.jalderel.ai.spec.analytics.AppAnalyticsService
import org.koin.android.ext.android.getKoinScope

class AnalyticsServiceProvider(private val activity: PricingDetailActivity) : Function0<AppAnalyticsService> {
    override fun invoke(): AppAnalyticsService = activity.getKoinScope().get<AppAnalyticsService>()
}
