/*
 * Holds the Discover page state and maps each intent to a new state, with optional follow-up work.
 * User intents go through reduceUser, which may return a FetchTab or ToggleLike command for code
 * outside this class to run, or one-shot navigation, share or download side effects. The outcome
 * of a command comes back as a result intent through reduceResult, which only updates state and
 * may emit side effects. The two halves share the isLoading flag: fetches set it, and only
 * TabDataLoaded, MoreDataLoaded or LoadFailed clear it.
 */
package com.jalderel.ai.feature.discover

import com.jalderel.ai.mvi.MviStore
import com.jalderel.ai.mvi.ReduceResult
import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.mvi.TerminalResult
import com.jalderel.ai.mvi.UserIntent

/**
 * Discover 内容页 Store。
 *
 * 状态流转（reduceUser）：
 *   - SwitchTab   → 清空 + FetchTab(cursor=null)
 *   - LoadMore    → FetchTab(cursor) 追加（loading 中或 hasMore=false 时忽略）
 *   - Refresh     → 清空 + FetchTab(cursor=null)（下拉刷新）
 *   - Search      → history 去重最新在前 + cap 10
 *   - ClearSearch / ClearAllHistory / RemoveHistoryItem
 *   - ToggleLike  → optimistic 更新，LikeFailed 回滚
 *   - 点击各项 → NavigateTo xxx side effect
 */
