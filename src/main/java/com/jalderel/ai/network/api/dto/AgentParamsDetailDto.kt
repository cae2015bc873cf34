/*
 * Describes the detail parameters of an agent as an immutable data class that
 * kotlinx.serialization turns to and from JSON, mapping each key to the property of the same name.
 * Nested music details are handled by their own DTO types.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AgentParamsDetailDto(
    @SerialName("uid") val uid: Long? = null,
    @SerialName("flowUuid") val flowUuid: String = "",
    @SerialName("aspectRatio") val aspectRatio: String? = null,
    @SerialName("openWatermark") val openWatermark: Boolean = false,
    @SerialName("enablePublic") val enablePublic: Boolean = true,
    @SerialName("resolution") val resolution: String? = null,
    @SerialName("personaImgUrls") val personaImgUrls: List<String> = emptyList(),
    @SerialName("personaConsist") val personaConsist: Boolean = false,
    @SerialName("autoExec") val autoExec: Boolean = false,
    @SerialName("type") val type: Int = 0,
    @SerialName("videoUrl") val videoUrl: String? = null,
    @SerialName("resultCount") val resultCount: Int? = null,
    @SerialName("fitMusicType") val fitMusicType: Int? = null,
    @SerialName("agentVersion") val agentVersion: String? = null,
    @SerialName("prompt") val prompt: String? = null,
    @SerialName("effectsTypeId") val effectsTypeId: Long? = null,
    @SerialName("effectsSliceDurationMs") val effectsSliceDurationMs: Int? = null,
    @SerialName("agentScheme") val agentScheme: String? = null,
    @SerialName("ext") val ext: String? = null,
    @SerialName("musicInfo") val musicInfo: AgentMusicInfoDto? = null,
    @SerialName("musicSliceInfo") val musicSliceInfo: AgentMusicSliceInfoDto? = null,
)
