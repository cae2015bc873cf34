/*
 * Describes one rendered MP4 record with its task status, server config match, current flag and
 * nullable url.
 */
package com.jalderel.ai.spec.fast.final_

data class FastRenderedMp4(
    val recordId: Long,
    val url: String?,
    val serverConfigMatch: FastServerConfigMatch,
    val status: FastRenderTaskStatus,
    val isCurrent: Boolean,
    val createdAtEpochMillis: Long?,
    val watermark: Boolean? = null,
)
