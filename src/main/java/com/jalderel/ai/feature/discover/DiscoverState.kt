package com.jalderel.ai.feature.discover

/**
 * Discover MVI State
 */
data class DiscoverState(
    val currentTab: DiscoverTab,
    val works: List<WorkCard>,
    val songs: List<SongCard>,
    val templates: List<TemplateCard>,
    val onbeatWorks: List<WorkCard>,
    val isLoading: Boolean,
    val cursor: String?,
    val hasMore: Boolean,
    val isSearchMode: Boolean,
    val searchQuery: String,
    val searchHistory: List<String>,
    val error: String?
)
