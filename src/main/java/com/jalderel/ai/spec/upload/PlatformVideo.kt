/*
 * Describes one platform video; only id and status are non-null, the rest may be null.
 */
package com.jalderel.ai.spec.upload

data class PlatformVideo(
    val id: Long,
    val sn: String?,
    val platformValue: String?,
    val name: String?,
    val author: String?,
    val coverUrl: String?,
    val copyUrl: String?,
    val durationMs: Long?,
    val status: Int,
)
