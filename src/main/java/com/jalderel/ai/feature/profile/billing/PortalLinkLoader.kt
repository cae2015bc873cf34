package com.jalderel.ai.feature.profile.billing

import com.jalderel.ai.mvi.Command
import com.jalderel.ai.spec.payment.PaymentService
import com.jalderel.ai.spec.user.UserService

/**
 * The Manage Billing flow. Only when `UserService.getWhichStripe()` reports 1
 * is a customer-portal link requested from [PaymentService]; any other value,
 * a failed read or a failed link request yields
 * [BillingResultIntent.PortalUnavailable].
 */
class PortalLinkLoader(private val activity: BillingActivity) {
    suspend operator fun invoke(@Suppress("UNUSED_PARAMETER") command: Command): BillingResultIntent {
        // The value behind lazyLogger must be a UserService, or this cast throws.
        val userSvc = (activity.lazyLogger as Lazy<*>).value as UserService
        // getOrNull turns a failed read into null, which fails the check below like any value
        // other than 1.
        val stripe = userSvc.getWhichStripe().getOrNull()
        if (stripe != "1") return BillingResultIntent.PortalUnavailable
        val svc = (activity.lazyRouter as Lazy<*>).value as PaymentService
        // This runs only when stripe is 1. A failed request also ends the loading state.
        return svc.genCustomerPortalLink("https://app.example").fold(
            onSuccess = { url -> BillingResultIntent.PortalLinkLoaded(url) },
            onFailure = { BillingResultIntent.PortalUnavailable },
        )
    }
}
