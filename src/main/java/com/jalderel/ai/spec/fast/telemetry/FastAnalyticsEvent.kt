package com.jalderel.ai.spec.fast.telemetry

import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsParameter.AGENT_KIND
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsParameter.ASSET_COUNT
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsParameter.DURATION_MS
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsParameter.ERROR_CODE
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsParameter.FLOW_INDEX
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsParameter.REQUEST_ID
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsParameter.SOURCE
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsParameter.STATUS
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsParameter.THREAD_HASH

/**
 * Fast workspace events: [eventName] is what Firebase receives, and [FastAnalyticsSanitizer] keeps
 * only the [allowedParameters] of an event.
 */
internal enum class FastAnalyticsEvent(val eventName: String, val allowedParameters: Set<FastAnalyticsParameter>) {
    WORKSPACE_OPENED("fast_workspace_opened", setOf(THREAD_HASH, SOURCE)),
    CREATE_SUBMITTED("fast_create_submitted", setOf(REQUEST_ID, SOURCE, AGENT_KIND)),
    CREATE_COMPLETED("fast_create_completed", setOf(REQUEST_ID, THREAD_HASH, DURATION_MS)),
    CREATE_FAILED("fast_create_failed", setOf(REQUEST_ID, ERROR_CODE)),
    RUN_STATUS_CHANGED("fast_run_status_changed", setOf(THREAD_HASH, STATUS, DURATION_MS)),
    RENDER_STATUS_CHANGED("fast_render_status_changed", setOf(THREAD_HASH, FLOW_INDEX, STATUS, DURATION_MS, ERROR_CODE)),
    FINAL_PREVIEW_READY("fast_final_preview_ready", setOf(THREAD_HASH, FLOW_INDEX, SOURCE, ASSET_COUNT)),
    EDITOR_OPENED("fast_editor_opened", setOf(THREAD_HASH, FLOW_INDEX)),
    UPLOAD_STARTED("fast_upload_started", setOf(REQUEST_ID, SOURCE)),
    UPLOAD_SUCCEEDED("fast_upload_succeeded", setOf(REQUEST_ID, DURATION_MS)),
    UPLOAD_COMPLETED("fast_upload_completed", setOf(REQUEST_ID, DURATION_MS)),
    UPLOAD_FAILED("fast_upload_failed", setOf(REQUEST_ID, ERROR_CODE)),
}
