/*
 * Groups the source, product, pricing, content and order parameters into one module-internal set.
 */
package com.jalderel.ai.spec.analytics

/**
 * Leaves out the request, flow, page, component, action, duration, error and registration-method
 * keys, so membership checks against this set reject them.
 */
internal val productParameters = setOf(
    AppAnalyticsParameter.SOURCE,
    AppAnalyticsParameter.PRODUCT_ID,
    AppAnalyticsParameter.STORE_PRODUCT_ID,
    AppAnalyticsParameter.PRODUCT_TYPE,
    AppAnalyticsParameter.PLAN_TIER,
    AppAnalyticsParameter.PERIOD_UNIT,
    AppAnalyticsParameter.PERIOD_COUNT,
    AppAnalyticsParameter.BASE_PLAN_ID,
    AppAnalyticsParameter.OFFER_ID,
    AppAnalyticsParameter.CREDITS,
    AppAnalyticsParameter.REVENUE,
    AppAnalyticsParameter.PRICE,
    AppAnalyticsParameter.CURRENCY,
    AppAnalyticsParameter.CONTENT_ID,
    AppAnalyticsParameter.CONTENT_TYPE,
    AppAnalyticsParameter.QUANTITY,
    AppAnalyticsParameter.ORDER_ID,
    AppAnalyticsParameter.IS_UPGRADE,
)
