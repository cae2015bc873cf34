/*
 * Turns inbox user and result intents into new InboxState values, attaching commands for
 * InboxCommandCollector and side effects for navigation and errors. Both LoadNotifications and
 * Refresh issue FetchNotifications, and the collector answers with NotificationsLoaded or
 * LoadFailed, which clear both flags, so either trigger ends the same way. A click marks its row
 * read in state at once, and MarkedRead later applies the same mapping after the collector has
 * persisted it. Any other intent leaves the state unchanged.
 */
package com.jalderel.ai.feature.inbox

import com.jalderel.ai.mvi.MviStore
import com.jalderel.ai.mvi.ReduceResult
import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.mvi.TerminalResult
import com.jalderel.ai.mvi.UserIntent

/**
 * Pure synchronous reducer for the Inbox screen.
 */
class InboxStore : MviStore<InboxState>(
    InboxState(isLoading = false, isRefreshing = false, notifications = emptyList(), error = null),
) {

    override fun reduceUser(state: InboxState, intent: UserIntent): ReduceResult<InboxState> {
        return when (intent) {
            is InboxUserIntent.LoadNotifications -> {
                // Clears any earlier error so a retry starts clean; the isLoading flag set here is
                // reset only by a load result.
                ReduceResult(
                    state.copy(isLoading = true, error = null),
                    InboxCommand.FetchNotifications,
                )
            }

            is InboxUserIntent.Refresh -> {
                ReduceResult(
                    state.copy(isRefreshing = true, error = null),
                    InboxCommand.FetchNotifications,
                )
            }

            is InboxUserIntent.ClickNotification -> {
                // Only the row whose id matches becomes read; for ids [a, b] and a click on b the
                // list becomes [a, b(read)], and with no match the list is unchanged but MarkRead
                // is still issued.
                val updated = state.notifications.map { item ->
                    if (item.id == intent.item.id) item.copy(isRead = true) else item
                }
                ReduceResult(
                    state.copy(notifications = updated),
                    InboxCommand.MarkRead(intent.item.id),
                    listOf(InboxSideEffect.NavigateToDetail(intent.item)),
                )
            }

            else -> ReduceResult(state)
        }
    }

    override fun reduceResult(state: InboxState, intent: ResultIntent): TerminalResult<InboxState> {
        return when (intent) {
            is InboxResultIntent.NotificationsLoaded -> {
                // Replaces the whole list, so read flags come from the collector's persisted set
                // rather than from the previous state.
                TerminalResult(
                    state = state.copy(
                        isLoading = false,
                        isRefreshing = false,
                        notifications = intent.items,
                        error = null,
                    ),
                )
            }

            is InboxResultIntent.LoadFailed -> {
                // Keeps the old list and reports the same message both in state and as a ShowError
                // side effect.
                TerminalResult(
                    state = state.copy(
                        isLoading = false,
                        isRefreshing = false,
                        error = intent.error,
                    ),
                    sideEffects = listOf(InboxSideEffect.ShowError(intent.error)),
                )
            }

            is InboxResultIntent.MarkedRead -> {
                // Applying this to a row already marked by a click leaves it read, so the repeat
                // is harmless.
                val updated = state.notifications.map { item ->
                    if (item.id == intent.id) item.copy(isRead = true) else item
                }
                TerminalResult(
                    state = state.copy(notifications = updated),
                )
            }

            else -> TerminalResult(state = state)
        }
    }
}
