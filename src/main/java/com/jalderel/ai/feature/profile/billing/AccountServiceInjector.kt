/*
 * Fetches a NavigatorHolder from the activity's Koin scope on each invoke and returns it as Any?,
 * so callers must cast it.
 */
package com.jalderel.ai.feature.profile.billing

import navigation.NavigatorHolder
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/** Koin lookup of [NavigatorHolder] for [BillingActivity]'s lazy injection. */
class AccountServiceInjector(
    private val activity: BillingActivity,
) : () -> Any? {
    /**
     * Both stay null, so the unnamed definition is fetched with no parameters.
     */
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    override fun invoke(): Any? = activity.getKoinScope().get<NavigatorHolder>(qualifier, parameters)
}
