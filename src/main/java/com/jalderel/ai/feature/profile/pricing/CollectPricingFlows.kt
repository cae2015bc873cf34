/*
 * Redraws the pricing views with the host's loading value whenever loading or the page index
 * changes.
 */
package com.jalderel.ai.feature.profile.pricing

import kotlinx.coroutines.flow.combine

internal suspend fun PricingDetailFragment.collectPricingFlows(host: PricingDetailActivity) {
    combine(host.loading, host.pageIndex) { loading, _ ->
        loading
    }.collect { updatePricingViews(it) }
}
