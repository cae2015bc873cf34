package com.jalderel.ai.feature.create

import com.jalderel.ai.feature.create.workspace.QaScreenshotCapturer
import kotlinx.coroutines.delay

// Captures workspace screenshots after a short delay
class OpenWorkspaceAfterDelay(private val fragment: CreateHomeFragment) {
    suspend operator fun invoke() {
        // Waits one second first; requireActivity throws if the fragment is detached by then.
        delay(1000)
        // Capture workspace screenshots from current workspace state
        QaScreenshotCapturer.captureStepScreenshots(activity = fragment.requireActivity(), store = fragment.workspaceStore)
    }
}
