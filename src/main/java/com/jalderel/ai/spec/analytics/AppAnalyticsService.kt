/*
 * Analytics backend contract: initialize, set a nullable user ID, and log events.
 */
package com.jalderel.ai.spec.analytics

interface AppAnalyticsService {
    fun initialize()
    fun setUserId(userId: String?)
    fun log(
        event: AppAnalyticsEvent,
        parameters: Map<AppAnalyticsParameter, Any?> = emptyMap(),
    )
}
