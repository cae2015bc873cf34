/*
 * Names each analytics parameter and the string key it is sent under; the sanitizer outputs this
 * key, so editing a key string changes what is sent.
 */
package com.jalderel.ai.spec.analytics

enum class AppAnalyticsParameter(val key: String) {
    /**
     * This key does not match the constant name: METHOD is sent as af_registration_method.
     */
    METHOD("af_registration_method"),
    REQUEST_ID("request_id"),
    THREAD_HASH("thread_hash"),
    FLOW_INDEX("flow_index"),
    ASSET_COUNT("asset_count"),
    DURATION_MS("duration_ms"),
    SOURCE("source"),
    ERROR_CODE("error_code"),
    PAGE("page"),
    COMPONENT("component"),
    ACTION("action"),
    PRODUCT_ID("product_id"),
    STORE_PRODUCT_ID("store_product_id"),
    PRODUCT_TYPE("product_type"),
    PLAN_TIER("plan_tier"),
    PERIOD_UNIT("period_unit"),
    PERIOD_COUNT("period_count"),
    BASE_PLAN_ID("base_plan_id"),
    OFFER_ID("offer_id"),
    CREDITS("credits"),
    /**
     * From here through ORDER_ID, the keys carry an af_ prefix.
     */
    REVENUE("af_revenue"),
    PRICE("af_price"),
    CURRENCY("af_currency"),
    CONTENT_ID("af_content_id"),
    CONTENT_TYPE("af_content_type"),
    QUANTITY("af_quantity"),
    ORDER_ID("af_order_id"),
    IS_UPGRADE("is_upgrade"),
}
