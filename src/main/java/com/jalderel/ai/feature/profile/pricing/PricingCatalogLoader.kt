/*
 * Loads subscription offerings, groups them by pricing tier, records the current subscription and
 * fills the activity's pager, or shows a retryable error state. Results are written into shared
 * activity fields (offeringsByTier, currentSubscription, catalogLoaded, pageItems) before the
 * pager adapter is notified, because the adapter reads pageItems directly. The page then opens on
 * the subscribed or requested tier.
 */
package com.jalderel.ai.feature.profile.pricing

import android.util.Log
import androidx.core.view.isVisible
import com.jalderel.ai.R
import com.jalderel.ai.spec.payment.BillingProductType
import app.util.AppUtils

class PricingCatalogLoader(private val activity: PricingDetailActivity) {
    suspend fun load() {
        val products = activity.billingService.value.loadOfferings(BillingProductType.SUBSCRIPTION)
            .onFailure { failure ->
                Log.e(
                    "BillingDiag",
                    "ui catalog failed error=${failure.javaClass.simpleName}:${failure.message.orEmpty().take(200)}",
                )
                activity.showErrorState(R.string.billing_catalog_failed, retryVisible = true)
                // Returns from load itself, not just the lambda, so a failed offerings call leaves
                // offeringsByTier and pageItems as they were.
                return
            }
            .getOrThrow()
        // Product ids without a presentation tier; computed but not used further.
        val missingProductIds = products.mapNotNull { product -> product.product.productId.takeIf { activity.catalogService.value.tierFor(product.product.productId) == null } }
        products.size
        missingProductIds.toString()
        // Products whose id has no catalog tier are dropped; e.g. ids A to tier X, B to none, C to
        // X gives {X: [A, C]}. PricingTier.valueOf throws if a catalog tier name has no matching
        // enum entry.
        activity.offeringsByTier = products.mapNotNull { product ->
            val tier = activity.catalogService.value.tierFor(product.product.productId)?.let { PricingTier.valueOf(it.name) } ?: return@mapNotNull null
            tier to product
        }.groupBy({ it.first }, { it.second })
        val subscription = activity.billingService.value.getCurrentSubscription()
        // Offerings are already stored by now, but catalogLoaded stays false and the error state
        // is shown.
        if (subscription.isFailure) {
            activity.catalogLoaded = false
            activity.showErrorState(R.string.billing_catalog_failed, retryVisible = true)
            return
        }
        activity.currentSubscription = subscription.getOrNull()
        activity.catalogLoaded = true
        // Pages follow PricingTier declaration order, keeping only tiers that have offerings.
        activity.pageItems = PricingTier.entries.filter { activity.offeringsByTier.containsKey(it) }
        activity.pagerAdapter.notifyDataSetChanged()
        activity.mutablePageIndex.value += 1
        val hasYearlyPlan = activity.offeringsByTier.values.flatten().any { AppUtils.isYearlyPlan(it) }
        (activity.binding.panelLayout).isVisible = hasYearlyPlan
        // Loading is cleared here only when no yearly plan exists; otherwise mutableLoading is
        // left unchanged.
        if (!hasYearlyPlan) activity.mutableLoading.value = false

        if (activity.pageItems.isEmpty()) {
            Log.w("BillingDiag", "ui catalog empty visibleTiers; presentation mapping may be missing")
            activity.showErrorState(R.string.billing_no_products, retryVisible = true)
        } else {
            activity.binding.cornerD.isVisible = false
            activity.binding.shapeB.isVisible = false
            activity.binding.shapeD.isVisible = true
            val requested = activity.currentSubscription?.productId
                ?.let { activity.catalogService.value.tierFor(it)?.let { tier -> PricingTier.valueOf(tier.name) } }
                ?: PricingTier.findById(activity.intent.getStringExtra("tier"))
            // The current subscription's tier wins over the "tier" intent extra; if neither is
            // among pageItems, page 0 is shown, without animation.
            val index = activity.pageItems.indexOf(requested).takeIf { it >= 0 } ?: 0
            activity.binding.shapeD.setCurrentItem(index, false)
            activity.updateArrowVisibility(activity.binding.shapeD.currentItem)
        }
    }
}
