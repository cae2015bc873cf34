/*
 * Maps period tab selections to switch intents on the store and hides the count view after each
 * one; unselect and reselect do nothing.
 */
package com.jalderel.ai.feature.profile.subscription

import android.view.View
import com.google.android.material.tabs.TabLayout

/** 年繳/月繳 Tab 監聽 — 選取時切換方案週期並隱藏計數檢視 */
internal class PeriodTabListener(
    private val activity: SubscriptionActivity,
) : TabLayout.OnTabSelectedListener {

    /**
     * Position 0 gives YEARLY; any other position gives MONTHLY.
     */
    override fun onTabSelected(tab: TabLayout.Tab): Unit =
        activity.store.send(
            SubUserIntent.SwitchPeriod(
                period = if (tab.position == DEFAULT_TAB) AspectRatio.YEARLY else AspectRatio.MONTHLY,
            ),
        )
        .also {
            // Runs after send returns; binding must be non-null here or this line throws.
            activity.binding!!.countView.visibility = View.GONE
        }

    override fun onTabUnselected(tab: TabLayout.Tab) = Unit

    override fun onTabReselected(tab: TabLayout.Tab) = Unit

    private companion object {
        const val DEFAULT_TAB: Int = 0
    }
}
