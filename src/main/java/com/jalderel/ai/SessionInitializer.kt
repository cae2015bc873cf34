/*
 * Refreshes the profile through the credits service, suspending until that refresh finishes.
 */
package com.jalderel.ai

internal object SessionInitializer {
    suspend fun run(application: JalderelApplication) {
        application.creditsService.refreshProfile()
    }
}
