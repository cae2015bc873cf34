package com.jalderel.ai

import com.jalderel.ai.spec.analytics.AppAnalyticsService
import org.koin.android.ext.android.getKoinScope

// Lazy Koin lookup of AppAnalyticsService from the application's scope.
class AnalyticsServiceProvider(private val application: JalderelApplication) : Function0<AppAnalyticsService> {
    /**
     * Resolved through Koin on each invoke; this provider holds no instance.
     */
    override fun invoke(): AppAnalyticsService = application.getKoinScope().get<AppAnalyticsService>()
}
