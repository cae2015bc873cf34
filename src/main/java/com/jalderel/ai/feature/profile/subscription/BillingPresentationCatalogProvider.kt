/*
 * Exposes the billing presentation catalog as a no-argument function, so the lookup in the
 * activity's Koin scope happens only when it is invoked, not at construction.
 */
package com.jalderel.ai.feature.profile.subscription

import com.jalderel.ai.spec.payment.BillingPresentationCatalog
import org.koin.android.ext.android.getKoinScope

/**
 * 從 activity 的 Koin scope（[getKoinScope]）取得 [BillingPresentationCatalog]。
 */
internal class BillingPresentationCatalogProvider(
    private val activity: SubscriptionActivity,
) : () -> BillingPresentationCatalog {
    override operator fun invoke(): BillingPresentationCatalog = activity.getKoinScope().get()
}
