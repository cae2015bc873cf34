package com.jalderel.ai.feature.profile.subscription

import com.jalderel.ai.spec.payment.BillingOffering
import com.jalderel.ai.spec.payment.BillingPurchaseState
import com.jalderel.ai.spec.payment.CurrentSubscription

/** State of the subscription screen that SubscriptionStore reduces. */
internal data class SubscriptionState(
    val isLoading: Boolean,
    val offerings: List<BillingOffering>,
    val selectedOffering: BillingOffering?,
    val period: AspectRatio,
    val purchaseState: BillingPurchaseState,
    val isPurchasing: Boolean,
    val isRestoring: Boolean,
    val error: String?,
    val memberPlanBadge: String?,
    val currentSubscription: CurrentSubscription?,
)
