/*
 * A source scene preview URL with optional grid dimensions and a split-preview flag.
 */
package com.jalderel.ai.feature.create.fast.workspace

data class SourceScenePreview(
    val url: String,
    val gridRows: Int?,
    val gridColumns: Int?,
    val cellCount: Int?,
    val usesSplitPreview: Boolean,
)
