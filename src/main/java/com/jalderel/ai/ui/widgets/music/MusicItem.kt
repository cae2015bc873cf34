/*
 * Immutable description of one track; uniqueKey defaults to id and status to 9 unless the caller
 * supplies them.
 */
package com.jalderel.ai.ui.widgets.music

data class MusicItem(
    val id: String,
    val title: String,
    val artist: String,
    val url: String,
    val durationMs: Long,
    val coverUrl: String? = null,
    val uniqueKey: String = id,
    val status: Int = 9,
    val sn: String? = null,
    val platform: String? = null,
    val usedAtMs: Long? = null
)
