/*
 * Collects the activity view model's side effects, turning each navigation effect into an activity
 * start; it suspends until the flow completes or the caller is cancelled.
 */
package com.jalderel.ai.feature.create.musiccover

internal suspend fun SideEffectsCollectCoroutine(activity: MusicCoverParamsActivity) {
        activity.viewModel.sideEffects.collect { se ->
            when (se){
                is MusicCoverParamsEffect.ProfileLoaded -> {
                }
                is MusicCoverParamsEffect.Navigate -> {
                    activity.startActivity(se.intent)
                }
                is CoverSideEffect.NavigateToResult -> {
                    // The result screen's intent is built from the effect's prompt and mode.
                    activity.startActivity(MusicCoverResultActivity.intent(activity, se.prompt, se.mode))
                }
            }
        }
}
