/*
 * Supplies a SessionService on demand by resolving it through Koin from the activity's scope, with
 * no qualifier and no parameters.
 */
package com.jalderel.ai.feature.create.mvagent

import android.content.ComponentCallbacks
import com.jalderel.ai.spec.session.SessionService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class SessionServiceLazy(activity: MvAgentActivity) : () -> SessionService {
    private val thisInject: ComponentCallbacks = activity
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    override fun invoke(): SessionService {
        // Resolution happens on every call because nothing is cached here, so whether instances
        // are shared depends on the Koin definition.
        return thisInject.getKoinScope()
            .get(
                SessionService::class,
                qualifier,
                parameters,
            )
    }
}
