package com.jalderel.ai.feature.profile.settings

import network.ProfileCache
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves ProfileCache from the activity's Koin scope on each call, with no qualifier or
 * parameters.
 */
class PreferenceStoreProvider(
	private val activity: SettingsActivity
) : () -> ProfileCache {
	private val qualifier: Qualifier? = null
	private val parameters: (() -> ParametersHolder)? = null

	override fun invoke() = activity.getKoinScope().get<ProfileCache>(qualifier, parameters)
}
