/*
 * Keeps the home feed's per-tab paging, scroll position, playback and like state, and turns user
 * actions and async results into new state, commands and side effects. reduceUser handles input;
 * work that needs I/O leaves as HomeCommand.FetchFeed or ToggleLike, and its outcome returns
 * through reduceResult as a HomeResultIntent. Each tab's TabState sits in a map that updateTab
 * copies on every change rather than mutating. isPlaying and isPausedByOverlay are shared by all
 * tabs, and an overlay pause blocks ResumePlayback until OverlayClosed. likeTabs sits outside
 * HomeState: it is written when a like is sent and read back when its result arrives.
 */
package com.jalderel.ai.feature.home

import com.jalderel.ai.R
import com.jalderel.ai.mvi.MviStore
import com.jalderel.ai.mvi.ReduceResult
import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.mvi.TerminalResult
import com.jalderel.ai.mvi.UserIntent

/**
 * Starts on the MV tab, unmuted and playing, with every tab empty.
 */
class HomeStore : MviStore<HomeState>(
    HomeState(
        currentTab = HomeTab.MV,
        tabStates = initialTabs(),
        isMuted = false,
        isPlaying = true,
        isPausedByOverlay = false,
    ),
) {

    private companion object {
        /**
         * Adds one empty TabState per entry of HomeTab.all, and LinkedHashMap keeps that order.
         */
        private fun initialTabs(): LinkedHashMap<HomeTab, TabState> {
            val map = LinkedHashMap<HomeTab, TabState>()
            for (tab in HomeTab.all) {
                map[tab] = TabState()
            }
            return map
        }
    }

    /** Tab on screen when each pending like request was sent, keyed by item id. */
    private val likeTabs = HashMap<Any?, HomeTab>()

    /**
     * Copies the map, so the previous state's map stays untouched; a tab with no entry starts from
     * a default TabState.
     */
    private fun HomeState.updateTab(tab: HomeTab, update: TabState.() -> TabState): HomeState {
        val m = LinkedHashMap(tabStates)
        m[tab] = update(tabStates[tab] ?: TabState())
        return copy(tabStates = m)
    }

    override fun reduceUser(state: HomeState, intent: UserIntent): ReduceResult<HomeState> {
        if (intent is HomeUserIntent.SwitchTab) {
            // Save current tab's position before switching
            val withSaved = state.updateTab(state.currentTab) {
                copy(savedPosition = currentIndex)
            }

            val targetTabState = withSaved.tabStates[intent.tab] ?: TabState()
            // Only a tab that has no items and no request in flight triggers a fetch. An empty tab
            // with 0 items emits FetchFeed(tab, null) and pauses until FeedLoaded. An empty tab
            // that is already loading takes the else branch and sets isPlaying true.
            return if (targetTabState.items.isEmpty() && !targetTabState.isLoading) {
                val s = withSaved.copy(currentTab = intent.tab, isPlaying = false)
                    .updateTab(intent.tab) { copy(isLoading = true) }
                ReduceResult(s, HomeCommand.FetchFeed(intent.tab, cursor = null))
            } else {
                // Restore saved position and resume playback
                val s = withSaved.copy(
                    currentTab = intent.tab,
                    isPlaying = true,
                ).updateTab(intent.tab) {
                    copy(currentIndex = savedPosition)
                }
                ReduceResult(s)
            }
        }

        if (intent is HomeUserIntent.ScrollToIndex) {
            val tab = state.currentTabState
            // Clamps the index to the list. With 5 items, index 9 becomes 4; with no items, the
            // upper bound is raised to 0, so the range is 0..0.
            val idx = intent.index.coerceIn(0, (tab.items.size - 1).coerceAtLeast(0))
            val s = state.updateTab(state.currentTab) { copy(currentIndex = idx) }.copy(isPlaying = true)
            return ReduceResult(s)
        }

        if (intent is HomeUserIntent.LoadMore) {
            val tab = state.currentTabState
            // Skips the request while a page is in flight or the server reported no more, so the
            // same cursor is never fetched twice.
            if (tab.isLoading || !tab.hasMore) return ReduceResult(state)
            val t = state.currentTab
            val s = state.updateTab(t) { copy(isLoading = true) }
            return ReduceResult(s, HomeCommand.FetchFeed(t, tab.cursor))
        }

        if (intent is HomeUserIntent.ToggleLike) {
            // If the id is not in the current tab, nothing matches here and control reaches the
            // final unchanged result.
            val item = state.currentTabState.items.find { it.id == intent.itemId }
            if (item != null) {
                // Optimistic toggle; the command carries the like state before the toggle
                val s = state.updateTab(state.currentTab) {
                    copy(
                        items = items.map {
                            if (it.id == intent.itemId) {
                                // A liked item with likeCount 10 becomes unliked with 9, and an
                                // unliked item with 10 becomes liked with 11.
                                it.copy(
                                    isLiked = !it.isLiked,
                                    likeCount = if (it.isLiked) it.likeCount - 1 else it.likeCount + 1,
                                )
                            } else {
                                it
                            }
                        },
                    )
                }
                // Records the tab, so a failed result rolls back the right list even after the
                // user has switched tabs.
                likeTabs[intent.itemId] = state.currentTab
                // item was read from the old state, so item.isLiked is the value before the
                // toggle.
                return ReduceResult(s, HomeCommand.ToggleLike(intent.itemId, item.isLiked))
            }
        }

        if (intent is HomeUserIntent.ClickShare) {
            val item = state.currentTabState.items.find { it.id == intent.itemId } ?: return ReduceResult(state)
            // Setting isPausedByOverlay makes a later ResumePlayback a no-op until OverlayClosed
            // clears it.
            val s = state.copy(isPlaying = false, isPausedByOverlay = true)
            return ReduceResult(s, sideEffects = listOf(
                HomeSideEffect.PausePlayer,
                HomeSideEffect.ShowShareDrawer(intent.itemId, item.videoUrl, item.title, item.thumbnailUrl),
            ))
        }

        if (intent is HomeUserIntent.ClickDownload) {
            val item = state.currentTabState.items.find { it.id == intent.itemId } ?: return ReduceResult(state)
            val s = state.copy(isPlaying = false, isPausedByOverlay = true)
            return ReduceResult(s, sideEffects = listOf(
                HomeSideEffect.PausePlayer,
                HomeSideEffect.StartDownload(intent.itemId, item.videoUrl),
            ))
        }

        if (intent is HomeUserIntent.ClickRemix) {
            val item = state.currentTabState.items.find { it.id == intent.itemId } ?: return ReduceResult(state)
            // Remix changes no state and does not pause; it only emits navigation with the item's
            // fields.
            return ReduceResult(state, sideEffects = listOf(
                HomeSideEffect.NavigateToRemix(
                    itemId = intent.itemId,
                    songName = item.songName,
                    createType = item.createType,
                    videoUrl = item.videoUrl,
                    effectSource = item.effectSource,
                ),
            ))
        }

        if (intent is HomeUserIntent.ToggleMute) {
            val s = state.copy(isMuted = !state.isMuted)
            return ReduceResult(s)
        }

        if (intent is HomeUserIntent.TogglePlayPause) {
            // Flips the flag without a player side effect, unlike PausePlayback and
            // ResumePlayback.
            val s = state.copy(isPlaying = !state.isPlaying)
            return ReduceResult(s)
        }

        if (intent is HomeUserIntent.PausePlayback) {
            val s = state.copy(isPlaying = false)
            return ReduceResult(s, sideEffects = listOf(HomeSideEffect.PausePlayer))
        }

        if (intent is HomeUserIntent.ResumePlayback) {
            // An open overlay takes priority, so outside resume requests are dropped while it is
            // showing.
            if (state.isPausedByOverlay) return ReduceResult(state)
            val s = state.copy(isPlaying = true)
            return ReduceResult(s, sideEffects = listOf(HomeSideEffect.ResumePlayer))
        }

        if (intent is HomeUserIntent.OverlayOpened) {
            val s = state.copy(isPlaying = false, isPausedByOverlay = true)
            return ReduceResult(s, sideEffects = listOf(HomeSideEffect.PausePlayer))
        }

        if (intent is HomeUserIntent.OverlayClosed) {
            // Clears the overlay pause and resumes regardless of whether playback was paused
            // before the overlay opened.
            val s = state.copy(isPlaying = true, isPausedByOverlay = false)
            return ReduceResult(s, sideEffects = listOf(HomeSideEffect.ResumePlayer))
        }

        if (intent is HomeUserIntent.Retry) {
            val tab = state.currentTabState
            // Retry keeps the items and cursor and clears the error, so fetching continues from
            // the page that failed.
            if (tab.isLoading) return ReduceResult(state)
            val t = state.currentTab
            val s = state.updateTab(t) { copy(isLoading = true, error = null) }
            return ReduceResult(s, HomeCommand.FetchFeed(t, tab.cursor))
        }

        if (intent is HomeUserIntent.RefreshCurrentTab) {
            val tab = state.currentTabState
            if (tab.isLoading) return ReduceResult(state)
            val t = state.currentTab
            val s = state.updateTab(t) {
                // A refresh replaces the whole TabState, dropping items, index and saved position.
                // The null cursor then asks for the first page.
                TabState(
                    items = emptyList(),
                    cursor = null,
                    hasMore = true,
                    currentIndex = 0,
                    savedPosition = 0,
                    isLoading = true,
                    error = null,
                )
            }
            return ReduceResult(s, HomeCommand.FetchFeed(t, cursor = null))
        }

        return ReduceResult(state)
    }

    override fun reduceResult(state: HomeState, intent: ResultIntent): TerminalResult<HomeState> {
        if (intent is HomeResultIntent.FeedLoaded) {
            val s = state.updateTab(intent.tab) {
                // Appends to what the tab already holds, so 20 items plus a page of 10 gives 30.
                // After a refresh the list was emptied, so it holds only the new page.
                val newItems = items + intent.items
                copy(
                    isLoading = false,
                    items = newItems,
                    cursor = intent.cursor,
                    hasMore = intent.hasMore,
                    error = null,
                )
            }
            // Start playback when the loaded tab is the one on screen
            val sFinal = if (s.currentTab == intent.tab) s.copy(isPlaying = true) else s
            return TerminalResult(sFinal)
        }
        if (intent is HomeResultIntent.FeedLoadFailed) {
            val tab = intent.tab
            // Keeps the items and cursor, so Retry resumes from the same cursor.
            val s = state.updateTab(tab) {
                copy(isLoading = false, error = intent.error)
            }
            return TerminalResult(
                s,
                listOf(HomeSideEffect.ShowError(R.string.home_load_failed)),
            )
        }
        if (intent is HomeResultIntent.LikeResult) {
            // The entry is removed on success and on failure alike; with no recorded entry, the
            // current tab is used.
            val likeTab = likeTabs.remove(intent.itemId) ?: state.currentTab
            if (intent.success) return TerminalResult(state)
            // Roll back the optimistic like toggle in the tab where it was made
            val s = state.updateTab(likeTab) {
                copy(
                    items = items.map {
                        if (it.id == intent.itemId) {
                            it.copy(
                                isLiked = !it.isLiked,
                                likeCount = if (it.isLiked) it.likeCount - 1 else it.likeCount + 1,
                            )
                        } else {
                            it
                        }
                    },
                )
            }
            return TerminalResult(s, listOf(HomeSideEffect.ShowError(R.string.home_action_failed_retry)))
        }
        if (intent is HomeResultIntent.WatermarkReady) {
            // The watermark results leave state unchanged and only drive the save panel or an
            // error message.
            return TerminalResult(state, listOf(HomeSideEffect.ShowSavePanel(intent.itemId, intent.downloadUrl)))
        }
        if (intent is HomeResultIntent.WatermarkFailed) {
            return TerminalResult(state, listOf(HomeSideEffect.ShowError(R.string.share_video_download_failed)))
        }
        // Result intents not matched above leave state unchanged and emit nothing.
        return TerminalResult(state)
    }
}
