/*
 * Provides PushService lookups for the activity, resolving through Koin again on each invoke
 * rather than storing the service.
 */
package com.jalderel.ai

import android.content.ComponentCallbacks
import com.jalderel.ai.spec.push.PushService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [PushService] from the Koin scope of [MainActivity].
 */
class MainActivityPushServiceProvider constructor(thisInject: MainActivity) : Function0<PushService> {
    private val thisInject: ComponentCallbacks = thisInject
    private val qualifier: Qualifier? = null
    private val parameters: Function0<ParametersHolder>? = null

    /**
     * Fails with Koin's missing-definition error if no unqualified PushService is declared.
     */
    override fun invoke(): PushService =
        thisInject.getKoinScope().get(PushService::class, qualifier, parameters)
}
