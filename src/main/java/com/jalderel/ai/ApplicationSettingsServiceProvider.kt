/*
 * Fetches the NetworkMonitor from Koin through the application each time it is invoked, so
 * resolution waits until a caller first invokes it.
 */
package com.jalderel.ai

import android.content.ComponentCallbacks
import network.NetworkMonitor
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [NetworkMonitor] from the Koin scope of the application.
 */
class ApplicationSettingsServiceProvider constructor(thisInject: JalderelApplication) : Function0<NetworkMonitor> {
    private val thisInject: ComponentCallbacks = thisInject
    private val qualifier: Qualifier? = null
    private val parameters: Function0<ParametersHolder>? = null

    /**
     * Passes a null qualifier and null parameters, which selects the default definition.
     */
    override fun invoke(): NetworkMonitor =
        thisInject.getKoinScope().get(NetworkMonitor::class, qualifier, parameters)
}
