/*
 * Outcomes of a credit history fetch that go back to the store: a page of records with paging
 * details, or an error message.
 */
package com.jalderel.ai.feature.profile.credits

import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.spec.user.CreditRecord

sealed class CreditHistoryResultIntent : ResultIntent {
    data class Loaded(
        val records: List<CreditRecord>,
        val hasMore: Boolean,
        val isAppend: Boolean,
        val totalPages: Int,
    ) : CreditHistoryResultIntent()

    data class LoadFailed(val error: String) : CreditHistoryResultIntent()
}
