/*
 * Function object that resolves SessionService from the SettingsActivity Koin scope on every
 * invocation; qualifier and parameters stay null, so the unqualified binding is requested.
 */
package com.jalderel.ai.feature.profile.settings

import com.jalderel.ai.spec.session.SessionService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class SessionServiceProvider(
	private val activity: SettingsActivity
) : () -> SessionService {
	private val qualifier: Qualifier? = null
	private val parameters: (() -> ParametersHolder)? = null

	override fun invoke() = activity.getKoinScope().get<SessionService>(qualifier, parameters)
}
