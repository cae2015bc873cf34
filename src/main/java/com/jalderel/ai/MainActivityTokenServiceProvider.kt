/*
 * Looks up NavigatorHolder through the activity's Koin scope each time it is invoked, so the
 * provider keeps only the activity and never the holder.
 */
package com.jalderel.ai

import android.content.ComponentCallbacks
import navigation.NavigatorHolder
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [NavigatorHolder] from the Koin scope of [MainActivity].
 */
class MainActivityTokenServiceProvider constructor(thisInject: MainActivity) : Function0<NavigatorHolder> {
    private val thisInject: ComponentCallbacks = thisInject
    private val qualifier: Qualifier? = null
    private val parameters: Function0<ParametersHolder>? = null

    /**
     * Koin throws if no unqualified NavigatorHolder definition is available.
     */
    override fun invoke(): NavigatorHolder =
        thisInject.getKoinScope().get(NavigatorHolder::class, qualifier, parameters)
}
