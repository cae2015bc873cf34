/*
 * Describes one page request for credit history: the filter, the page number and an optional start
 * and end time.
 */
package com.jalderel.ai.feature.profile.credits

import com.jalderel.ai.mvi.Command
import com.jalderel.ai.spec.user.CreditFilter

sealed class CreditHistoryCommand : Command {
    data class Fetch(
        val filter: CreditFilter,
        val page: Int,
        val startTime: Long?,
        val endTime: Long?,
    ) : CreditHistoryCommand()
}
