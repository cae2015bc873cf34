/*
 * Defines the JSON body for a chat request: thread, message, optional project, business id,
 * multitask strategy and run metadata. The create factory builds it from caller values by trimming
 * the business id and turning the agent kind into the metadata's optional string.
 */
package com.jalderel.ai.network.api.dto

import com.jalderel.ai.spec.fast.agent.FastAgentKind
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A null projectId is dropped from the encoded JSON, and multitaskStrategy is "enqueue" unless a
 * caller sets it.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class FastChatRequestDto(
    @SerialName("thread_id")
    val threadId: String,
    val message: FastChatMessageDto,
    @SerialName("project_id")
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val projectId: String? = null,
    @SerialName("business_id")
    val businessId: String,
    @SerialName("multitask_strategy")
    val multitaskStrategy: String = "enqueue",
    val metadata: FastChatMetadataDto,
) {
    companion object {
        /**
         * Only DANCE sets agentKind to "dance"; any other kind, including the STORYBOARD default,
         * leaves it null so the key is dropped. The business id is trimmed first, so " b1 " is
         * sent as "b1" and "  " falls back.
         */
        fun create(
            threadId: String,
            message: FastChatMessageDto,
            clientRunId: String,
            projectId: String? = null,
            businessId: String? = null,
            agentKind: FastAgentKind = FastAgentKind.STORYBOARD,
        ): FastChatRequestDto =
            FastChatRequestDto(
                threadId = threadId,
                message = message,
                projectId = projectId,
                // A blank business id falls back to the thread id
                businessId = businessId?.trim().takeUnless { it.isNullOrEmpty() } ?: threadId,
                metadata = FastChatMetadataDto(
                    clientRunId = clientRunId,
                    agentKind = if (agentKind == FastAgentKind.DANCE) "dance" else null,
                ),
            )
    }
}
