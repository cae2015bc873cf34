/*
 * Fetches a UserService from the activity's Koin scope on each invoke and returns it untyped as
 * Any?, so callers must cast it.
 */
package com.jalderel.ai.feature.profile.billing

import com.jalderel.ai.spec.user.UserService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/** Koin lookup of [UserService] for [BillingActivity]'s lazy injection. */
class UserServiceInjector(
    private val activity: BillingActivity,
) : () -> Any? {
    /**
     * With both null, Koin picks the unnamed definition and passes no parameters.
     */
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    override fun invoke(): Any? = activity.getKoinScope().get<UserService>(qualifier, parameters)
}
