package com.jalderel.ai.feature.profile.credits

import com.jalderel.ai.spec.user.CreditFilter
import com.jalderel.ai.spec.user.CreditRecord

/**
 * 充值详情页状态
 */
data class CreditHistoryState(
    val isLoading: Boolean = false,
    val records: List<CreditRecord> = emptyList(),
    val filter: CreditFilter = CreditFilter.ALL,
    val startTime: Long? = null,
    val endTime: Long? = null,
    val page: Int = 0,
    val totalPages: Int = 1,
    val hasMore: Boolean = false,
    val error: String? = null,
)
