/*
 * Supplies the billing service through a no-argument function; each call queries the activity's
 * Koin scope and infers the type from the declared return.
 */
package com.jalderel.ai.feature.profile.subscription

import com.jalderel.ai.spec.payment.BillingService
import org.koin.android.ext.android.getKoinScope

/**
 * 從 activity 的 Koin scope（[getKoinScope]）取得 [BillingService]。
 */
internal class BillingServiceProvider(
    private val activity: SubscriptionActivity,
) : () -> BillingService {
    override operator fun invoke(): BillingService = activity.getKoinScope().get()
}
