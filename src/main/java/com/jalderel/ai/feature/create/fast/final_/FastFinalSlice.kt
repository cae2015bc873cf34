package com.jalderel.ai.feature.create.fast.final_

/**
 * Cover and duration are nullable, so callers must handle either being absent.
 */
internal data class Slice(
    val url: String,
    val coverUrl: String?,
    val durationSeconds: Double?
)

/** The slice under the name the render input builder uses. */
internal typealias FastFinalSlice = Slice
