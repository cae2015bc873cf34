/*
 * Holds a display label alongside a color value kept as raw text.
 */
package com.jalderel.ai.feature.create.fast.workspace

data class FastCreativeBriefColor(
    val label: String,
    val rawColor: String,
)
