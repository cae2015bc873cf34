package com.jalderel.ai.spec.music

import ca.m_2

/**
 * Music business service.
 */
interface MusicService {
    suspend fun listTrendingSongs(
        anchor: String?,
        limit: Int,
        platform: String? = null
    ): m_2<Any>

    /**
     * Only copyUrl is required; every other argument defaults to null and may be left out.
     */
    suspend fun saveMusic(
        copyUrl: String,
        name: String? = null,
        author: String? = null,
        coverUrl: String? = null,
        platform: String? = null,
        sn: String? = null
    ): m_2<Any>

    suspend fun getPlatformConfigs(): m_2<List<MusicPlatformConfig>>

    suspend fun getMusicInfo(musicId: Long): m_2<MusicInfo>

    suspend fun listUsedTracks(anchor: String?, limit: Int): m_2<Any>
}
