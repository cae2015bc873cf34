/*
 * Represents one file attachment, located by URL, with its media type, optional filename and
 * resource metadata; type defaults to "file".
 */
package com.jalderel.ai.spec.fast.prompt

data class FastFirstChatFilePart(
    val mediaType: String,
    val filename: String?,
    val url: String,
    val metadata: FastFirstChatResourceMetadata,
    val type: String = "file",
)
