/*
 * Resolves BillingService from the pricing activity's Koin scope on every invoke call, as a
 * zero-argument function.
 */
package com.jalderel.ai.feature.profile.pricing

import com.jalderel.ai.spec.payment.BillingService
import org.koin.android.ext.android.getKoinScope

class BillingServiceProvider(private val activity: PricingDetailActivity) : Function0<BillingService> {
    override fun invoke(): BillingService = activity.getKoinScope().get<BillingService>()
}
