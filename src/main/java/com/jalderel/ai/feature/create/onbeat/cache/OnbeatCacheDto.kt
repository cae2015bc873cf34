package com.jalderel.ai.feature.create.onbeat.cache

import kotlinx.serialization.Serializable

/**
 * Serializable form of the Onbeat screen cache: label names and the first page of effect videos.
 */
@Serializable
internal data class OnbeatCacheDto(
    val labels: List<String>,
    val anchor: String? = null,
    val end: Boolean,
    val list: List<EffectVideoDto>,
)
