/*
 * Launches the three activity observers as sibling coroutines and returns at once; cancelling this
 * scope stops all three.
 */
package com.jalderel.ai.feature.create.mv.generation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.startObserversCoroutine(activity: MvAgentGenerationActivity) {
    launch { activity.observeStateCoroutine() }
    launch { activity.observeRetryCoroutine() }
    launch { activity.observeErrorCoroutine() }
}
