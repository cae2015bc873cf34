/*
 * As activity lifecycle callbacks, logs a PAGE_VIEW analytics event whenever any activity resumes,
 * with that activity's class name as the page; every other callback does nothing.
 */
package com.jalderel.ai

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.jalderel.ai.spec.analytics.AppAnalyticsEvent
import com.jalderel.ai.spec.analytics.AppAnalyticsParameter

class PageViewTracker(
    private val application: JalderelApplication
) : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    /**
     * Runs on every resume, so returning to an already open activity logs another page view.
     */
    override fun onActivityResumed(activity: Activity) {
        // The page is the simple class name, e.g. MainActivity.
        application.analyticsService.log(
            event = AppAnalyticsEvent.PAGE_VIEW,
            parameters = mapOf(
                AppAnalyticsParameter.PAGE to activity.javaClass.simpleName
            )
        )
    }

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit
}
