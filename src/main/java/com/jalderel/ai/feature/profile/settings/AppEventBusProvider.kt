/*
 * Supplies SharedEventHolder as a zero-argument function value, looking it up in the
 * SettingsActivity's Koin scope on every invoke with null qualifier and parameters.
 */
package com.jalderel.ai.feature.profile.settings

import app.state.SharedEventHolder
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AppEventBusProvider(
	private val activity: SettingsActivity
) : () -> SharedEventHolder {
	private val qualifier: Qualifier? = null
	private val parameters: (() -> ParametersHolder)? = null

	override fun invoke() = activity.getKoinScope().get<SharedEventHolder>(qualifier, parameters)
}
