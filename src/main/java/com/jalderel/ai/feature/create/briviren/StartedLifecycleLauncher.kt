/*
 * Turns store side effects into activity actions: finishing, showing a toast, or navigating to
 * karaoke or the edit screen.
 */
package com.jalderel.ai.feature.create.briviren

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class StartedLifecycleLauncher internal constructor(
    private val activity: BriviRenTaskActivity,
) {
    suspend fun run() {
        // Side effects are only collected while the activity is at least STARTED.
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            activity.store.sideEffects.collect { sideEffect ->
                when (sideEffect) {
                    // Back finishes the activity itself instead of going through the navigator.
                    BriviRenTaskSideEffect.Back -> activity.finish()
                    is BriviRenTaskSideEffect.ShowMessage ->
                        activity.showToast(activity, sideEffect.text)

                    is BriviRenTaskSideEffect.StartKaraoke -> activity.navigator.openKaraoke(
                        sideEffect.audioUrl
                    )

                    is BriviRenTaskSideEffect.OpenEdit -> activity.navigator.openBriviRen(
                        sideEffect.prompt
                    )
                }
            }
        }
    }
}
