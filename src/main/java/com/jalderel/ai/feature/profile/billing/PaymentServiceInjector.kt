/*
 * Fetches a PaymentService from the activity's Koin scope on each invoke and returns it untyped as
 * Any?, so callers must cast it themselves.
 */
package com.jalderel.ai.feature.profile.billing

import com.jalderel.ai.spec.payment.PaymentService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/** Koin lookup of [PaymentService] for [BillingActivity]'s lazy injection. */
class PaymentServiceInjector(
    private val activity: BillingActivity,
) : () -> Any? {
    /**
     * A null qualifier and null parameters select the unnamed definition without injection
     * parameters.
     */
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    override fun invoke(): Any? = activity.getKoinScope().get<PaymentService>(qualifier, parameters)
}
