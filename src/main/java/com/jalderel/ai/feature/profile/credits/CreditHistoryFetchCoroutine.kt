/*
 * Runs one credit history page request for a Fetch command and turns the service's Result into a
 * result intent: Loaded with the page's records, or LoadFailed with the error message.
 */
package com.jalderel.ai.feature.profile.credits

import com.jalderel.ai.mvi.Command
import com.jalderel.ai.spec.user.UserService

suspend fun fetchCreditHistory(current: CreditHistoryActivity, command: Command, pageSize: Int): CreditHistoryResultIntent {
    // The cast throws ClassCastException for any command other than Fetch.
    val fetch = command as CreditHistoryCommand.Fetch
    val userService: UserService = current.userService
    val result = userService.getCreditHistory(
        fetch.filter,
        fetch.startTime,
        fetch.endTime,
        fetch.page,
        pageSize,
    )
    // totalPages rounds up, so a total of 45 with pageSize 20 gives (45 + 19) / 20 = 3. Any page
    // after the first is marked as an append.
    return result.fold(
        onSuccess = { record ->
            CreditHistoryResultIntent.Loaded(
                records = record.records,
                hasMore = record.hasMore,
                isAppend = fetch.page > 1,
                totalPages = (record.total + pageSize - 1) / pageSize,
            )
        },
        onFailure = { throwable ->
            CreditHistoryResultIntent.LoadFailed(throwable.message ?: "Load credit history failed")
        },
    )
}
