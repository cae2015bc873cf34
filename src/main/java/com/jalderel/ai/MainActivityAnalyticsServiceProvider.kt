/*
 * Resolves AppAnalyticsService through the activity passed in, performing a Koin lookup on every
 * invoke so nothing is held between calls.
 */
package com.jalderel.ai

import android.content.ComponentCallbacks
import com.jalderel.ai.spec.analytics.AppAnalyticsService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [AppAnalyticsService] from the Koin scope of [MainActivity].
 */
class MainActivityAnalyticsServiceProvider constructor(thisInject: MainActivity) : Function0<AppAnalyticsService> {
    /**
     * Held as ComponentCallbacks, the receiver type of getKoinScope; the activity reference is
     * retained for as long as this provider is.
     */
    private val thisInject: ComponentCallbacks = thisInject
    private val qualifier: Qualifier? = null
    private val parameters: Function0<ParametersHolder>? = null

    override fun invoke(): AppAnalyticsService =
        thisInject.getKoinScope().get(AppAnalyticsService::class, qualifier, parameters)
}
