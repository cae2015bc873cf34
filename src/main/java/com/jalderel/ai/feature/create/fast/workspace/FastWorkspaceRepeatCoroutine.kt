/*
 * Suspends until the fragment's view lifecycle is destroyed, building a fresh collector on every
 * start and cancelling its collection whenever the view drops below STARTED. It must be invoked
 * while the fragment has a view.
 */
package com.jalderel.ai.feature.create.fast.workspace

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

/**
 * Runs [FastWorkspaceCollector] each time the fragment's view lifecycle reaches STARTED.
 */
class FastWorkspaceRepeatCoroutine(
    private val coordinator: FastReferenceEditController,
    private val fragment: FastWorkspaceHostFragment,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val viewLifecycleOwner = fragment.viewLifecycleOwner
        viewLifecycleOwner.repeatOnLifecycle(
            Lifecycle.State.STARTED,
        ) {
            FastWorkspaceCollector(coordinator, fragment).collect()
        }
    }
}
