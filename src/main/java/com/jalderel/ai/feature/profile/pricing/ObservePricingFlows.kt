/*
 * Collects the pricing flows only while the view lifecycle is STARTED, cancelling on stop and
 * restarting on each return.
 */
package com.jalderel.ai.feature.profile.pricing

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun PricingDetailFragment.observePricingFlows(host: PricingDetailActivity) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        collectPricingFlows(host)
    }
}
