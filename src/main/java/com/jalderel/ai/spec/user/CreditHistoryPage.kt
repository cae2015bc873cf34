package com.jalderel.ai.spec.user

/**
 * 分页的积分历史记录集合。
 *
 * @property records 当前分页记录。
 * @property hasMore 标记是否存在下一页数据。
 * @property total 总记录数。
 */
data class CreditHistoryPage(
    val records: List<CreditRecord>,
    val hasMore: Boolean,
    val total: Int
)
