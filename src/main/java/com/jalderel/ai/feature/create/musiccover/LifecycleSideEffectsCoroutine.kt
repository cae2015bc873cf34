/*
 * Collects side effects only while the activity is at least STARTED, restarting collection after
 * each stop and start.
 */
package com.jalderel.ai.feature.create.musiccover

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun LifecycleSideEffectsCoroutine(activity: MusicCoverParamsActivity) {
    activity.repeatOnLifecycle(Lifecycle.State.STARTED) { SideEffectsCollectCoroutine(activity) }
}
