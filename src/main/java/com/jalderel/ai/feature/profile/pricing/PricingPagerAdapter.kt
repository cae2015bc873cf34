package com.jalderel.ai.feature.profile.pricing

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Page ids come from PricingTier ordinals, so a tier keeps one id even when pageItems is rebuilt.
 */
class PricingPagerAdapter(val host: PricingDetailActivity, activity: PricingDetailActivity) : c4.f_2(activity) {
    override fun c(): Int = host.pageItems.size

    override fun d(position: Int): Long = host.pageItems[position].ordinal.toLong()

    /**
     * Accepts only ids that d would return for the current pageItems.
     */
    override fun x(itemId: Long): Boolean =
        host.pageItems.any { it.ordinal.toLong() == itemId }

    override fun y(position: Int): Fragment =
        PricingDetailFragment().apply {
            arguments = Bundle().apply { putString("tier", host.pageItems[position].id) }
        }
}
