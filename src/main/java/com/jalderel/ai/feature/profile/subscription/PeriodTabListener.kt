package com.jalderel.ai.feature.profile.subscription

import android.view.View
import app.ui.tabs.c_2
import app.ui.tabs.e_2

/** 年繳/月繳 Tab 監聽 — 選取時切換方案週期並隱藏計數檢視 */
internal class PeriodTabListener(
    private val activity: SubscriptionActivity,
) : c_2 {

    /**
     * Only tab.b equal to DEFAULT_TAB gives YEARLY, and every other value gives MONTHLY.
     */
    override fun a(tab: e_2): Unit =
        activity.store.send(
            SubUserIntent.SwitchPeriod(
                period = if (tab.b == DEFAULT_TAB) AspectRatio.YEARLY else AspectRatio.MONTHLY,
            ),
        )
        .also {
            // binding!! throws NullPointerException if binding is null when a tab is selected.
            activity.binding!!.countView.visibility = View.GONE
        }

    override fun b(tab: e_2) = Unit

    override fun c(tab: e_2) = Unit

    private companion object {
        const val DEFAULT_TAB: Int = 0
    }
}
