package com.jalderel.ai.feature.profile.billing

import com.jalderel.ai.mvi.Command
import com.jalderel.ai.spec.payment.PaymentService

/**
 * Loads the membership detail (price and end timestamp). On failure no error
 * state is surfaced; an empty [BillingResultIntent.DetailLoaded] is returned instead.
 */
class DetailLoader(private val activity: BillingActivity) {
    /**
     * The command is never read; only the call matters.
     */
    suspend operator fun invoke(@Suppress("UNUSED_PARAMETER") command: Command): BillingResultIntent {
        // The value behind lazyRouter must be a PaymentService, or this cast throws.
        val svc = (activity.lazyRouter as Lazy<*>).value as PaymentService
        // A failure still yields DetailLoaded, with both fields null.
        return svc.getMembershipDetail().fold(
            onSuccess = { detail ->
                BillingResultIntent.DetailLoaded(price = detail.price, endTimestampMs = detail.endTimestampMs)
            },
            onFailure = { BillingResultIntent.DetailLoaded(price = null, endTimestampMs = null) },
        )
    }
}
