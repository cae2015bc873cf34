/*
 * Lists the analytics backends; Firebase is its only constant.
 */
package com.jalderel.ai.spec.fast.telemetry

internal enum class FastAnalyticsProvider {
    FIREBASE,
}
