/*
 * Serializable label tying a name to an effects type id; every field defaults, so missing keys
 * still decode.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class EffectLabelDto(
    val id: Long = 0,
    val effectsTypeId: Long = 0,
    val labelName: String = "",
)
