/*
 * Looks up the billing service in the top-up activity's Koin scope each time this function is
 * invoked.
 */
package com.jalderel.ai.feature.profile.credits

import com.jalderel.ai.spec.payment.BillingService
import org.koin.android.ext.android.getKoinScope

class BillingServiceProvider(private val activity: CreditTopUpActivity) :
    () -> BillingService {
    override fun invoke(): BillingService = activity.getKoinScope().get<BillingService>()
}
