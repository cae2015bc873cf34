package com.jalderel.ai.feature.create.mv.generation

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * Runs the activity's observers each time it reaches STARTED and cancels
 * them when it drops below.
 */
internal suspend fun  StartedLifecycleCollector(activity: MvAgentGenerationActivity) {
    // repeatOnLifecycle suspends until the activity is destroyed, so the calling coroutine stays
    // busy until then.
    activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
        startObserversCoroutine(activity)
    }
}
