/*
 * Bundles required string and boolean settings; the image URL list, effect type and slice duration
 * default to null.
 */
package com.jalderel.ai.spec.agent

data class MvParams(
    val aspectRatio: String,
    val openWatermark: Boolean,
    val enablePublic: Boolean,

    val resolution: String,
    val isAutoExecute: Boolean,

    val imageUrlList: List<String>? = null,

    val effectType: Int? = null,

    val effectsSliceDuration: Double? = null,
)
