/*
 * Fetches the NavigatorHolder from the activity's Koin scope on each invocation, with no qualifier
 * or parameters; Koin throws if no matching definition exists.
 */
package com.jalderel.ai.feature.create.onbeat.effectinput

import navigation.NavigatorHolder
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ScopedServiceProvider(
    private val activity: OnbeatEffectInputActivity,
) : Function0<NavigatorHolder> {
    private val qualifier: Qualifier? = null
    private val parameters: (() -> ParametersHolder)? = null

    override fun invoke(): NavigatorHolder =
        activity.getKoinScope().get<NavigatorHolder>(qualifier, parameters)
}
