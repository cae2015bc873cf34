/*
 * Suspending registration contract whose success or failure comes back inside a Kotlin Result.
 */
package com.jalderel.ai.spec.fast.artifact

interface FastConversationArtifactService {
    suspend fun register(registration: FastConversationArtifactRegistration): Result<FastConversationArtifactResult>
}
