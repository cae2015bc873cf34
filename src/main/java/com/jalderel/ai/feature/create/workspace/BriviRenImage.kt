/*
 * Immutable record of one picked image: local uri, type, size, dimensions and upload state.
 */
package com.jalderel.ai.feature.create.workspace

data class BriviRenImage(
    val uri: String,
    val mimeType: String,
    val byteCount: Long,
    val width: Int,
    val height: Int,
    val remoteUrl: String?,
    val uploading: Boolean,
)
