/*
 * Declares suspending music operations for trending songs, saving a copied link, platform configs,
 * track details and used tracks, and each one returns a Result.
 */
package com.jalderel.ai.spec.music

/**
 * Music business service.
 */
interface MusicService {
    suspend fun listTrendingSongs(
        anchor: String?,
        limit: Int,
        platform: String? = null
    ): Result<TrendingSongPage>

    /**
     * Only copyUrl is required; all other arguments default to null.
     */
    suspend fun saveMusic(
        copyUrl: String,
        name: String? = null,
        author: String? = null,
        coverUrl: String? = null,
        platform: String? = null,
        sn: String? = null
    ): Result<Any?>

    suspend fun getPlatformConfigs(): Result<List<MusicPlatformConfig>>

    suspend fun getMusicInfo(musicId: Long): Result<MusicInfo>

    suspend fun listUsedTracks(anchor: String?, limit: Int): Result<UsedTrackPage>
}
