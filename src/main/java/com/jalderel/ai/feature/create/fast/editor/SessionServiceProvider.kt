/*
 * Implements Function0 so it can be passed wherever a () -> SessionService is expected. The
 * qualifier and parameters stay null, so each call returns the scope's default SessionService
 * binding.
 */
package com.jalderel.ai.feature.create.fast.editor

import com.jalderel.ai.spec.session.SessionService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

// Resolves the SessionService from the activity's Koin scope on demand.
class SessionServiceProvider(private val thisInject: FastEditorWebViewActivity) : Function0<SessionService> {
    private val qualifier: Qualifier? = null
    private val parameters: (() -> ParametersHolder)? = null
    override fun invoke(): SessionService {
        return thisInject.getKoinScope().get(SessionService::class, qualifier, parameters)
    }
}
