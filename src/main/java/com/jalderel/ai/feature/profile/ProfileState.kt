/*
 * Holds one immutable snapshot of the profile screen: login and loading flags, account details,
 * credits, membership, an error message and a filtered task preview.
 */
package com.jalderel.ai.feature.profile

data class ProfileState(
    val isLoggedIn: Boolean,
    val isLoading: Boolean,
    val isInitialLoading: Boolean,
    val avatarUrl: String?,
    val nickname: String,
    val email: String?,
    val credits: Int,
    val subscriptionLabel: String?,
    val isMember: Boolean,
    val planBadge: String,
    val error: String?,
    val tasksPreview: List<TaskPreviewItem>,
    val tasksPreviewFilter: TaskPreviewFilter,
    val isLoadingTasksPreview: Boolean,
)
