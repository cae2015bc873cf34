/*
 * Outgoing message parts form a sealed set, so an exhaustive when covers Text and File.
 */
package com.jalderel.ai.spec.fast.agent

import com.jalderel.ai.spec.fast.common.FastRawJson

public sealed interface FastOutgoingMessagePart {
    public data class Text(
        val text: String,
    ) : FastOutgoingMessagePart

    /**
     * A file is referenced by url; filename and metadata may be null.
     */
    public data class File(
        val mediaType: String,
        val filename: String?,
        val url: String,
        val metadata: FastRawJson?,
    ) : FastOutgoingMessagePart
}
