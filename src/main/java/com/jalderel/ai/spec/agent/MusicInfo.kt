/*
 * Describes a music track by numeric id, with optional URLs, title, artist, duration, cover image
 * and beats.
 */
package com.jalderel.ai.spec.agent

data class MusicInfo(
    val id: Long,
    val originalUrl: String? = null,
    val s3Url: String? = null,
    val title: String? = null,
    val artist: String? = null,
    val duration: Double?=null,//时长
    val coverImageUrl: String? = null,
    val beats: String?=null
)
