/*
 * Carries optional video track and file details; every field is nullable and defaults to null, so
 * partial information can be stored.
 */
package com.jalderel.ai.feature.create.fast.final_

public data class FastFinalVideoInfo(
    public val width: Int? = null,
    public val height: Int? = null,
    public val frameRate: Float? = null,
    public val containerMimeType: String? = null,
    public val sampleMimeType: String? = null,
    public val codecs: String? = null,
    public val fileSizeBytes: Long? = null,
)
