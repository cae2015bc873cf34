package com.jalderel.ai.feature.profile.settings

import network.NetworkMonitor
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves NetworkMonitor from the activity's Koin scope on each call, with no qualifier or
 * parameters.
 */
class PreferenceStoreProvider(
	private val activity: SettingsActivity
) : () -> NetworkMonitor {
	private val qualifier: Qualifier? = null
	private val parameters: (() -> ParametersHolder)? = null

	override fun invoke() = activity.getKoinScope().get<NetworkMonitor>(qualifier, parameters)
}
