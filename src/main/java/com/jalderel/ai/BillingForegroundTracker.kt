/*
 * As activity lifecycle callbacks, tracks how many activities are started and calls
 * billingService.onForeground on the first start and onBackground once none remain.
 */
package com.jalderel.ai

import android.app.Activity
import android.app.Application
import android.os.Bundle
import kotlin.jvm.internal.Ref

// Counts started activities to signal foreground and background transitions to billing.
class BillingForegroundTracker(
    private val foregroundCount: Ref.IntRef,
    private val application: JalderelApplication
) : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityStarted(activity: Activity) {
        foregroundCount.element += 1
        // Only the 0-to-1 step fires; a second activity starting raises the count to 2 without
        // another call.
        if (foregroundCount.element == 1) {
            application.billingService.onForeground()
        }
    }

    override fun onActivityResumed(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) {
        // Clamped at zero, so an unmatched stop leaves 0 and onBackground runs again.
        foregroundCount.element = (foregroundCount.element - 1).coerceAtLeast(0)
        if (foregroundCount.element == 0) {
            application.billingService.onBackground()
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit
}
