/*
 * Holds a decoded save-artifacts response: a numeric code, optional message and result, and the
 * full JSON object it was read from.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable(
    with = FastSaveConversationArtifactsResponseDtoSerializer::class
)
data class FastSaveConversationArtifactsResponseDto(
    val code: Int,
    val message: String? = null,
    val data: FastSaveConversationArtifactsResultDto? = null,
    val raw: JsonObject,
) {
    /**
     * Only codes 0 and 200 count as accepted, so the serializer's fallback of -1 never does.
     */
    val isAccepted: Boolean
        get() = code == 0 || code == 200

}
