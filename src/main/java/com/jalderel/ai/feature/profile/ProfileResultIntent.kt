/*
 * Sealed set of outcomes for the profile feature: successful profile loads, task-preview loads and
 * nickname or avatar saves, each with a failure case that carries only an error string.
 */
package com.jalderel.ai.feature.profile

import com.jalderel.ai.mvi.ResultIntent

sealed class ProfileResultIntent : ResultIntent {
    data class ProfileLoaded(
        val isLoggedIn: Boolean,
        val avatarUrl: String?,
        val nickname: String,
        val email: String?,
        val credits: Int,
        val subscriptionLabel: String?,
        val isMember: Boolean,
        val planBadge: String
    ) : ProfileResultIntent()

    data class LoadFailed(val error: String) : ProfileResultIntent()
    /**
     * Keeps the filter together with its items, so the items stay tied to the filter they were
     * loaded for.
     */
    data class TasksPreviewLoaded(
        val filter: TaskPreviewFilter,
        val items: List<TaskPreviewItem>
    ) : ProfileResultIntent()

    data class TasksPreviewFailed(val error: String) : ProfileResultIntent()

    data class NicknameSaved(val nickname: String) : ProfileResultIntent()

    data class AvatarSaved(val url: String) : ProfileResultIntent()

    /**
     * One failure case serves both nickname and avatar saves, so it doesn't say which save failed.
     */
    data class SaveFailed(val error: String) : ProfileResultIntent()
}
