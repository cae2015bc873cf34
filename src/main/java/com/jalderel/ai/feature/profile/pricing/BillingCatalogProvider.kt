/*
 * Resolves BillingPresentationCatalog from the pricing activity's Koin scope each time invoke
 * runs, so a missing binding fails at that call.
 */
package com.jalderel.ai.feature.profile.pricing

import com.jalderel.ai.spec.payment.BillingPresentationCatalog
import org.koin.android.ext.android.getKoinScope

class BillingCatalogProvider(private val activity: PricingDetailActivity) : Function0<BillingPresentationCatalog> {
    override fun invoke(): BillingPresentationCatalog = activity.getKoinScope().get<BillingPresentationCatalog>()
}
