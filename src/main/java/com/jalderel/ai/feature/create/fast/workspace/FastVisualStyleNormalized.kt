/*
 * Holds one visual style as plain values: a required name, optional text fields, and palette and
 * tag lists, with no logic.
 */
package com.jalderel.ai.feature.create.fast.workspace

internal data class FastVisualStyleNormalized(
    val selectedStyleId: String?,
    val name: String,
    val description: String?,
    val imageUrl: String?,
    val palette: List<String>,
    val tags: List<String>,
    val lighting: String?,
    val texture: String?,
    val rationale: String?,
    val commonStyleBlock: String?,
)
