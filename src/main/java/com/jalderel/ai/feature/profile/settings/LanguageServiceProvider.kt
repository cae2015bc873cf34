/*
 * Wraps a Koin lookup of LanguageService in a function object bound to SettingsActivity; each
 * invoke queries the activity's scope again using a null qualifier and null parameters.
 */
package com.jalderel.ai.feature.profile.settings

import com.jalderel.ai.spec.language.LanguageService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LanguageServiceProvider(
	private val activity: SettingsActivity
) : () -> LanguageService {
	private val qualifier: Qualifier? = null
	private val parameters: (() -> ParametersHolder)? = null

	override fun invoke() = activity.getKoinScope().get<LanguageService>(qualifier, parameters)
}
