/*
 * Keeps the create home screen state, which starts with four fixed cards, null credits and logged
 * out, and turns intents into new state plus side effects. Only user intents do anything.
 * SetUserSession overwrites the login flag and credits. SelectCard keeps state as is and emits a
 * NavigateToCreate effect. Result intents leave state untouched.
 */
package com.jalderel.ai.feature.create

import com.jalderel.ai.mvi.MviStore
import com.jalderel.ai.mvi.ReduceResult
import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.mvi.TerminalResult
import com.jalderel.ai.mvi.UserIntent

class CreateHomeStore : MviStore<CreateHomeState>(
    initialState = CreateHomeState(
        cards = listOf(
            CreateCardItem(id = "mv_agent", title = "MV Agent", subtitle = "Create music videos with AI", isLarge = true, createType = "MV_AGENT"),
            CreateCardItem(id = "music_cover", title = "Music Cover", subtitle = "Generate cover art", isLarge = false, createType = "MUSIC_COVER"),
            CreateCardItem(id = "v2m", title = "Video to Music", subtitle = "Score a clip with generated music", isLarge = false, createType = "VIDEO_TO_MUSIC"),
            CreateCardItem(id = "onbeat", title = "Onbeat Effects", subtitle = "Beat-synced effects", isLarge = false, createType = "ONBEAT")
        ),
        credits = null,
        isLoggedIn = false
    )
) {
    override fun reduceResult(
        state: CreateHomeState,
        intent: ResultIntent
    ): TerminalResult<CreateHomeState> =
        TerminalResult(state = state)

    override fun reduceUser(
        state: CreateHomeState,
        intent: UserIntent
    ): ReduceResult<CreateHomeState> {
        return when (intent) {
            is CreateHomeUserIntent.SelectCard -> {
                // A cardId that matches no card is not an error: state returns unchanged with no
                // side effect, so SelectCard("x") does nothing.
                val card = state.cards.firstOrNull { it.id == intent.cardId }
                    ?: return ReduceResult(state = state)
                // Matching is by id, not title, so SelectCard("v2m") emits
                // NavigateToCreate("VIDEO_TO_MUSIC").
                ReduceResult(
                    state = state,
                    sideEffects = listOf(CreateHomeSideEffect.NavigateToCreate(card.createType))
                )
            }

            is CreateHomeUserIntent.SetUserSession -> ReduceResult(
                state = state.copy(
                    isLoggedIn = intent.isLoggedIn,
                    credits = intent.credits
                )
            )

            else -> ReduceResult(state = state)
        }
    }
}
