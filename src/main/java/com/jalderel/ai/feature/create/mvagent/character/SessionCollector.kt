/*
 * Collects the current session from sessionService with a ScreenStateCollector given this fragment
 * and 11.
 */
package com.jalderel.ai.feature.create.mvagent.character

import androidx.slidingpanelayout.widget.ScreenStateCollector

internal suspend fun FastReferenceAssetPickerDialogFragment.collectSessions() {
    sessionService().currentSession.collect(ScreenStateCollector(this, 11))
}
