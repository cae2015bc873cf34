/*
 * Resolves the SharedEventHolder from Koin on each call; whether repeated calls yield the same
 * instance depends on how the Koin module declares it.
 */
package com.jalderel.ai

import android.content.ComponentCallbacks
import app.state.SharedEventHolder
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [SharedEventHolder] from the Koin scope of the application.
 */
class ApplicationServiceProvider constructor(thisInject: JalderelApplication) : Function0<SharedEventHolder> {
    private val thisInject: ComponentCallbacks = thisInject
    private val qualifier: Qualifier? = null
    private val parameters: Function0<ParametersHolder>? = null

    /**
     * Koin throws if no unqualified SharedEventHolder definition exists.
     */
    override fun invoke(): SharedEventHolder =
        thisInject.getKoinScope().get(SharedEventHolder::class, qualifier, parameters)
}
