/*
 * Looks up an OnbeatCacheStore in Koin through the application, repeating the lookup each time the
 * function is invoked instead of holding the result.
 */
package com.jalderel.ai

import android.content.ComponentCallbacks
import app.cache.onbeat.OnbeatCacheStore
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [OnbeatCacheStore] from the Koin scope of the application.
 */
class ApplicationKoinGetter constructor(thisInject: JalderelApplication) : Function0<OnbeatCacheStore> {
    /**
     * Kept as ComponentCallbacks, which is the receiver type of the getKoinScope extension used in
     * invoke.
     */
    private val thisInject: ComponentCallbacks = thisInject
    private val qualifier: Qualifier? = null
    private val parameters: Function0<ParametersHolder>? = null

    override fun invoke(): OnbeatCacheStore =
        thisInject.getKoinScope().get(OnbeatCacheStore::class, qualifier, parameters)
}
