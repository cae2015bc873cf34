/*
 * Commands the profile feature issues: load the profile, change the nickname or avatar URL, or
 * fetch a filtered task preview.
 */
package com.jalderel.ai.feature.profile

import com.jalderel.ai.mvi.Command

sealed class ProfileCommand : Command {
    data object FetchProfile : ProfileCommand()
    data class UpdateNickname(val nickname: String) : ProfileCommand()
    data class UpdateAvatar(val url: String) : ProfileCommand()
    data class FetchTasksPreview(val filter: TaskPreviewFilter) : ProfileCommand()
}
