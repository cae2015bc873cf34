/*
 * Exposes NavigatorHolder as a zero-argument function, fetching it from SettingsActivity's Koin
 * scope on each call rather than keeping the instance here.
 */
package com.jalderel.ai.feature.profile.settings

import navigation.NavigatorHolder
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class NavigatorProvider(
	private val activity: SettingsActivity
) : () -> NavigatorHolder {
	private val qualifier: Qualifier? = null
	private val parameters: (() -> ParametersHolder)? = null

	override fun invoke() = activity.getKoinScope().get<NavigatorHolder>(qualifier, parameters)
}
