package com.jalderel.ai.feature.profile.subscription

import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.spec.payment.BillingOffering
import com.jalderel.ai.spec.payment.BillingPurchaseState
import com.jalderel.ai.spec.payment.CurrentSubscription

sealed class SubResultIntent : ResultIntent {
    /**
     * currentSubscription defaults to null, so offerings can be reported without any subscription
     * state.
     */
    data class OfferingsLoaded(
        val offerings: List<BillingOffering>,
        val currentSubscription: CurrentSubscription? = null,
    ) : SubResultIntent()
    data class PurchaseStateChanged(val purchaseState: BillingPurchaseState) : SubResultIntent()
    /**
     * The error travels as plain text, not as a typed cause.
     */
    data class Failed(val error: String) : SubResultIntent()
    data class RestoreResult(val restored: Boolean) : SubResultIntent()

    /**
     * Member badge for the Subscription header.
     *
     * [badge] is the raw badge string, or `null` if none was available.
     */
    data class MemberPlanLoaded(val badge: String?) : SubResultIntent()
}
