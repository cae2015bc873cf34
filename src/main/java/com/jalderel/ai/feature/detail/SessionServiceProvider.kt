/*
 * Fetches a SessionService from the activity's Koin scope on each call, so the scope's binding
 * decides which instance callers get.
 */
package com.jalderel.ai.feature.detail

import com.jalderel.ai.spec.session.SessionService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
class SessionServiceProvider(
    private val activity: WorkDetailActivity
) : () -> SessionService {
    private val qualifier: Qualifier? = null
    /**
     * A null parameters definition means the definition is built without injected arguments.
     */
    private val parameters: ParametersDefinition? = null

    override operator fun invoke(): SessionService =
        activity.getKoinScope().get<SessionService>(qualifier, parameters)

}
