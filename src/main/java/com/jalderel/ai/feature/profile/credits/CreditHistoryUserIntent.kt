/*
 * User actions on the credit history screen, which the store's reduceUser turns into a state
 * change and usually a fetch command.
 */
package com.jalderel.ai.feature.profile.credits

import com.jalderel.ai.mvi.UserIntent
import com.jalderel.ai.spec.user.CreditFilter

sealed class CreditHistoryUserIntent : UserIntent {
    data object Load : CreditHistoryUserIntent()
    data object LoadMore : CreditHistoryUserIntent()
    data class ChangeFilter(val filter: CreditFilter) : CreditHistoryUserIntent()
    data class ChangeDateRange(val startTime: Long, val endTime: Long) : CreditHistoryUserIntent()
}
