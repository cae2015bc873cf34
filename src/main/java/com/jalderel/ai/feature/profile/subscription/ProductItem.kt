/*
 * Holds one plan row: its offering, whether it is selected, and its offer status.
 */
package com.jalderel.ai.feature.profile.subscription

import com.jalderel.ai.spec.payment.BillingOffering
import com.jalderel.ai.spec.payment.SubscriptionOfferStatus

internal data class ProductItem(
    val offering: BillingOffering,
    val isSelected: Boolean,
    val status: SubscriptionOfferStatus,
)
