/*
 * Holds the credit history screen state. User intents become a new state plus a Fetch command, and
 * fetch results are reduced back into state. A user intent sets isLoading, and every one except
 * LoadMore also clears the records and resets page to 1. The result then clears isLoading and
 * either replaces or appends the records. The page counter moves forward only when an appended
 * page arrives, not when it is requested.
 */
package com.jalderel.ai.feature.profile.credits

import com.jalderel.ai.mvi.MviStore
import com.jalderel.ai.mvi.ReduceResult
import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.mvi.TerminalResult
import com.jalderel.ai.mvi.UserIntent
import com.jalderel.ai.spec.user.CreditFilter

/**
 * Starts idle with no date range and filter ALL. hasMore starts true so that a LoadMore is not
 * blocked before the first result.
 */
class CreditHistoryStore : MviStore<CreditHistoryState>(
    CreditHistoryState(
        isLoading = false,
        records = emptyList(),
        filter = CreditFilter.ALL,
        startTime = null,
        endTime = null,
        page = 1,
        totalPages = 1,
        hasMore = true,
        error = null,
    ),
) {

    override fun reduceUser(state: CreditHistoryState, intent: UserIntent): ReduceResult<CreditHistoryState> {
        return when (intent) {
            is CreditHistoryUserIntent.Load -> {
                // Load keeps the current filter but works out its date range again, so a
                // LAST_30_DAYS window ends at the moment of this reload.
                val (startTime, endTime) = dateRangeFor(state.filter)
                ReduceResult(
                    state = state.copy(
                        isLoading = true,
                        records = emptyList(),
                        startTime = startTime,
                        endTime = endTime,
                        page = 1,
                        error = null,
                    ),
                    command = CreditHistoryCommand.Fetch(state.filter, 1, startTime, endTime),
                )
            }

            is CreditHistoryUserIntent.LoadMore -> {
                // Returns the state unchanged and sends no command while a request is running or
                // no pages remain. Because page only moves forward on the result, this guard stops
                // the same page from being requested twice.
                if (!state.hasMore || state.isLoading) return ReduceResult(state)
                val nextPage = state.page + 1
                ReduceResult(
                    state = state.copy(isLoading = true),
                    command = CreditHistoryCommand.Fetch(
                        filter = state.filter,
                        page = nextPage,
                        startTime = state.startTime,
                        endTime = state.endTime,
                    ),
                )
            }

            is CreditHistoryUserIntent.ChangeFilter -> {
                // The range comes from the new filter, so switching to LAST_30_DAYS sets a window
                // and any other filter clears it to null.
                val (startTime, endTime) = dateRangeFor(intent.filter)
                ReduceResult(
                    state = state.copy(
                        isLoading = true,
                        records = emptyList(),
                        filter = intent.filter,
                        startTime = startTime,
                        endTime = endTime,
                        page = 1,
                    ),
                    command = CreditHistoryCommand.Fetch(intent.filter, 1, startTime, endTime),
                )
            }

            is CreditHistoryUserIntent.ChangeDateRange -> ReduceResult(
                state = state.copy(
                    isLoading = true,
                    records = emptyList(),
                    startTime = intent.startTime,
                    endTime = intent.endTime,
                    page = 1,
                ),
                command = CreditHistoryCommand.Fetch(
                    filter = state.filter,
                    page = 1,
                    startTime = intent.startTime,
                    endTime = intent.endTime,
                ),
            )

            else -> ReduceResult(state)
        }
    }

    /**
     * A failed fetch keeps the records and page already held, so a later LoadMore asks for the
     * same page again. The error is stored in the state and also sent as a ShowError side effect.
     */
    override fun reduceResult(state: CreditHistoryState, intent: ResultIntent): TerminalResult<CreditHistoryState> {
        return when (intent) {
            is CreditHistoryResultIntent.Loaded -> {
                // Example: the state is on page 1 with 20 records and LoadMore fetches page 2. Its
                // Loaded has isAppend true, so the 20 new records go after the old ones and page
                // becomes 2.
                val records = if (intent.isAppend) state.records + intent.records else intent.records
                TerminalResult(
                    state = state.copy(
                        isLoading = false,
                        records = records,
                        page = if (intent.isAppend) state.page + 1 else 1,
                        totalPages = intent.totalPages,
                        hasMore = intent.hasMore,
                    ),
                )
            }

            is CreditHistoryResultIntent.LoadFailed -> TerminalResult(
                state = state.copy(isLoading = false, error = intent.error),
                sideEffects = listOf(CreditHistorySideEffect.ShowError(intent.error)),
            )

            else -> TerminalResult(state)
        }
    }

    private companion object {
        fun dateRangeFor(filter: CreditFilter): Pair<Long?, Long?> {
            if (filter != CreditFilter.LAST_30_DAYS) return null to null
            val endTime = System.currentTimeMillis()
            // Thirty days is 2,592,000,000 ms, which is above Int.MAX_VALUE, so the Long literals
            // keep the product from overflowing.
            val startTime = endTime - 30L * 24L * 60L * 60L * 1000L
            return startTime to endTime
        }
    }
}
