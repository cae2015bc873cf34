/*
 * Acts as a function returning AuthService, resolved from the SettingsActivity's Koin scope on
 * each invoke with no qualifier and no parameters.
 */
package com.jalderel.ai.feature.profile.settings

import com.jalderel.ai.spec.auth.AuthService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AuthServiceProvider(
	private val activity: SettingsActivity
) : () -> AuthService {
	private val qualifier: Qualifier? = null
	private val parameters: (() -> ParametersHolder)? = null

	override fun invoke() = activity.getKoinScope().get<AuthService>(qualifier, parameters)
}
