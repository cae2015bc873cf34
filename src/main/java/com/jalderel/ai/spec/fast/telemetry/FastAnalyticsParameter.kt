/*
 * Fixed analytics parameter set; each key string becomes the logged name once the sanitizer checks
 * the event's allowed parameters.
 */
package com.jalderel.ai.spec.fast.telemetry

internal enum class FastAnalyticsParameter(val key: String) {
    REQUEST_ID("request_id"),
    THREAD_HASH("thread_hash"),
    FLOW_INDEX("flow_index"),
    ASSET_COUNT("asset_count"),
    STATUS("status"),
    DURATION_MS("duration_ms"),
    SOURCE("source"),
    ERROR_CODE("error_code"),
    AGENT_KIND("agent_kind"),
}
