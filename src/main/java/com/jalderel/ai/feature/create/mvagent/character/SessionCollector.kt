package com.jalderel.ai.feature.create.mvagent.character

import androidx.slidingpanelayout.widget.a_2

internal suspend fun FastReferenceAssetPickerDialogFragment.collectSessions() {
    // Suspends until the flow completes or the calling coroutine is cancelled.
    sessionService().currentSession.collect(a_2(this, 11))
}
