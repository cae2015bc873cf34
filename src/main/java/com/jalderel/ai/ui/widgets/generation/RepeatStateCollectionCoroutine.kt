/*
 * Restarts state collection each time the activity reaches STARTED, and cancels it when the
 * activity drops below STARTED.
 */
package com.jalderel.ai.ui.widgets.generation

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun repeatCollectState(activity: BaseGenerationActivity) =
    activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
        collectState(activity)
    }