class DiscoverStore : MviStore<DiscoverState>(
    initialState = DiscoverState(
        currentTab = DiscoverTab.CHARTS,
        works = emptyList(),
        songs = emptyList(),
        templates = emptyList(),
        onbeatWorks = emptyList(),
        isLoading = false,
        cursor = null,
        hasMore = true,
        isSearchMode = false,
        searchQuery = "",
        searchHistory = emptyList(),
        error = null,
    ),
) {
    /**
     * This method does no I/O itself; fetches and like updates are only described as commands.
     * SwitchTab and Refresh keep onbeatWorks and all search fields, so search mode survives a tab
     * change or a pull-to-refresh.
     */
    override fun reduceUser(
        oldState: DiscoverState,
        intent: UserIntent,
    ): ReduceResult<DiscoverState> {
        // Intents not matched here fall to the else branch, which leaves the state unchanged and
        // sends no command or side effect.
        return when (intent) {
            is DiscoverUserIntent.SwitchTab -> ReduceResult(
                state = oldState.copy(
                    currentTab = intent.tab,
                    works = emptyList(),
                    songs = emptyList(),
                    templates = emptyList(),
                    isLoading = true,
                    cursor = null,
                    hasMore = true,
                    error = null,
                ),
                command = DiscoverCommand.FetchTab(tab = intent.tab, cursor = null),
            )
            is DiscoverUserIntent.LoadMore -> {
                // hasMore=false 或 loading 中均不触发
                if (oldState.isLoading || !oldState.hasMore) {
                    // Returning the old state with no command drops the request, so repeated
                    // scroll-end events during a pending fetch cause only one FetchTab.
                    ReduceResult(oldState)
                } else {
                    // The lists are kept and the cursor from the last loaded page is sent as-is,
                    // so MoreDataLoaded can append the next page.
                    ReduceResult(
                        state = oldState.copy(isLoading = true),
                        command = DiscoverCommand.FetchTab(
                            tab = oldState.currentTab,
                            cursor = oldState.cursor,
                        ),
                    )
                }
            }
            is DiscoverUserIntent.Refresh -> ReduceResult(
                state = oldState.copy(
                    works = emptyList(),
                    songs = emptyList(),
                    templates = emptyList(),
                    isLoading = true,
                    cursor = null,
                    hasMore = true,
                    error = null,
                ),
                command = DiscoverCommand.FetchTab(tab = oldState.currentTab, cursor = null),
            )
            is DiscoverUserIntent.EnterSearchMode -> ReduceResult(
                state = oldState.copy(isSearchMode = true, searchQuery = ""),
            )
            is DiscoverUserIntent.Search -> {
                // Because the query is trimmed first, "  jazz " and "jazz" count as the same
                // history entry.
                val trimmed = intent.query.trim()
                // A blank query still turns on search mode and stores an empty query, but adds
                // nothing to the history. With a duplicate term, searching "jazz" over ["rock",
                // "jazz"] gives ["jazz", "rock"].
                val newHistory = if (trimmed.isBlank()) {
                    oldState.searchHistory
                } else {
                    (listOf(trimmed) + oldState.searchHistory.filterNot { it == trimmed })
                        .take(10)
                }
                // Only an entry equal to the new term is dropped, and the term is put first. For
                // example, searching "rock" over ["rock ballad", "jazz"] gives
                // ["rock", "rock ballad", "jazz"]. The list is then cut to 10 entries.
                ReduceResult(
                    state = oldState.copy(
                        isSearchMode = true,
                        searchQuery = trimmed,
                        searchHistory = newHistory,
                    ),
                )
            }
            is DiscoverUserIntent.ClearSearch -> ReduceResult(
                state = oldState.copy(isSearchMode = false, searchQuery = ""),
            )
            is DiscoverUserIntent.RemoveHistoryItem -> ReduceResult(
                state = oldState.copy(
                    searchHistory = oldState.searchHistory.filterNot { it == intent.query },
                ),
            )
            is DiscoverUserIntent.ClearAllHistory -> ReduceResult(
                state = oldState.copy(searchHistory = emptyList()),
            )
            is DiscoverUserIntent.ToggleLike -> {
                // If the work is not in the current list, the early return exits reduceUser with
                // the old state and no command, so nothing is sent.
                val work = oldState.works.firstOrNull { it.id == intent.workId }
                    ?: return ReduceResult(oldState)
                // The command carries the liked value the work will have after the toggle. For
                // example, isLiked=false and likeCount=5 become isLiked=true and likeCount=6, and
                // ToggleLike(id, true) is sent.
                ReduceResult(
                    state = oldState.copy(
                        works = oldState.works.map {
                            if (it.id == intent.workId) {
                                val newLiked = !it.isLiked
                                val newCount = if (newLiked) it.likeCount + 1 else it.likeCount - 1
                                it.withLikeState(newCount, newLiked)
                            } else it
                        },
                    ),
                    command = DiscoverCommand.ToggleLike(intent.workId, !work.isLiked),
                )
            }
            is DiscoverUserIntent.ClickWork -> ReduceResult(
                state = oldState,
                sideEffects = listOf(
                    DiscoverSideEffect.NavigateToDetail(intent.workId, intent.createType),
                ),
            )
            is DiscoverUserIntent.RemixWork -> ReduceResult(
                state = oldState,
                sideEffects = listOf(
                    DiscoverSideEffect.NavigateToRemix(intent.workId, intent.createType),
                ),
            )
            is DiscoverUserIntent.ClickSong -> ReduceResult(
                state = oldState,
                sideEffects = listOf(DiscoverSideEffect.NavigateToSongDetail(intent.songId)),
            )
            is DiscoverUserIntent.ClickTemplate -> ReduceResult(
                state = oldState,
                sideEffects = listOf(DiscoverSideEffect.NavigateToOnbeatParams(intent.templateId)),
            )
            // 分享：带上作品的预览 URL，作品不在列表中时为 null
            is DiscoverUserIntent.ShareWork -> {
                // The share drawer opens even when the work is missing; only the URL falls back to
                // null.
                val work = oldState.works.firstOrNull { it.id == intent.workId }
                ReduceResult(
                    state = oldState,
                    sideEffects = listOf(
                        DiscoverSideEffect.OpenShareDrawer(
                            workId = intent.workId,
                            videoUrl = work?.previewVideoUrl,
                        ),
                    ),
                )
            }
            is DiscoverUserIntent.DownloadWork -> ReduceResult(
                state = oldState,
                sideEffects = listOf(DiscoverSideEffect.StartDownload(intent.workId)),
            )
            else -> ReduceResult(oldState)
        }
    }

    /**
     * Results are answered only with a new state and side effects; no command is issued from here.
     */
    override fun reduceResult(
        oldState: DiscoverState,
        intent: ResultIntent,
    ): TerminalResult<DiscoverState> {
        // TabDataLoaded replaces all three lists, the cursor and hasMore with the result's page,
        // and clears error. onbeatWorks is replaced only for the ONBEAT tab, so it keeps the last
        // ONBEAT page while other tabs are shown. LikeSucceeded and unknown results leave the
        // state as is, since the optimistic like is already shown.
        return when (intent) {
            is DiscoverResultIntent.TabDataLoaded -> TerminalResult(
                state = oldState.copy(
                    works = intent.works,
                    songs = intent.songs,
                    templates = intent.templates,
                    onbeatWorks = if (intent.tab == DiscoverTab.ONBEAT) intent.works else oldState.onbeatWorks,
                    isLoading = false,
                    cursor = intent.cursor,
                    hasMore = intent.hasMore,
                    error = null,
                ),
            )
            is DiscoverResultIntent.MoreDataLoaded -> {
                // Appends the page to the existing works; for ONBEAT the same page is also
                // appended to onbeatWorks. For example, 20 loaded works plus a 20-item page give
                // 40.
                val newWorks = oldState.works + intent.works
                // Unlike TabDataLoaded, this branch does not clear error, so a message from an
                // earlier LoadFailed stays in state after a page succeeds. LoadFailed keeps the
                // lists, cursor and hasMore, so a later LoadMore asks for the same cursor again.
                TerminalResult(
                    state = oldState.copy(
                        works = newWorks,
                        songs = oldState.songs + intent.songs,
                        templates = oldState.templates + intent.templates,
                        onbeatWorks = if (intent.tab == DiscoverTab.ONBEAT)
                            oldState.onbeatWorks + intent.works else oldState.onbeatWorks,
                        isLoading = false,
                        cursor = intent.cursor,
                        hasMore = intent.hasMore,
                        // error 保持不变
                    ),
                )
            }
            is DiscoverResultIntent.LoadFailed -> TerminalResult(
                state = oldState.copy(
                    isLoading = false,
                    error = intent.error,
                ),
                sideEffects = listOf(
                    DiscoverSideEffect.ShowError(intent.error),
                ),
            )
            is DiscoverResultIntent.LikeSucceeded -> TerminalResult(state = oldState)
            is DiscoverResultIntent.LikeFailed -> TerminalResult(
                // rollback optimistic
                state = oldState.copy(
                    works = oldState.works.map {
                        // The rollback flips whatever like state the work holds now, using the
                        // same arithmetic as the optimistic update. For example, isLiked=true and
                        // likeCount=6 go back to false and 5. A work no longer in the list is left
                        // untouched, and the error is shown either way.
                        if (it.id == intent.workId) {
                            val revertLiked = !it.isLiked
                            val revertCount = if (revertLiked) it.likeCount + 1 else it.likeCount - 1
                            it.withLikeState(revertCount, revertLiked)
                        } else it
                    },
                ),
                sideEffects = listOf(DiscoverSideEffect.ShowError("Action failed")),
            )
            else -> TerminalResult(state = oldState)
        }
    }
}
