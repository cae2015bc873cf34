/*
 * Registers a thread's conversation artifacts with the artifact service. If that fails, it records
 * the error message in shared state, but only while the given generation is still current for that
 * thread.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastChatCommand
import com.jalderel.ai.spec.fast.artifact.FastConversationArtifact
import com.jalderel.ai.spec.fast.artifact.FastConversationArtifactRegistration
import kotlinx.coroutines.flow.update

internal suspend fun AgentRepository.registerArtifacts(
    command: FastChatCommand,
    artifacts: List<FastConversationArtifact>,
    generation: Long,
) {
    artifactService.register(
        FastConversationArtifactRegistration(
            flowUuid = command.threadId,
            artifacts = artifacts,
        ),
    ).onFailure { error ->
        val threadId = command.threadId
        if (!isCurrentGeneration(threadId, generation)) return@onFailure
        // The generation is checked again inside the atomic update because it may change after the
        // first check; a stale failure leaves the state untouched.
        mutableState.update { current ->
            if (isCurrentGeneration(threadId, generation)) {
                current.copy(
                    errorMessage = error.message ?: "Attachment registration failed",
                )
            } else {
                current
            }
        }
    }
}
