package com.jalderel.ai

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

/**
 * Runs [StartedLifecycleBlock] for [activity] each time it reaches the STARTED state.
 */
class StartedLifecycleCollector constructor(private val activity: MainActivity) {

    @Suppress("UNCHECKED_CAST")
    suspend fun invoke() {
        // Suspends the caller until the activity is destroyed; the block is cancelled below
        // STARTED and relaunched each time STARTED returns.
        activity.repeatOnLifecycle(
            Lifecycle.State.STARTED,
            StartedLifecycleBlock(activity, null) as suspend CoroutineScope.() -> Unit
        )
    }
}
