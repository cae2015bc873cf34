package com.jalderel.ai.feature.create.onbeat.cache

import kotlinx.serialization.Serializable

/**
 * Serializable model for an effect label: `id` / `effectsTypeId` / `labelName`.
 */
@Serializable
internal data class EffectLabelDto(val id: Long, val effectsTypeId: Long, val labelName: String)
