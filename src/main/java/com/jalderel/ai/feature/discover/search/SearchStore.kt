/*
 * Holds the search screen state and turns user intents and async results into new states, commands
 * and side effects. A Search intent clears all three result lists, sets isLoading and issues a
 * PerformSearch command. Its outcome comes back as a result intent that either fills the lists or
 * records the error. Taps on results never change state; they only emit navigation side effects.
 */
package com.jalderel.ai.feature.discover.search

import com.jalderel.ai.mvi.MviStore
import com.jalderel.ai.mvi.ReduceResult
import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.mvi.TerminalResult
import com.jalderel.ai.mvi.UserIntent

/**
 * Starts with an empty query, the SONGS category, no results, not loading and no error.
 */
internal class SearchStore : MviStore<SearchState>(
    SearchState("", SearchCategory.SONGS, emptyList(), emptyList(), emptyList(), false, null),
) {
    /**
     * Intents other than these five leave the state untouched. SwitchCategory only changes
     * category, without issuing a new search.
     */
    override fun reduceUser(state: SearchState, intent: UserIntent): ReduceResult<SearchState> = when (intent) {
        is SearchUserIntent.Search -> {
            val q = intent.query
            // Old results are cleared before the command runs, so a failed search leaves the lists
            // empty rather than showing the previous query's hits.
            val next = state.copy(query = q, songs = emptyList(), templates = emptyList(), works = emptyList(), isLoading = true)
            ReduceResult(next, SearchCommand.PerformSearch(q))
        }
        is SearchUserIntent.SwitchCategory -> ReduceResult(state.copy(category = intent.category))
        is SearchUserIntent.ClickWork -> ReduceResult(state, null, listOf(SearchSideEffect.NavigateToDetail(intent.workId, intent.createType)))
        is SearchUserIntent.ClickSong -> ReduceResult(state, null, listOf(SearchSideEffect.NavigateToSongDetail(intent.songId)))
        is SearchUserIntent.ClickTemplate -> ReduceResult(state, null, listOf(SearchSideEffect.NavigateToOnbeatParams(intent.templateId)))
        else -> ReduceResult(state)
    }

    /**
     * SearchLoaded replaces all three lists and clears any earlier error. SearchFailed leaves the
     * lists as they are, stores the error and also emits ShowError.
     */
    override fun reduceResult(state: SearchState, intent: ResultIntent): TerminalResult<SearchState> = when (intent) {
        is SearchResultIntent.SearchLoaded -> TerminalResult(
            state.copy(songs = intent.songs, templates = intent.templates, works = intent.works, isLoading = false, error = null),
        )
        is SearchResultIntent.SearchFailed -> TerminalResult(
            state.copy(isLoading = false, error = intent.error),
            listOf(SearchSideEffect.ShowError(intent.error)),
        )
        else -> TerminalResult(state)
    }
}
