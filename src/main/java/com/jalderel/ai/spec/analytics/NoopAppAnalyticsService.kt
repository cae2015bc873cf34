/*
 * Analytics implementation that ignores every call; all three of its methods have empty bodies.
 */
package com.jalderel.ai.spec.analytics

internal object NoopAppAnalyticsService : AppAnalyticsService {
    override fun initialize() {
    }

    override fun setUserId(userId: String?) {
    }

    override fun log(
        event: AppAnalyticsEvent,
        parameters: Map<AppAnalyticsParameter, Any?>,
    ) {
    }
}
