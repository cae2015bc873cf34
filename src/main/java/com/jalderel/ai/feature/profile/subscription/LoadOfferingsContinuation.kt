/*
 * Loads subscription offerings and then the current subscription from the billing service, and
 * turns them into one result intent for the store. The first failure stops the sequence and
 * becomes Failed. On success, offerings whose product id has no tier in the presentation catalog
 * are dropped.
 */
package com.jalderel.ai.feature.profile.subscription

import com.jalderel.ai.R
import com.jalderel.ai.mvi.Command
import com.jalderel.ai.spec.payment.BillingProductType

internal suspend fun SubscriptionActivity.loadOfferings(
    command: Command,
): SubResultIntent {
    val offeringsResult =
        billingService.loadOfferings(BillingProductType.SUBSCRIPTION)
    // A throwable without a message falls back to the localized load-failed string.
    offeringsResult.exceptionOrNull()?.let { throwable ->
        return SubResultIntent.Failed(
            throwable.message
                ?: getString(R.string.subscription_load_products_failed),
        )
    }

    val offerings = offeringsResult.getOrThrow()
    val subscriptionResult = billingService.getCurrentSubscription()
    subscriptionResult.exceptionOrNull()?.let { throwable ->
        return SubResultIntent.Failed(
            throwable.message
                ?: getString(R.string.subscription_load_products_failed),
        )
    }

    val currentSubscription = subscriptionResult.getOrThrow()
    return SubResultIntent.OfferingsLoaded(
        offerings =
            offerings.filter { offering ->
                presentationCatalog.value.tierFor(offering.product.productId) != null
            },
        currentSubscription = currentSubscription,
    )
}
