/*
 * Declares the request body for creating an agent as a kotlinx-serializable data class; every
 * constructor parameter becomes a JSON field, and all of them except prompt have defaults.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys match the property names except isPublic, which is read and written as enablePublic; under
 * default Json settings, properties still equal to their defaults, such as agentScheme "v2", are
 * left out when encoding.
 */
@Serializable
data class CreateAgentReqDto(
    val prompt: String,
    val musicId: Long? = null,
    val rangStartMs: Long? = null,
    val rangEndMs: Long? = null,
    val aspectRatio: String? = null,
    val openWatermark: Boolean = false,
    @SerialName("enablePublic") val isPublic: Boolean = true,
    val resolution: String? = null,
    val personaImgUrls: List<String> = emptyList(),
    val personaConsistEnabled: Boolean = false,
    val autoExecEnabled: Boolean = false,
    val resultCount: Int? = null,
    val videoUrl: String? = null,
    val videoRangStartMs: Long? = null,
    val videoRangEndMs: Long? = null,
    val videoNeedClip: Boolean? = null,
    val type: Int = 0,
    val fitMusicType: Int? = null,
    val agentVersion: String? = null,
    val effectsSliceDurationMs: Int? = null,
    val effectsTypeId: Long? = null,
    val agentScheme: String = "v2",
    val ext: String? = null,
    val timestampFirstPart: Boolean? = null,
    val personaReference: Boolean? = null,
    val source: Int? = null,
)
