/*
 * Fetches the SessionService from the activity's Koin scope on each invocation, with no qualifier
 * or parameters; Koin throws if no matching definition exists.
 */
package com.jalderel.ai.feature.create.onbeat.effectinput

import com.jalderel.ai.spec.session.SessionService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class SessionServiceProvider(
    private val activity: OnbeatEffectInputActivity,
) : Function0<SessionService> {
    private val qualifier: Qualifier? = null
    private val parameters: (() -> ParametersHolder)? = null

    override fun invoke(): SessionService =
        activity.getKoinScope().get<SessionService>(qualifier, parameters)
}
