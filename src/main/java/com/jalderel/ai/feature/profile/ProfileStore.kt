/*
 * Reduces Profile tab intents into new ProfileState values. User intents in reduceUser can change
 * state, emit a ProfileCommand for work done outside the reducer, or emit side effects such as
 * navigation. Result intents in reduceResult bring the outcome of that work back as state plus
 * side effects, and they never issue a further command. The loading flags link the two halves: a
 * command raises isInitialLoading, isLoading or isLoadingTasksPreview, and the matching loaded or
 * failed result lowers it. An intent that neither method matches returns the state unchanged.
 */
package com.jalderel.ai.feature.profile

import com.jalderel.ai.R
import com.jalderel.ai.mvi.MviStore
import com.jalderel.ai.mvi.ReduceResult
import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.mvi.TerminalResult
import com.jalderel.ai.mvi.UserIntent

/**
 * Reducer for the Profile tab: maps user and result intents to the new
 * state, an optional command and side effects.
 */
class ProfileStore : MviStore<ProfileState>(
    initialState = ProfileState(
        isLoggedIn = true,
        isLoading = false,
        isInitialLoading = false,
        avatarUrl = null,
        nickname = "",
        email = null,
        credits = 0,
        subscriptionLabel = null,
        isMember = false,
        planBadge = "FREE",
        error = null,
        tasksPreview = emptyList(),
        tasksPreviewFilter = TaskPreviewFilter.ALL,
        isLoadingTasksPreview = false,
    ),
) {
    override fun reduceUser(
        state: ProfileState,
        intent: UserIntent,
    ): ReduceResult<ProfileState> {
        // Only LoadProfile, SaveNickname, AvatarUploaded and ChangeTasksFilter produce a command.
        // Every other branch changes state locally, emits a side effect, or returns the state as
        // it is, so nothing here performs I/O itself.
        when (intent) {
            is ProfileUserIntent.LoadProfile -> {
                // The skeleton shows when no logged-in user is on screen,
                // or stays up if it is already showing; otherwise a re-fetch
                // for a logged-in user keeps the current values visible.
                return ReduceResult(
                    state = state.copy(
                        error = null,
                        isInitialLoading = state.isInitialLoading || !state.isLoggedIn,
                    ),
                    command = ProfileCommand.FetchProfile,
                )
            }

            // Optimistic render: push the cached profile straight onto
            // the card.
            is ProfileUserIntent.HydrateFromCache -> {
                // Sets isLoggedIn to true whatever the prior state was, and leaves
                // isInitialLoading and the task-preview fields as they were. No command is issued,
                // so the cached values stay until a ProfileLoaded replaces them. A non-blank
                // cached nickname, avatar or email also makes a later LoadFailed treat the screen
                // as showing stale data.
                return ReduceResult(
                    state = state.copy(
                        isLoggedIn = true,
                        isLoading = false,
                        error = null,
                        avatarUrl = intent.profile.avatarUrl,
                        nickname = intent.profile.nickname,
                        email = intent.profile.email,
                        subscriptionLabel = intent.profile.subscriptionLabel,
                        planBadge = intent.profile.planBadge,
                        isMember = intent.profile.isMember,
                        credits = intent.profile.credits,
                    ),
                )
            }

            // Clears a previous error and shows the skeleton until the first load ends.
            is ProfileUserIntent.InitWithSkeleton -> {
                // Unlike LoadProfile, this raises no command. A fetch must therefore be started
                // separately, because only ProfileLoaded or LoadFailed clears isInitialLoading.
                return ReduceResult(
                    state = state.copy(
                        error = null,
                        isInitialLoading = true,
                    ),
                )
            }

            is ProfileUserIntent.ResetToLoggedOut -> {
                // Restores the initial-state values for every field except two: isLoggedIn becomes
                // false, and isInitialLoading is left as it is. With nickname, avatar and email
                // cleared, a LoadFailed that arrives afterwards takes the cold-start path and
                // shows its error.
                return ReduceResult(
                    state = state.copy(
                        isLoggedIn = false,
                        isLoading = false,
                        avatarUrl = null,
                        nickname = "",
                        email = null,
                        credits = 0,
                        subscriptionLabel = null,
                        planBadge = "FREE",
                        isMember = false,
                        error = null,
                        tasksPreview = emptyList(),
                        isLoadingTasksPreview = false,
                        tasksPreviewFilter = TaskPreviewFilter.ALL,
                    ),
                )
            }

            is ProfileUserIntent.ClickAvatar -> return ReduceResult(state, sideEffects = listOf(ProfileSideEffect.ShowAvatarPicker))
            is ProfileUserIntent.ClickNickname -> return ReduceResult(state, sideEffects = listOf(ProfileSideEffect.ShowNicknameEditor))

            is ProfileUserIntent.SaveNickname -> {
                // isBlank rejects both an empty name and a whitespace-only one such as three
                // spaces. In that case the state is unchanged and no command is sent.
                if (intent.nickname.isBlank()) {
                    return ReduceResult(state, sideEffects = listOf(ProfileSideEffect.ShowErrorRes(R.string.profile_nickname_empty)))
                }
                // The nickname is forwarded exactly as typed, without trimming. isLoading stays
                // true until NicknameSaved or SaveFailed arrives.
                return ReduceResult(
                    state = state.copy(isLoading = true),
                    command = ProfileCommand.UpdateNickname(intent.nickname),
                )
            }

            is ProfileUserIntent.AvatarUploaded -> {
                // Only the URL is sent on through UpdateAvatar. isLoading stays true until
                // AvatarSaved or SaveFailed clears it.
                return ReduceResult(
                    state = state.copy(isLoading = true),
                    command = ProfileCommand.UpdateAvatar(intent.url),
                )
            }

            is ProfileUserIntent.ClickCreditHistory -> return ReduceResult(state, sideEffects = listOf(ProfileSideEffect.NavigateToCreditHistory))
            is ProfileUserIntent.ClickCreditTopUp -> return ReduceResult(state, sideEffects = listOf(ProfileSideEffect.NavigateToCreditTopUp))
            is ProfileUserIntent.ClickPricing -> return ReduceResult(state, sideEffects = listOf(ProfileSideEffect.NavigateToPricing))
            is ProfileUserIntent.ClickBillingManagement -> return ReduceResult(state, sideEffects = listOf(ProfileSideEffect.NavigateToBillingManagement))
            is ProfileUserIntent.ClickSettings -> return ReduceResult(state, sideEffects = listOf(ProfileSideEffect.NavigateToSettings))
            is ProfileUserIntent.ClickLogin -> return ReduceResult(state, sideEffects = listOf(ProfileSideEffect.NavigateToLogin))

            is ProfileUserIntent.ChangeTasksFilter -> {
                // Re-tapping the already-selected chip is a no-op while its
                // preview has rows; with an empty preview it fetches again.
                if (intent.filter == state.tasksPreviewFilter && state.tasksPreview.isNotEmpty()) {
                    return ReduceResult(state)
                }
                // Clears the old rows at once, so rows from the previous filter never show under
                // the newly selected chip. isLoadingTasksPreview stays true until a
                // TasksPreviewLoaded for this filter, or a TasksPreviewFailed, arrives.
                return ReduceResult(
                    state = state.copy(
                        tasksPreviewFilter = intent.filter,
                        tasksPreview = emptyList(),
                        isLoadingTasksPreview = true,
                    ),
                    command = ProfileCommand.FetchTasksPreview(intent.filter),
                )
            }

            is ProfileUserIntent.ClickTaskPreview -> return ReduceResult(state, sideEffects = listOf(ProfileSideEffect.NavigateToTaskCenter(state.tasksPreviewFilter)))
            is ProfileUserIntent.ClickViewMoreTasks -> return ReduceResult(state, sideEffects = listOf(ProfileSideEffect.NavigateToTaskCenter(state.tasksPreviewFilter)))
            else -> return ReduceResult(state)
        }
    }

    /**
     * Each result settles the loading flag that its command raised and may add a success or error
     * message. NicknameSaved and AvatarSaved write the confirmed value back, not the value the
     * user typed.
     */
    override fun reduceResult(
        state: ProfileState,
        intent: ResultIntent,
    ): TerminalResult<ProfileState> {
        // ProfileLoaded replaces every profile field, including isLoggedIn, and clears the error.
        // For the preview flag, isLoggedIn true sets it to true, while isLoggedIn false keeps
        // whatever value it had, so a preview fetch already in flight still reads as loading.
        return when (intent) {
            is ProfileResultIntent.ProfileLoaded -> TerminalResult(
                state = state.copy(
                    isInitialLoading = false,
                    isLoading = false,
                    avatarUrl = intent.avatarUrl,
                    nickname = intent.nickname,
                    email = intent.email,
                    credits = intent.credits,
                    subscriptionLabel = intent.subscriptionLabel,
                    planBadge = intent.planBadge,
                    isMember = intent.isMember,
                    isLoggedIn = intent.isLoggedIn,
                    error = null,
                    isLoadingTasksPreview = intent.isLoggedIn || state.isLoadingTasksPreview,
                ),
            )

            is ProfileResultIntent.NicknameSaved -> TerminalResult(
                state = state.copy(isLoading = false, nickname = intent.nickname),
                sideEffects = listOf(ProfileSideEffect.ShowSuccess("Nickname updated")),
            )

            is ProfileResultIntent.AvatarSaved -> TerminalResult(
                state = state.copy(isLoading = false, avatarUrl = intent.url),
                sideEffects = listOf(ProfileSideEffect.ShowSuccess("Avatar updated")),
            )

            is ProfileResultIntent.LoadFailed -> {
                // Cache-hit LoadFailed (stale data on screen): keep the
                // user-visible content and the current error. Only the
                // cold-start path (no avatar/nickname/email yet) sets the
                // inline error and shows a toast.
                val hasStale = state.nickname.isNotBlank() ||
                    !state.avatarUrl.isNullOrBlank() ||
                    !state.email.isNullOrBlank()
                // With a non-blank nickname on screen, hasStale is true: no toast is sent and the
                // error field keeps its previous value. With nickname, avatar and email all empty
                // or null, hasStale is false, so intent.error feeds both the toast and the inline
                // error.
                val effects = if (hasStale) {
                    emptyList()
                } else listOf(ProfileSideEffect.ShowError(intent.error))
                // Both loading flags are cleared on either path, so a failed load never leaves
                // isInitialLoading or isLoading set.
                TerminalResult(
                    state = state.copy(
                        isInitialLoading = false,
                        isLoading = false,
                        error = if (hasStale) state.error else intent.error,
                    ),
                    sideEffects = effects,
                )
            }

            is ProfileResultIntent.SaveFailed -> TerminalResult(
                state = state.copy(isLoading = false),
                sideEffects = listOf(ProfileSideEffect.ShowError(intent.error)),
            )

            is ProfileResultIntent.TasksPreviewLoaded -> {
                // Stale-response guard: user switched chips mid-fetch. Drop
                // the response rather than overwriting the current filter's
                // preview.
                if (intent.filter != state.tasksPreviewFilter) return TerminalResult(state)
                // A matching filter replaces the rows wholesale and lowers the preview flag. A
                // mismatched response returns above without touching the flag, which is left for
                // the newer fetch's result to clear. TasksPreviewFailed, by contrast, lowers the
                // flag without checking the filter and keeps the current rows.
                TerminalResult(
                    state = state.copy(
                        tasksPreview = intent.items,
                        isLoadingTasksPreview = false,
                    ),
                )
            }

            is ProfileResultIntent.TasksPreviewFailed -> TerminalResult(
                state.copy(isLoadingTasksPreview = false),
            )

            else -> TerminalResult(state)
        }
    }
}
