/*
 * Converts Fast analytics data for other sinks: parameter keys are mapped to app analytics keys,
 * and string-keyed maps are turned into Android Bundles for Firebase.
 */
package com.jalderel.ai.adapter.fast.real

import android.os.Bundle
import com.jalderel.ai.spec.analytics.AppAnalyticsParameter
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsParameter

/**
 * There is no else branch, so this when must stay exhaustive, and a new FastAnalyticsParameter
 * value will not compile until it is listed here.
 */
internal fun FastAnalyticsParameter.toAppAnalyticsParameter(): AppAnalyticsParameter? = when (this) {
    FastAnalyticsParameter.REQUEST_ID -> AppAnalyticsParameter.REQUEST_ID
    FastAnalyticsParameter.THREAD_HASH -> AppAnalyticsParameter.THREAD_HASH
    FastAnalyticsParameter.FLOW_INDEX -> AppAnalyticsParameter.FLOW_INDEX
    FastAnalyticsParameter.ASSET_COUNT -> AppAnalyticsParameter.ASSET_COUNT
    FastAnalyticsParameter.DURATION_MS -> AppAnalyticsParameter.DURATION_MS
    FastAnalyticsParameter.SOURCE -> AppAnalyticsParameter.SOURCE
    FastAnalyticsParameter.ERROR_CODE -> AppAnalyticsParameter.ERROR_CODE
    // Fast-only parameters have no app analytics counterpart.
    FastAnalyticsParameter.STATUS, FastAnalyticsParameter.AGENT_KIND -> null
}

/**
 * Only String, Long and Double keep their types. Every other value is stored as its toString text,
 * so an Int 3 becomes "3" and true becomes "true". The map type rules out null values.
 */
internal fun Map<String, Any>.toBundle(): Bundle =
    Bundle().apply {
        this@toBundle.forEach { (key, value) ->
            when (value) {
                is String -> putString(key, value)
                is Long -> putLong(key, value)
                is Double -> putDouble(key, value)
                else -> putString(key, value.toString())
            }
        }
    }
