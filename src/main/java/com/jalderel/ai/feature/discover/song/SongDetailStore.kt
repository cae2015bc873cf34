/*
 * Reduces song-detail intents into new states, commands and side effects. Init marks loading and
 * issues FetchSongDetail. The two click intents leave state unchanged and only emit navigation
 * effects. Result intents from the fetch end loading in one of three ways: with data, with a
 * missing marker, or with an error plus a toast.
 */
package com.jalderel.ai.feature.discover.song

import com.jalderel.ai.mvi.MviStore
import com.jalderel.ai.mvi.ReduceResult
import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.mvi.TerminalResult
import com.jalderel.ai.mvi.UserIntent

class SongDetailStore : MviStore<SongDetailState>(
    initialState = SongDetailState(songId = "", songName = "", artistName = "", coverUrl = "", works = emptyList(), isLoading = false, isDataMissing = false, error = null)
) {
    override fun reduceUser(state: SongDetailState, intent: UserIntent): ReduceResult<SongDetailState> =
        when (intent) {
            is SongDetailUserIntent.Init -> ReduceResult(
                state = state.copy(songId = intent.songId, isLoading = true, isDataMissing = false),
                command = SongDetailCommand.FetchSongDetail(intent.songId)
            )
            is SongDetailUserIntent.ClickWork -> ReduceResult(
                state = state,
                sideEffects = listOf(SongDetailSideEffect.NavigateToDetail(intent.workId, intent.createType))
            )
            is SongDetailUserIntent.CreateWithSong -> ReduceResult(
                state = state,
                sideEffects = listOf(SongDetailSideEffect.NavigateToCreate(state.songId, state.songName))
            )
            else -> ReduceResult(state = state)
        }

    override fun reduceResult(state: SongDetailState, intent: ResultIntent): TerminalResult<SongDetailState> =
        when (intent) {
            is SongDetailResultIntent.DataLoaded -> TerminalResult(
                state = state.copy(
                    songName = intent.songName,
                    artistName = intent.artistName,
                    coverUrl = intent.coverUrl,
                    works = intent.works,
                    isLoading = false,
                    isDataMissing = false,
                    error = null
                )
            )
            is SongDetailResultIntent.DataMissing -> TerminalResult(
                state = state.copy(
                    songName = "",
                    artistName = "",
                    coverUrl = "",
                    works = emptyList(),
                    isLoading = false,
                    isDataMissing = true,
                    error = null
                )
            )
            is SongDetailResultIntent.LoadFailed -> TerminalResult(
                state = state.copy(isLoading = false, error = intent.error),
                sideEffects = listOf(SongDetailSideEffect.ShowError(intent.error))
            )
            else -> TerminalResult(state = state)
        }
}
