/*
 * Acts as a function over one offering, chosen by mode: mode 0 returns a display label, and any
 * other mode sends SelectOffering to the activity's store and returns Unit.
 */
package com.jalderel.ai.feature.profile.subscription

import com.jalderel.ai.spec.payment.BillingOffering
import java.util.Locale

internal class OfferingAction(
    private val activity: SubscriptionActivity,
    private val mode: Int,
) : (BillingOffering) -> Any {
    override fun invoke(offering: BillingOffering): Any {
        return when (mode) {
            // The tier name becomes lowercase with its first letter capitalized, so PRO becomes
            // Pro; the store title is used when no tier matches.
            0 -> activity.presentationCatalog.value.tierFor(offering.product.productId)
                ?.let { tier -> tier.name.lowercase(Locale.ROOT).replaceFirstChar { ch -> ch.uppercase() } }
                ?: offering.storeProduct.title
            else -> {
                activity.store.send(SubUserIntent.SelectOffering(offering))
                Unit
            }
        }
    }
}
