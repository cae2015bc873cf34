/*
 * Restarts side-effect collection each time the activity reaches STARTED, and cancels it when the
 * activity drops below STARTED.
 */
package com.jalderel.ai.ui.widgets.generation

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun repeatCollectSideEffects(activity: BaseGenerationActivity) =
    activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
        collectSideEffects(activity)
    }
