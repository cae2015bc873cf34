/*
 * Describes the resource behind a file part; kind, label and source slot are always present, while
 * token, role key, ordinal and music id may be null.
 */
package com.jalderel.ai.spec.fast.prompt

data class FastFirstChatResourceMetadata(
    val resourceKind: String,
    val label: String,
    val promptToken: String?,
    val roleKey: String?,
    val sourceSlot: String,
    val ordinal: Int?,
    val musicId: Long?,
)
