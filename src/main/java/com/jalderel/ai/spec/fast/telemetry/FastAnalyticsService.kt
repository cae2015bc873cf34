/*
 * Logging entry point for analytics events; parameters default to none.
 */
package com.jalderel.ai.spec.fast.telemetry

internal interface FastAnalyticsService {
    fun log(
        event: FastAnalyticsEvent,
        parameters: Map<FastAnalyticsParameter, Any?> = emptyMap(),
    )
}
