/*
 * Turns each profile command from the store into a service or repository call, then sends the
 * outcome back to the store as result or user intents. Profile, nickname and avatar commands use
 * the value of the fragment's avatarLoaderLazy, and the task preview uses taskRepositoryLazy. A
 * successful load or edit also updates profileRepository.cachedProfile, and a nickname or avatar
 * save then asks for LoadProfile again. Save failures are always reported with ProfileUiText
 * strings. Load failures are reported only when an access token exists.
 */
package com.jalderel.ai.feature.profile

import android.util.Log
import com.jalderel.ai.mvi.Command
import com.jalderel.ai.spec.task.TaskFilter
import com.jalderel.ai.spec.task.TaskItemStatus
import com.jalderel.ai.ui.widgets.task.TaskCreateTypeLabels
import kotlinx.coroutines.flow.FlowCollector
import app.di.MetadataDecoder

internal class ProfileCommandCollector(
    private val uiText: ProfileUiText,
    private val fragment: ProfileFragment,
) : FlowCollector<Command> {

    /**
     * Flow collection waits for emit to return, so commands are handled one at a time in arrival
     * order.
     */
    override suspend fun emit(value: Command) {
        handleCommand(value)
    }

    private suspend fun handleCommand(command: Command) {
        // Any command not matched below reaches the else branch and is ignored.
        when (command) {
            is ProfileCommand.FetchProfile -> {
                val userService = fragment.avatarLoaderLazy.value
                // Reading the text before the suspending call means the failure branch uses the
                // string captured at dispatch time.
                val loadFailedText = uiText.loadFailed
                userService.getProfile()
                    .onSuccess { profile ->
                        fragment.profileRepository.cachedProfile = profile
                        // The cache is written before the store hears of the load, so later reads
                        // of profileRepository see this profile.
                        MetadataDecoder.syncProfile(fragment.sessionService, profile)
                        // isLoggedIn is hard-coded to true because a profile was returned.
                        fragment.store.send(
                            ProfileResultIntent.ProfileLoaded(
                                isLoggedIn = true,
                                avatarUrl = profile.avatarUrl,
                                nickname = profile.nickname,
                                email = profile.email,
                                credits = profile.credits,
                                subscriptionLabel = profile.subscriptionLabel,
                                isMember = profile.isMember,
                                planBadge = profile.planBadge,
                            ),
                        )
                        // Every successful load resets the task preview filter to ALL, which in
                        // turn triggers a preview fetch.
                        fragment.store.send(ProfileUserIntent.ChangeTasksFilter(TaskPreviewFilter.ALL))
                    }
                    .onFailure {
                        // With a null token, the failure is treated as signed out and the state
                        // resets without a log entry. With a token, the error is logged and
                        // LoadFailed carries the text.
                        val token = fragment.sessionService.getAccessTokenSync()
                        if (token == null) {
                            // No access token: fall back to the logged-out state.
                            fragment.store.send(ProfileUserIntent.ResetToLoggedOut)
                        } else {
                            Log.w("ProfileLoad", "load profile failed", it)
                            fragment.store.send(ProfileResultIntent.LoadFailed(loadFailedText))
                        }
                    }
            }

            is ProfileCommand.UpdateNickname -> {
                val userService = fragment.avatarLoaderLazy.value
                val failedText = uiText.nicknameUpdateFailed
                userService.updateNickname(command.nickname)
                    .onSuccess {
                        // The cache is patched only if a profile is already cached. With none
                        // cached, only the reload sent below will fill it.
                        val cachedProfile = fragment.profileRepository.cachedProfile
                        if (cachedProfile != null) {
                            fragment.profileRepository.cachedProfile =
                                cachedProfile.copy(nickname = command.nickname)
                        }
                        // NicknameSaved is sent first so the new name shows at once. LoadProfile
                        // then refetches the full profile from the server.
                        fragment.store.send(ProfileResultIntent.NicknameSaved(command.nickname))
                        fragment.store.send(ProfileUserIntent.LoadProfile)
                    }
                    .onFailure {
                        // Unlike the load paths, a save failure is reported whatever the token
                        // state.
                        Log.w("NicknameFix", "API failure", it)
                        fragment.store.send(ProfileResultIntent.SaveFailed(failedText))
                    }
            }

            is ProfileCommand.UpdateAvatar -> {
                val userService = fragment.avatarLoaderLazy.value
                val failedText = uiText.avatarUpdateFailed
                userService.updateAvatar(command.url)
                    .onSuccess {
                        // Same pattern as the nickname case, but it patches avatarUrl.
                        val cachedProfile = fragment.profileRepository.cachedProfile
                        if (cachedProfile != null) {
                            fragment.profileRepository.cachedProfile =
                                cachedProfile.copy(avatarUrl = command.url)
                        }
                        fragment.store.send(ProfileResultIntent.AvatarSaved(command.url))
                        fragment.store.send(ProfileUserIntent.LoadProfile)
                    }
                    .onFailure {
                        Log.w("AvatarFix", "API failure", it)
                        fragment.store.send(ProfileResultIntent.SaveFailed(failedText))
                    }
            }

            is ProfileCommand.FetchTasksPreview -> {
                val failedText = uiText.loadFailed
                val repository = fragment.taskRepositoryLazy.value
                // A one-to-one mapping from the preview filter to the API filter, so adding a
                // TaskPreviewFilter value forces a branch here.
                val apiFilter = when (command.filter) {
                    TaskPreviewFilter.ALL -> TaskFilter.ALL
                    TaskPreviewFilter.IN_PROGRESS -> TaskFilter.IN_PROGRESS
                    TaskPreviewFilter.COMPLETED -> TaskFilter.COMPLETED
                }

                // Requests the first page only (anchor null) with a limit of 20.
                repository.getTasks(filter = apiFilter, anchor = null, limit = 20)
                    .onSuccess { page ->
                        val items = page.items.map { t ->
                            TaskPreviewItem(
                                id = t.id,
                                title = t.title,
                                subtitle = TaskCreateTypeLabels.labelFor(
                                    createType = t.createType,
                                    agentScheme = t.agentScheme,
                                    ext = t.ext,
                                ),
                                status = when (t.status) {
                                    // PENDING and IN_PROGRESS both map to IN_PROGRESS, so the
                                    // preview shows three statuses for four task states.
                                    TaskItemStatus.PENDING -> TaskPreviewStatus.IN_PROGRESS
                                    TaskItemStatus.IN_PROGRESS -> TaskPreviewStatus.IN_PROGRESS
                                    TaskItemStatus.COMPLETED -> TaskPreviewStatus.COMPLETED
                                    TaskItemStatus.FAILED -> TaskPreviewStatus.FAILED
                                },
                                coverUrl = t.coverUrl,
                                progress = t.progress,
                            )
                        }
                        // The filter from the command is echoed back so the result can be matched
                        // to the filter that was requested.
                        fragment.store.send(
                            ProfileResultIntent.TasksPreviewLoaded(
                                filter = command.filter,
                                items = items,
                            ),
                        )
                    }
                    .onFailure {
                        // With no token, the failure is dropped silently: nothing is logged and no
                        // intent is sent.
                        val token = fragment.sessionService.getAccessTokenSync()
                        if (token != null) {
                            Log.w("ProfileTasks", "tasks preview load failed", it)
                            fragment.store.send(ProfileResultIntent.TasksPreviewFailed(failedText))
                        }
                    }
            }

            else -> Unit
        }
    }
}
