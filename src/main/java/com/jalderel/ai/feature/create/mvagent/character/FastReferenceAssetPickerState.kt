package com.jalderel.ai.feature.create.mvagent.character

/**
 * Holds the asset picker's list state, with defaults for an empty, idle, signed-out list. Change
 * fields with copy.
 */
data class FastReferenceAssetPickerState(
    val isAuthenticated: Boolean = false,
    val items: List<Any> = emptyList(),
    val nextAnchor: String? = null,
    val end: Boolean = false,
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val errorMessage: String? = null,
)
