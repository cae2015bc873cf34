/*
 * Asks sessionRepo to refresh the profile, and collects no flow here.
 */
package com.jalderel.ai.feature.create.onbeat.generation

internal suspend fun OnbeatGenerationViewModel.observeSession() {
    sessionRepo.refreshProfile()
}
