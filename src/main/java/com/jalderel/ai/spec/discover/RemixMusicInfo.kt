/*
 * Same fields as MvMusicInfo plus a nullable beats string; the two classes share no supertype.
 */
package com.jalderel.ai.spec.discover

data class RemixMusicInfo(
    val musicId: Long,
    val sn: String,
    val beats: String?,
    val name: String,
    val url: String,
    val coverUrl: String,
    val author: String,
    val durationMs: Long,
)
