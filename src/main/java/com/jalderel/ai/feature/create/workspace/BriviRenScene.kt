package com.jalderel.ai.feature.create.workspace

/**
 * One scene tile used by the scene selector.
 */
data class BriviRenScene(
    val id: String,
    val name: String,
    val prompt: String,
    val isCustom: Boolean,
)
