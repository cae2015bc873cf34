/*
 * Feeds the activity's pageItems to a ViewPager2 as one PricingDetailFragment per tier, passing
 * the tier id as the "tier" argument. Item ids are tier ordinals, so fragments stay matched to
 * tiers when pageItems changes and notifyDataSetChanged runs.
 */
package com.jalderel.ai.feature.profile.pricing

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class PricingPagerAdapter(val host: PricingDetailActivity, activity: PricingDetailActivity) : FragmentStateAdapter(activity) {
    override fun getItemCount(): Int = host.pageItems.size

    override fun getItemId(position: Int): Long = host.pageItems[position].ordinal.toLong()

    /**
     * Accepts only ids that getItemId would return for the current pageItems.
     */
    override fun containsItem(itemId: Long): Boolean =
        host.pageItems.any { it.ordinal.toLong() == itemId }

    override fun createFragment(position: Int): Fragment =
        PricingDetailFragment().apply {
            arguments = Bundle().apply { putString("tier", this@PricingPagerAdapter.host.pageItems[position].id) }
        }
}
