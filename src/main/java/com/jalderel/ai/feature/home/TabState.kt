package com.jalderel.ai.feature.home

/**
 * 单个 tab 的纯业务状态。
 *
 * 注释说明：
 * - 不承载任何 UI 结构，只描述触发页面渲染所需的状态事实。
 */
data class TabState(
    /** 原始条目列表。 */
    val items: List<FeedItem> = emptyList(),
    /** 下一页游标。 */
    val cursor: String? = null,
    /** 是否还有更多页。 */
    val hasMore: Boolean = true,
    /** 当前选中索引。 */
    val currentIndex: Int = 0,
    /** 切 tab 时缓存的位置。 */
    val savedPosition: Int = 0,
    /** 当前 tab 是否处于加载中。 */
    val isLoading: Boolean = false,
    /** 当前错误，无错误时为 null。 */
    val error: String? = null
)
