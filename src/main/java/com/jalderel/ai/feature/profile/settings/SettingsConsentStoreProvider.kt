/*
 * Supplies GdprConsentStore as a function value, looking it up in the SettingsActivity's Koin
 * scope on every call with no qualifier and no parameters.
 */
package com.jalderel.ai.feature.profile.settings

import app.gdpr.GdprConsentStore
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class SettingsConsentStoreProvider(
	private val activity: SettingsActivity
) : () -> GdprConsentStore {
	private val qualifier: Qualifier? = null
	private val parameters: (() -> ParametersHolder)? = null

	override fun invoke(): GdprConsentStore {
		return activity.getKoinScope().get<GdprConsentStore>(qualifier, parameters)
	}
}
