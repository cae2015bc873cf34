package com.jalderel.ai.spec.analytics

import com.jalderel.ai.spec.analytics.AppAnalyticsParameter.ACTION
import com.jalderel.ai.spec.analytics.AppAnalyticsParameter.ASSET_COUNT
import com.jalderel.ai.spec.analytics.AppAnalyticsParameter.COMPONENT
import com.jalderel.ai.spec.analytics.AppAnalyticsParameter.DURATION_MS
import com.jalderel.ai.spec.analytics.AppAnalyticsParameter.ERROR_CODE
import com.jalderel.ai.spec.analytics.AppAnalyticsParameter.FLOW_INDEX
import com.jalderel.ai.spec.analytics.AppAnalyticsParameter.METHOD
import com.jalderel.ai.spec.analytics.AppAnalyticsParameter.PAGE
import com.jalderel.ai.spec.analytics.AppAnalyticsParameter.PLAN_TIER
import com.jalderel.ai.spec.analytics.AppAnalyticsParameter.REQUEST_ID
import com.jalderel.ai.spec.analytics.AppAnalyticsParameter.SOURCE
import com.jalderel.ai.spec.analytics.AppAnalyticsParameter.THREAD_HASH

/**
 * App analytics events: [eventName] is what Firebase and AppsFlyer receive, and
 * [AppAnalyticsSanitizer] keeps only the [allowedParameters] of an event.
 */
enum class AppAnalyticsEvent(val eventName: String, val allowedParameters: Set<AppAnalyticsParameter>) {
    LOGIN("af_login", setOf(METHOD)),
    COMPLETE_REGISTRATION("af_complete_registration", setOf(METHOD)),
    PAGE_VIEW("page_view", setOf(PAGE)),
    CLICK("click", setOf(PAGE, COMPONENT, ACTION)),
    SUBSCRIPTION_PAGE_VIEW("subscription_page_view", setOf(PAGE, SOURCE, PLAN_TIER)),
    CREDIT_PACK_PAGE_VIEW("credit_pack_page_view", setOf(PAGE, SOURCE)),
    SUBSCRIPTION_PURCHASE_STARTED("subscription_purchase_started", productParameters),
    CREDIT_PACK_PURCHASE_STARTED("credit_pack_purchase_started", productParameters),
    PURCHASE("af_purchase", productParameters),
    AGENT_PAGE_VIEW("agent_page_view", setOf(THREAD_HASH, SOURCE)),
    AGENT_CREATE_SUBMITTED("agent_create_submitted", setOf(REQUEST_ID, SOURCE)),
    AGENT_CREATE_COMPLETED("agent_create_completed", setOf(REQUEST_ID, THREAD_HASH, DURATION_MS)),
    AGENT_CREATE_FAILED("agent_create_failed", setOf(REQUEST_ID, ERROR_CODE)),
    AGENT_FINAL_VIDEO_REACHED("agent_final_video_reached", setOf(THREAD_HASH, FLOW_INDEX, SOURCE, ASSET_COUNT)),
}
