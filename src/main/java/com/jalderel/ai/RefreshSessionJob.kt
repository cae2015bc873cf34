package com.jalderel.ai

// Refreshes the profile through the shared session owner; the returned result is ignored.
class RefreshSessionJob(private val app: JalderelApplication) {
    suspend fun run() {
        // A returned failure is discarded, so callers cannot see the refresh outcome.
        app.creditsService.refreshProfile()
    }
}
