/*
 * Resolves SharedEventHolder through the activity rather than the application, so the instance
 * obtained follows whichever scope getKoinScope returns for that activity.
 */
package com.jalderel.ai

import android.content.ComponentCallbacks
import app.state.SharedEventHolder
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [SharedEventHolder] from the Koin scope of [MainActivity].
 */
class MainActivityServiceProvider constructor(thisInject: MainActivity) : Function0<SharedEventHolder> {
    private val thisInject: ComponentCallbacks = thisInject
    /**
     * A null qualifier and null parameters pick the unqualified definition with no injection
     * parameters.
     */
    private val qualifier: Qualifier? = null
    private val parameters: Function0<ParametersHolder>? = null

    override fun invoke(): SharedEventHolder =
        thisInject.getKoinScope().get(SharedEventHolder::class, qualifier, parameters)
}
