/*
 * Decides whether a billing product can be offered as a new purchase, as the current plan, as an
 * upgrade, or not at all. Checks run in order and the first that fails returns UNAVAILABLE. An
 * upgrade needs an active Google subscription whose current product matches its product id and any
 * store id, and the target must be a monthly plan with more credits.
 */
package com.jalderel.ai.spec.payment

object SubscriptionOfferEligibility {
    fun evaluate(
        currentSubscription: CurrentSubscription?,
        currentProduct: BillingProduct?,
        targetProduct: BillingProduct
    ): SubscriptionOfferStatus {
        if (targetProduct.productType != BillingProductType.SUBSCRIPTION) return SubscriptionOfferStatus.UNAVAILABLE
        if (currentSubscription == null) return SubscriptionOfferStatus.NEW_PURCHASE
        if (currentSubscription.productId == targetProduct.productId) return SubscriptionOfferStatus.CURRENT
        if (!currentSubscription.active || currentSubscription.provider != SubscriptionProvider.GOOGLE) return SubscriptionOfferStatus.UNAVAILABLE
        val activeProduct = currentProduct ?: return SubscriptionOfferStatus.UNAVAILABLE
        if (activeProduct.productId != currentSubscription.productId) return SubscriptionOfferStatus.UNAVAILABLE
        val activeStoreProductId = currentSubscription.storeProductId
        // A blank or null store id on the subscription skips this match.
        if (!activeStoreProductId.isNullOrBlank() && activeStoreProductId != activeProduct.storeProductId) {
            return SubscriptionOfferStatus.UNAVAILABLE
        }
        if (!activeProduct.isSupportedUpgradeSourceSubscription) return SubscriptionOfferStatus.UNAVAILABLE
        if (!targetProduct.isMonthlySubscription) return SubscriptionOfferStatus.UNAVAILABLE
        // Equal credits count as unavailable, not as an upgrade.
        return if (targetProduct.credits > activeProduct.credits) SubscriptionOfferStatus.UPGRADE else SubscriptionOfferStatus.UNAVAILABLE
    }
}
