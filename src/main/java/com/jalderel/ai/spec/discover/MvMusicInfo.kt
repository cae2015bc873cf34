/*
 * Immutable value holding ids, name, author, URLs and a millisecond duration; every field is
 * non-null.
 */
package com.jalderel.ai.spec.discover

data class MvMusicInfo(
    val musicId: Long,
    val sn: String,
    val name: String,
    val url: String,
    val coverUrl: String,
    val author: String,
    val durationMs: Long,
)
