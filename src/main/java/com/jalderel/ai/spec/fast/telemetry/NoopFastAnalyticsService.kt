/*
 * Analytics service that ignores every event and parameter, logging nothing.
 */
package com.jalderel.ai.spec.fast.telemetry

internal object NoopFastAnalyticsService : FastAnalyticsService {
    override fun log(
        event: FastAnalyticsEvent,
        parameters: Map<FastAnalyticsParameter, Any?>,
    ) = Unit
}
