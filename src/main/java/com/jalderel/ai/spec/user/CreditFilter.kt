package com.jalderel.ai.spec.user

/**
 * 积分历史列表筛选器。
 */
enum class CreditFilter {
    /** 显示所有记录。*/
    ALL,

    /** 仅显示收入记录。*/
    INCOME,

    /** 仅显示支出记录。*/
    EXPENSE,

    /** 仅显示最近 30 天的记录。*/
    LAST_30_DAYS
}
