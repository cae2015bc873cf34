/*
 * Suspends while passing each currentSession value to a SessionStateCollector created with 0.
 */
package com.jalderel.ai.feature.create.fast.creative

/**
 * Suspend worker for [launchSessionCollector].
 */
internal suspend fun FastCreativeFourCardSheetDialogFragment.collectSessionState() {
    sessionService.currentSession.collect(SessionStateCollector(this, 0))
}
