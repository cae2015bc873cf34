/*
 * Turns a tab selection into a category switch intent for the search store.
 */
package com.jalderel.ai.feature.discover.search

import com.google.android.material.tabs.TabLayout.OnTabSelectedListener as TabSelectionListener
import com.google.android.material.tabs.TabLayout.Tab

class SearchTabListener(private val fragment: SearchResultFragment) : TabSelectionListener {
    override fun onTabSelected(tab: Tab) {
        val currentState = fragment.getSearchStore().state.value
        val tabs = fragment.filterCategories
        // A tab position with no matching category is ignored, so nothing is sent.
        val category = tabs.getOrNull(tab.position) ?: return
        fragment.getSearchStore().send(SearchUserIntent.SwitchCategory(category))
    }
    override fun onTabUnselected(tab: Tab) {}
    override fun onTabReselected(tab: Tab) {}
}
