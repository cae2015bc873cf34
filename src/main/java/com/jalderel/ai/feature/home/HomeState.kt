/*
 * Immutable home-screen snapshot holding per-tab states plus playback flags; derived getters read
 * only the current tab's entry, and a missing entry falls back to a default TabState.
 */
package com.jalderel.ai.feature.home

data class HomeState(
    val currentTab: HomeTab,
    val tabStates: Map<HomeTab, TabState>,
    val isMuted: Boolean,
    val isPlaying: Boolean,
    val isPausedByOverlay: Boolean
) {
    val currentTabState: TabState
        get() = tabStates[currentTab] ?: TabState()

    val currentItem: FeedItem?
        get() {
            val tabState = currentTabState
            return tabState.items.getOrNull(tabState.currentIndex)
        }

    val contentState: ContentState
        get() {
            val ts = currentTabState
            val items = ts.items
            // Order decides ties when the list is empty: loading beats error, and error beats
            // empty. Any non-empty list is NORMAL, even while loading or after an error.
            return when {
                ts.isLoading && items.isEmpty() -> ContentState.LOADING
                ts.error != null && items.isEmpty() -> ContentState.ERROR
                !ts.isLoading && items.isEmpty() -> ContentState.EMPTY
                else -> ContentState.NORMAL
            }
        }
}
